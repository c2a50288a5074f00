/*
 * Builds a monitoring snapshot of client token requests for display. It reads the client names
 * from a copy of the ClientMonitorManager client map, takes each client's ClientMonitor instance
 * list, and turns every ClientRequestInstance into a map of string values with lowercase keys. The
 * rows are sorted by waste time, longest first, numbered from zero, and returned under
 * "clienttokens".
 */
package cn.com.lanbemex.foundation.architectures.soa.uddi.server;

import cn.com.lanbemex.foundation.architectures.soa.uddi.server.clientmonitor.ClientMonitor;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.clientmonitor.ClientMonitorManager;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.clientmonitor.ClientRequestInstance;
import cn.com.lanbemex.foundation.monitor.AbstractMonitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UDDIClientMonitor extends AbstractMonitor {


    @Override
    public Map getMonitorDatas(Map params) {
        Map result = new HashMap();

        // 客户端申请令牌信息
        Map clientMap = (HashMap) ClientMonitorManager.getInstance().getClientInstanceMap().clone();
        List clientToken = new ArrayList();
        // The map was shallow-cloned before this loop, so clients added to the manager while the
        // loop runs do not change which names are visited.
        Iterator iterator = clientMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry client = (Map.Entry)(iterator.next());
            String clientname = (String) client.getKey();
            // Each monitor is fetched again from the manager by client name instead of being read
            // from the entry value.
            ClientMonitor cm = ClientMonitorManager.getInstance().getClientMonitor(clientname);
            LinkedList tokenList = cm.getInstanceList();
            // A client whose instance list is null or empty adds no rows.
            if (tokenList != null && tokenList.size() != 0) {
                Iterator cIterator = tokenList.iterator();
                while (cIterator.hasNext()) {
                    Map monitorItem = new HashMap();
                    ClientRequestInstance instance = (ClientRequestInstance) cIterator.next();
                    // Keys are lowercased before storing, so "clientName" is stored as
                    // "clientname", and the comparator below must read "wastetime" rather than
                    // "wasteTime".
                    monitorItem.put("clientName".toLowerCase(), instance.getClientName());
                    monitorItem.put("serviceId".toLowerCase(), instance.getServiceId());
                    monitorItem.put("businessTypeValue".toLowerCase(), instance.getBusinessTypeValue());
                    monitorItem.put("dataSizeValue".toLowerCase(), instance.getDataSizeValue());
                    monitorItem.put("soaContainerVersion".toLowerCase(), instance.getSoaContainerVersion());
                    monitorItem.put("success", (instance.isSuccess() ? "true" : "false"));
                    // Waste time is kept as a decimal string, and the comparator parses it back to
                    // a long.
                    monitorItem.put("wasteTime".toLowerCase(), new Long(instance.getWasteTime()).toString());
                    monitorItem.put("token".toLowerCase(), instance.getResult().toString());
                    clientToken.add(monitorItem);
                }
            }
        }

        // 对客户端申请令牌记录进行排序
        Collections.sort(clientToken, new Comparator() {
            public int compare(Object arg0, Object arg1) {
                Map m0 = (Map) arg0;
                Map m1 = (Map) arg1;

                long l0 = Long.parseLong(m0.get("wastetime").toString());

                long l1 = Long.parseLong(m1.get("wastetime").toString());

                // Sorts in descending order: for 800 and 120 it returns -1, so the 800 row comes
                // first, and equal times return 0.
                return (l0 == l1 ? 0 : (l0 > l1 ? -1 : 1));
            }
        });
        List list = new ArrayList();
        int index = 0;

        for (int i = 0; i < clientToken.size(); i++) {
            Map monitorItem = (Map) clientToken.get(i);
            // The row number follows sorted order, so the longest-running request gets "0".
            monitorItem.put("index", new Integer(index).toString()); // 临时添加一列变量用来在程序对应前端页面显示时使用
            index++;
            list.add(monitorItem);
        }
        result.put("clienttokens", list);

        return result;
    }

}
