/*
 * Periodically maintains the SOA containers known to UDDIManager. On the main server, each pass
 * reloads service UDDI data for invalid containers and sends a heartbeat to valid ones. On every
 * server it then runs checkContainer, which counts overdue tokens per container and isolates or
 * releases containers against the configured thresholds. Each pass ends with a one-second sleep.
 */
package cn.com.lanbemex.foundation.architectures.soa.uddi.server;

import cn.com.lanbemex.foundation.architectures.soa.uddi.server.domain.ContainerDomain;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.startup.AbstractDeadCycleThread;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Description: 
 * 完成监控流控系统中SOA容器状况的具体功能
 * </p>
 * 
 */
public class ContainerMonitorThread extends AbstractDeadCycleThread{

        private static final transient Log log = LogFactory.getLog(ContainerMonitorThread.class.getName());

        public ContainerMonitorThread() {
        }

        /**
         * 重写父类在线程启动前的方法
         */
        public void runBefore() {
                LogMgr.debug(getClass(),"ContainerMonitorThread已经启动,开始监听...");
        }

        /**
         * 重写父类在线程结束之后的方法
         */
        public void runAfter() {
        }
		
		private void checkContainer()
		{
		 Map tmp_map = new HashMap();//如果对象进入tmp_map,并且得到整型数值,则表示该服务有超期现象
		 
		   // Works on a shallow clone of the token map, so tokens added or removed meanwhile do
		   // not disturb this iteration.
		   Hashtable token_map = (Hashtable)TokenFactory.getInstance().getTokenMap().clone();
		   for(Iterator iterator=token_map.keySet().iterator();iterator.hasNext();){
		   	  Token tmp = (Token)token_map.get(iterator.next());
		   	  String containerName = tmp.getContainerName();
		   	  // Only tokens held longer than the maximum hold time count, so tmp_map ends with one
		   	  // overdue count for each container that has any.
		   	  if (tmp.getWasteTime()>UDDIManager.getInstance().getTokenRequestParamDomain().getMaxHoldTokentime()) {//如果Token占用的时间超过流控规定最大时间
			   	  if (tmp_map.containsKey(containerName)) {
			   	  	Integer value = (Integer)tmp_map.get(containerName);//取得原先存储的超时值
			   	  	value = new Integer(value.intValue()+1);
			   	  	tmp_map.put(containerName,value);
			   	  } else {
			   	  	tmp_map.put(containerName,new Integer(1));
			   	  }
		   	  }
		   }
		   //以上进行超时令牌的整理
		   
		   //获得系统所有容器名称
		   	Hashtable allContainer = UDDIManager.getInstance().getContainerMap();
		   	Iterator iter = allContainer.keySet().iterator();
		   	while (iter.hasNext()) {
		   		String containName = (String)iter.next().toString();
		   		// Containers with no overdue tokens get 0, so value is never null here.
		   		Integer value = (tmp_map.containsKey(containName)) ? (Integer)tmp_map.get(containName) : new Integer(0);
		   		// A container at or above the isolation minimum is isolated. It is released only
		   		// when its count is at or below the release maximum and UDDIManager reports it as
		   		// isolated by the system. Example: with minimum 3 and release maximum 1, 4 overdue
		   		// tokens isolate the container, 2 leaves its state unchanged, and 0 or 1 release
		   		// it.
		   		if (value!= null&&value.intValue() >= UDDIManager.getInstance().getTokenRequestParamDomain().getIsolationMinToken()){//如果系统中对象某个容器的超期数目达到系统规定的最小隔离值,则对容器进行隔离
		   			log.warn("容器("+containName+")当前的超期令牌数为："+value.intValue()+"大于指定的阀值"+UDDIManager.getInstance().getTokenRequestParamDomain().getIsolationMinToken()+"需要隔离");
		   			UDDIManager.getInstance().isolationContainer(containName);
		   		}
		   		if (value!= null&&value.intValue() > UDDIManager.getInstance().getTokenRequestParamDomain().getReleaseMaxToken()||(!UDDIManager.getInstance().isIsolationContainerBySys(containName))) {
		   			continue;//超期令牌过多或该容器不在系统隔离的队列中,直接放弃
		   		}
		   		log.debug("容器("+containName+")当前的超期令牌数为："+value.intValue()+"小于指定的阀值"+UDDIManager.getInstance().getTokenRequestParamDomain().getReleaseMaxToken()+"可以释放");
		   		UDDIManager.getInstance().releaseContainer(containName);//如果合格对该容器解除隔离操作
		   	}
		}
		
        /**
         * 重写父类在线程正常运行的方法
         */
        public void runWorking() {
                try {
                        if (UDDIManager.getInstance().isMainUDDIServer() == true) {
                        	//获得系统所有容器
                        	Hashtable table = UDDIManager.getInstance().getContainerMap();
                        	Iterator i = table.keySet().iterator();
                        	while (i.hasNext()) {
                        		String name = (String) i.next();
                        		ContainerDomain cd = (ContainerDomain) table.get(name);
                        		// Invalid containers are reconnected by reloading their service
                        		// UDDI data, while valid ones only get a heartbeat.
                        		if (cd.isValid() == false) {
                        			//UDDI无效，进行连接
                        			UDDIManager.getInstance().loadServiceUDDIFromContainer(cd.getName());
                        		} else {
                        			UDDIManager.getInstance().doHeart(cd.getName());
                        		}
                        		if (UDDIManager.getInstance().isDebug()) {
                        			LogMgr.debug(getClass(),"SOA容器[" + cd.getName() +
                        			"]的状态数据为:" + cd.status());
                        		}
                        	}
                        }
						// Runs outside the main-server check, so overdue-token isolation also
						// happens on a backup server.
						this.checkContainer();//根据超期令牌隔离或释放容器
                    } catch (Exception ex) {
                        log.error("监控容器状态的线程错误", ex);
                }
                try {
                        this.sleep(1000);
                } catch (InterruptedException ex) {
                }
        }

}
