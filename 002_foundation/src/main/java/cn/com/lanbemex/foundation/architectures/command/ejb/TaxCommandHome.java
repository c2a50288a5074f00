/*
 * Home interface whose create call gives clients a TaxCommand remote reference to the command
 * bean.
 */
package cn.com.lanbemex.foundation.architectures.command.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface TaxCommandHome extends EJBHome {

	public TaxCommand create() throws CreateException, RemoteException;
}
