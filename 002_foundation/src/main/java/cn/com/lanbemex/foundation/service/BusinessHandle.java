/*
 * Business handler that accepts every client, leaving routing to AbstractBusinessHandle's
 * command-word dispatch.
 */
package cn.com.lanbemex.foundation.service;

import java.io.IOException;

public class BusinessHandle extends AbstractBusinessHandle {

	private static final long serialVersionUID = 7997969758181697280L;

	@Override
	public boolean checkUserAccess(ConnectSession conn) throws IOException {
		return true;
	}

}
