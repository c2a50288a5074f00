/*
 * Plug-in loader that reads the timer parameter as milliseconds. It starts a send listener and a
 * receive listener, each only when StringUtil does not treat its transfer path parameter as a null
 * string.
 */
package cn.com.lanbemex.foundation.dao.syn;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.startup.IAppPlugIn;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.util.HashMap;

public class DbSynLoader implements IAppPlugIn {
	public boolean load(HashMap paramMap) {
		LogMgr.debug(this.getClass(), "系统正在初始化数据库同步工具...");

		// The timer is parsed as a decimal and truncated, e.g. "1500.9" gives 1500.
		long waittime = new Double((String) paramMap.get("timer")).longValue();
		String send_transfer_path = (String) paramMap.get("send_transfer_path");
		String receive_transfer_path = (String) paramMap.get("receive_transfer_path");

		if (!StringUtil.isNullString(send_transfer_path)) {
			AbstractSynControlListener tml = new SynSendListener(waittime, send_transfer_path);
			tml.start();
		}

		if (!StringUtil.isNullString(receive_transfer_path)) {
			AbstractSynControlListener tml2 = new SynReceiveListener(waittime, receive_transfer_path);
			tml2.start();
		}

		return true;
	}

}
