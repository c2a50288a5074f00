/*
 * Builds a monitoring snapshot of token use and container state. It first counts running tokens
 * per container name from a copy of the token table, then adds three token limit settings as
 * strings. It then walks the container table and emits one map per container with its name, a
 * status label and its running count, which is "0" when no running token names that container.
 */
package cn.com.lanbemex.foundation.architectures.soa.uddi.server;

import cn.com.lanbemex.foundation.architectures.soa.uddi.server.domain.ContainerDomain;
import cn.com.lanbemex.foundation.monitor.AbstractMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/***
 * 
 * <p>
 * Title:UDDI服务，监控Token<br>
 * Description: <br>
 * 返回参数格式：<br>
 * Map:<br>
 *   maxtime, maxtoken, mintoken: String 令牌参数<br>
 *   servers: List of Map:<br>
 *       containername, status, runcount<br>
 *                      
 * 
 */
public class UUDIMonitorSoaStaus extends AbstractMonitor {

    
	public Map getMonitorDatas(Map monitorParams)
	{
		
		Map map=new HashMap();      //容器运行数
		// Cloning the table lets the loop walk a fixed snapshot while tokens are issued or
		// released elsewhere.
		Hashtable tokenMap = (Hashtable)TokenFactory.getInstance().getTokenMap().clone();    //令牌Map拷贝		
		Iterator keyIterator = tokenMap.keySet().iterator();				
		Token tmp = null;
		//循环所有容器的运行Token得到运行数
		while (keyIterator.hasNext()) {
			tmp = (Token) tokenMap.get((String) keyIterator.next());
			String containerName = tmp.getContainerName();
			
			// Only running tokens are counted, and a container whose tokens are all idle gets no
			// entry here; for example three tokens for one container with two running yield 2.
			if (map.containsKey(containerName) && tmp.isRunning())
			{
			  	Integer value = (Integer)map.get(containerName); 	
			  	value = new Integer(value.intValue() + 1);	
			  	map.put(containerName, value);	  	
			}
			else if(!map.containsKey(containerName) && tmp.isRunning())
				map.put(containerName, new Integer(1));
		}
		
		Map returnMap=new HashMap();
		//放入超时时间信息
		returnMap.put("maxtime", UDDIManager.getInstance().getTokenRequestParamDomain().getMaxHoldTokentime()/1000+"");
		returnMap.put("maxtoken", UDDIManager.getInstance().getTokenRequestParamDomain().getIsolationMinToken()+"");
		returnMap.put("mintoken", UDDIManager.getInstance().getTokenRequestParamDomain().getReleaseMaxToken()+"");
		
		java.util.List containerList=new ArrayList();
		Hashtable tempContainerMap = UDDIManager.getInstance().getContainerMap();    //容器Map		
		keyIterator = tempContainerMap.keySet().iterator();				
		
		while (keyIterator.hasNext()) 
		{
			String containerName=(String) keyIterator.next();
			Map container=new HashMap();
			ContainerDomain cd = UDDIManager.getInstance().getContainerDomain(containerName);
			String containerStatus="";
			
			// System isolation is checked before manual isolation, so a container flagged both
			// ways is reported as system isolated; an invalid or stopped container is unavailable
			// whatever its isolation state.
			if (cd.isValid() && !cd.isStoped()) 
			{	
				if(UDDIManager.getInstance().isIsolationContainerBySys(containerName))
					containerStatus="隔离";
				else if(UDDIManager.getInstance().isIsoLationContainerByManaul(containerName))
					containerStatus="手工隔离";
				else
					containerStatus="可用";
			}
			else	
				containerStatus="不可用";
			
			container.put("containername", containerName);
			container.put("status", containerStatus);
			container.put("runcount", map.get(containerName)==null?"0":map.get(containerName).toString());
			containerList.add(container);
		}
		
		returnMap.put("servers", containerList);
	
		return returnMap;
	}
	
	
}
