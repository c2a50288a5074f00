/*
 * Runs one configured service component for a request and returns its response map. A single
 * attempt builds a value object from the context, description and request map. It then runs the
 * before-event list, the service itself and the after-event list, stopping at the first failure.
 * doService repeats that attempt while the "error" entry of the response counts as failed,
 * clearing the context entry for the service id before each retry. The broker is a lazily created
 * singleton that holds no per-request state.
 */
package cn.com.lanbemex.foundation.architectures.soa.agent;

import cn.com.lanbemex.foundation.architectures.soa.manager.ServiceContext;
import cn.com.lanbemex.foundation.architectures.soa.manager.config.ServiceDescription;
import cn.com.lanbemex.foundation.log.LogMgr;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * SOA应用服务级处理器。 
 * 
 */
public class SoaServiceBroker {
	private static SoaServiceBroker soaServiceBroker = null;
	private static final transient Log log = LogFactory.getLog(SoaServiceBroker.class.getName());
	private SoaServiceBroker() {
	}

	/**
	 * 获取SoaServiceBroker的单态实例。
	 */
	public static synchronized SoaServiceBroker getInstance() {
		// getInstance is synchronized, so concurrent first calls still create only one broker.
		if (soaServiceBroker == null) {
			soaServiceBroker = new SoaServiceBroker();
		}
		return soaServiceBroker;
	}

	/**
	 * 处理服务事件。
	 * 
	 * @param serviceVO
	 * @param eventList
	 *            格式为:"<service-event>cn.com.lanbemex .commsrv.agent.event.
	 *            BaseServiceEvent</service-event>"
	 */
	private void handleServiceEventList(BaseServiceVO serviceVO, ArrayList eventList) {
		// Events are skipped once the value object has already failed.
		if (!serviceVO.isSuccess()) {
			return;
		}
		if (eventList == null || eventList.size() == 0)
			return;
		try {
			IServiceEvent event;
			for (int i = 0; i < eventList.size(); i++) {
				// Each list entry is a fully qualified class name, built through its no-argument
				// constructor on every call.
				event = (IServiceEvent) Class.forName(
						(String) eventList.get(i)).newInstance();
				event.handle(serviceVO);
				// Stops at the first event that marks the value object as failed, so later events
				// never see a failed request.
				if (!serviceVO.isSuccess()) {
					return;
				}
			}
		}
		catch (Exception ex) {
			// Any failure, such as an unknown class name or a class that is not an IServiceEvent,
			// becomes an error on the value object.
			log.error(ex);
			ex.printStackTrace();
			serviceVO.setError("执行服务事件时候失败,错误为:"+ex.getMessage());
			return;
		}
	}
	
	/**
	 * 执行服务构件.
	 * 
	 * @param serviceContext
	 * @param serviceDescription
	 * @param requestDataMap
	 *            请求参数
	 * @return 封装了<key,value>的HashMap
	 */
	public HashMap doService(ServiceContext serviceContext,ServiceDescription serviceDescription,
			HashMap requestDataMap) {
		HashMap respDataMap=this.doServiceSingleTime(serviceContext,serviceDescription,requestDataMap);
		String errorCode=(String)respDataMap.get("error");
		boolean isSucc=BaseServiceVO.isSuccess(errorCode);
		// Counts retries from 1, so with getFailRetryTimes() = 2 the component runs at most three
		// times; with 0 it runs once.
		int startTime=1;
		while(!isSucc && startTime<=serviceDescription.getFailRetryTimes()){
			LogMgr.debug(getClass(), "\r\n..................系统开始第["+startTime+"]次重试调用服务构件["+serviceDescription.getId()+"]...");
			// Clears what the earlier attempt stored in the context under this service id, so the
			// retry starts fresh.
			serviceContext.empty(serviceDescription.getId());
			respDataMap=this.doServiceSingleTime(serviceContext,serviceDescription,requestDataMap);
			errorCode=(String)respDataMap.get("error");
			isSucc=BaseServiceVO.isSuccess(errorCode);
			startTime++;
		}
		return respDataMap;
	}
	private HashMap doServiceSingleTime(ServiceContext serviceContext,ServiceDescription serviceDescription,
			HashMap requestDataMap) {
		BaseServiceVO serviceVO=ServiceVOFactory.getInstance().createServiceVO(serviceContext, serviceDescription, requestDataMap);
		if (serviceVO==null) {
			// When the value object cannot be built, the caller gets a map holding only "error".
			HashMap respMap = new HashMap();
			respMap.put("error","ServiceVO实例["+serviceDescription.getVOClass()+"]创建失败!");
			return respMap;
		}
		handleServiceEventList(serviceVO, serviceDescription.
				getOnBeforeServiceEventList());
		if (!serviceVO.isSuccess()) {
			return serviceVO.getResponseDataMap();
		}
		// The service is created only after the before-events pass.
		IService service = ServiceFactory.getInstance().createService(serviceDescription);
		if(service==null){
			HashMap respMap = new HashMap();
			respMap.put("error","Service实例["+serviceDescription.getImplementationClass()+"]创建失败!");
			return respMap;
		}
		service.doService(serviceVO);			
		if (!serviceVO.isSuccess()) {
			return serviceVO.getResponseDataMap();
		}
		handleServiceEventList(serviceVO, serviceDescription.
				getOnAfterServiceEventList());
		if (!serviceVO.isSuccess()) {
			return serviceVO.getResponseDataMap();
		}
		// On success the map holds whatever the service and the after-events put into the value
		// object.
		return serviceVO.getResponseDataMap();
	}
		
}
