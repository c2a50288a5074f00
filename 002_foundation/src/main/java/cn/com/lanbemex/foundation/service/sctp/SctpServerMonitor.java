/*
 * Collects the status text of every server in SctpServer's port map into a list of single-entry
 * maps, placed under "servers" for the sctpserver template.
 */
package cn.com.lanbemex.foundation.service.sctp;

import cn.com.lanbemex.foundation.monitor.AbstractMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * SCTP服务端监控
 * 
 */
@SuppressWarnings( { "rawtypes", "unchecked" })
public class SctpServerMonitor extends AbstractMonitor {

    /**
     * 获取监控数据
     * 
     * @param keys
     * @return
     */
    public Map getMonitorDatas(Map keys) {
        List alist = new ArrayList();
        SctpServer sctpServer;
        Map map = new HashMap();
        Map dataMap;
        HashMap dbmap = SctpServer.getSctpServerMap();
        String key;
        // The keys argument is not used; the result always covers every registered server, each
        // under the key "status".
        for (Iterator i = dbmap.keySet().iterator(); i.hasNext();) {
            dataMap = new HashMap();
            key = i.next().toString();
            sctpServer = (SctpServer) dbmap.get(key);
            dataMap.put( "status", sctpServer.status() );
            alist.add( dataMap );
        }
        map.put("servers", alist);
        return map;
    }
}
