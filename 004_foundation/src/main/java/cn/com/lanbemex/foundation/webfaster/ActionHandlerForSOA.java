package cn.com.lanbemex.foundation.webfaster;

import cn.com.lanbemex.foundation.architectures.soa.SoaServiceInvoker;

import java.util.HashMap;

/**
 * <p>
 * Title: SOA-Service对应的执行Handler
 * </p>
 * 
 * <p>
 * Description: SOA-Service对应的执行Handler
 * </p>
 * 
 */
public class ActionHandlerForSOA implements IActionHandler {
	/**
	* {@link IActionHandler}接口的实现<br>
	* 通过调用 {@link SoaServiceInvoker}把SOA服务调用直接变成JAVA方法调用形式。
	*/
	public HashMap handle(HashMap inputParamMap) {
		// The service id stays inside the map that is passed on as service parameters. AjaxServlet
		// removes it first.
		String serviceId = (String) inputParamMap.get("_jdlsSoaServiceId");
		HashMap dataMap = SoaServiceInvoker.getInstance().doService(serviceId,
				inputParamMap);
		return dataMap;
	}
}
