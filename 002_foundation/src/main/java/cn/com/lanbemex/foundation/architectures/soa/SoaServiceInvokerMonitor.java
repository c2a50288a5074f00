/*
 * Builds the monitoring view of slow SOA calls. It copies the records kept by
 * SoaServiceInvokerQueue, sorts them by wastetime with the slowest first, tags each with a
 * zero-based "index" string and returns the list under the key "services".
 */
package cn.com.lanbemex.foundation.architectures.soa;

import cn.com.lanbemex.foundation.monitor.AbstractMonitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SoaServiceInvokerMonitor
    extends AbstractMonitor {
    public Map getMonitorDatas(Map params) {
        Map datas=new HashMap();
        List temp=new ArrayList();
        Iterator iterator = SoaServiceInvokerQueue.getAllInvokers().iterator();
        while(iterator.hasNext())
        {
            Map item=(Map)iterator.next();
            temp.add(item);
        }

        // The queue copy is a shallow LinkedList clone, so the maps sorted and tagged here are the
        // same objects stored in the queue, and the index stays on the stored records.
        Collections.sort(temp,new Comparator(){

			public int compare(Object arg0, Object arg1) {
				Map m0=(Map)arg0;
				Map m1=(Map)arg1;
				//按执行耗时从大到小排序
				long w0=Long.parseLong(m0.get("wastetime").toString());
				long w1=Long.parseLong(m1.get("wastetime").toString());
				// The order is descending: wastetime 15000 against 12000 gives -1, so the 15000
				// record comes first; parseLong works because the queue stores wastetime as a Long
				// string.
				return w0==w1?0:w0>w1?-1:1;
			}
        	
        });
        iterator = temp.iterator();
        List result=new ArrayList();
        int index=0;
        while(iterator.hasNext())
        {
            Map item=(Map)iterator.next();
            item.put("index",new Integer(index).toString());
            index++;
            result.add(item);
        }
        datas.put("services",result);
        return datas;
    }
}
