/*
 * Runs one service call end to end through a singleton. It tags the input with logging data, then
 * builds the VO, runs the before events, the service itself and the after events. It stops at the
 * first step that leaves a failing error code. While the call fails, the whole sequence is
 * repeated up to the description's retry count, and that service's context entries are cleared
 * before each retry. Results are returned as the VO's response map, whose "error" entry carries
 * the outcome.
 */
package cn.com.lanbemex.foundation.architectures.soa.agent;

import cn.com.lanbemex.foundation.architectures.soa.manager.ServiceContext;
import cn.com.lanbemex.foundation.architectures.soa.manager.config.ServiceDescription;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.startup.AppEnv;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.LogManager;

/**
 * Soa 服务执行器
 * 
 */
public class SoaServiceBroker {

	/** soaserverBroker */
	private static SoaServiceBroker soaServiceBroker = null;
	private static final transient Log log = LogFactory.getLog(SoaServiceBroker.class.getName());

	/** constructor */
	private SoaServiceBroker() {
	}

	/**
	 * 获取单实例
	 * 
	 * @return
	 */
	public static synchronized SoaServiceBroker getInstance() {
		if (null == soaServiceBroker) {
			soaServiceBroker = new SoaServiceBroker();
		}
		return soaServiceBroker;
	}

	/**
	 * Each event class is created afresh by name and run in list order. The list is skipped if the
	 * VO has already failed. It stops at the first event that sets a failing error. Any exception
	 * becomes an error message on the VO.
	 */
	private void handleServiceEventList(BaseServiceVO serviceVO, ArrayList eventList) {
		if (!serviceVO.isSuccess()) {
			return;
		}

		if (eventList == null || eventList.size() == 0) {
			return;
		} else {
			try {
				for (int i = 0; i < eventList.size(); i++) {
					IServiceEvent event = (IServiceEvent) (Class.forName((String) (eventList.get(i))).newInstance());
					event.handle(serviceVO);
					if (!serviceVO.isSuccess()) {
						return;
					}
				}
			} catch (Exception ex) {
				log.error("系统错误，错误信息", ex);
				ex.printStackTrace();
				serviceVO.setError("执行服务事件时候失败,错误为:" + ex.getMessage());
				return;
			}
		}
	}

	public HashMap doService(ServiceContext serviceContext, ServiceDescription serviceDescription, HashMap input) {
		setSystemsLogInfo(input);
		HashMap output = doServiceSingleTime(serviceContext, serviceDescription, input);
		String error = (String) output.get("error");
		boolean success = BaseServiceVO.isSuccess(error);
		int times = 1;
		// Total attempts are at most the retry count plus one. With getFailRetryTimes() of 2 and
		// every attempt failing, times goes 1, 2, 3 and three calls run.
		while (!success && times <= serviceDescription.getFailRetryTimes()) {
			LogMgr.debug(getClass(),
					"\r\n..................系统开始第[" + times + "]次重试调用服务构件[" + serviceDescription.getId() + "]...");
			// 执行完毕之后，清除对前面Fail服务的上下文内容
			serviceContext.empty(serviceDescription.getId());

			// Each retry reuses the same input map, already tagged by setSystemsLogInfo.
			output = doServiceSingleTime(serviceContext, serviceDescription, input);
			error = (String) output.get("error");
			success = BaseServiceVO.isSuccess(error);
			times++;
		}
		return output;

	}
	
	/**
	 *  日志级别
	 * @param input
	 */
	private void setSystemsLogInfo(HashMap input){
		// Writes markers into the caller's input map. A forced-debug flag is added only when
		// forced debug logging is on.
		if(AppEnv.isForceDebugLog()){
			input.put("_servyou_single_request_log_debug", Boolean.TRUE);
		}
		// The request link grows by one hop per system. A path "A" on system "B" becomes "A_B",
		// and with no current path it is just the system id.
		String path = AppEnv.getCurrentRequestPath();
		if(path==null){
			input.put("_servyou_request_link_server_list", AppEnv.getCurrentSystemId());
		}else{
			input.put("_servyou_request_link_server_list", path + "_" +AppEnv.getCurrentSystemId());
		}
		
		// Records the current root log4j level only when a reset level is configured.
		if (AppEnv.getResetLogLevel() != null) {
			input.put("_reset_system_log_level", LogManager.getRootLogger().getLevel().toString());
		}
	}

	private HashMap doServiceSingleTime(ServiceContext serviceContext, ServiceDescription serviceDescription,
			HashMap input) {
		// 生成ServiceVO
		BaseServiceVO serviceVO = ServiceVOFactory.getInstance()
				.createServiceVO(serviceContext, serviceDescription, input);
		if (serviceVO == null) {
			HashMap result = new HashMap();
			result.put("error", "99999985ServiceVO实例[" + serviceDescription.getVOClass() + "]创建失败!");
			return result;
		}

		// 执行Before服务事件
		handleServiceEventList(serviceVO, serviceDescription.getOnBeforeServiceEventList());

		if (!serviceVO.isSuccess()) {
			return serviceVO.getResponseDataMap();
		}

		IService service = ServiceFactory.getInstance().createService(serviceDescription);

		// A service that could not be created is reported as an error response instead of
		// throwing.
		if (service == null) {
			HashMap result = new HashMap();
			result.put("error",
					"99999986Service实例[" + serviceDescription.getImplementationClass() + "]创建失败!");
			return result;
		}

		// 执行服务
		service.doService(serviceVO);
		// After events run only when the service itself succeeded.
		if (!serviceVO.isSuccess()) {
			return serviceVO.getResponseDataMap();
		}

		// after服务事件处理
		handleServiceEventList(serviceVO, serviceDescription.getOnAfterServiceEventList());

		if (!serviceVO.isSuccess()) {
			return serviceVO.getResponseDataMap();
		}

		return serviceVO.getResponseDataMap();
	}

}
