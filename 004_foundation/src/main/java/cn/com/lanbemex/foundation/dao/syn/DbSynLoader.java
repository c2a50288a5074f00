/*
 * Plug-in that reads the timer period and two transfer paths from its config map. It starts a send
 * listener and a receive listener, one for each path that is not empty.
 */
package cn.com.lanbemex.foundation.dao.syn;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.startup.IAppPlugIn;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.util.HashMap;

public class DbSynLoader implements IAppPlugIn {
    public boolean load(HashMap map) {
    	LogMgr.debug(getClass(), "系统正在初始化数据库同步工具...");
        
        // Parsed as a double, then truncated, so "1500.9" gives 1500. A missing "timer" entry
        // throws here.
        long timer = new Double((String)map.get("timer")).longValue();
        boolean b = true;
        String send_transfer_path = (String)map.get("send_transfer_path");
        String receive_transfer_path = (String)map.get("receive_transfer_path");
        
        if(!StringUtil.isNullString(send_transfer_path))
        	new SynSendListener(timer, send_transfer_path).start();
        if(!StringUtil.isNullString(receive_transfer_path))
        	new SynReceiveListener(timer, receive_transfer_path).start();
        
        // b is never changed, so load always reports true.
        return b;
    }
}
