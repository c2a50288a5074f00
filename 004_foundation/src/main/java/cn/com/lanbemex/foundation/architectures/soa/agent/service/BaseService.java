/*
 * Dispatches doService by reflection to the method named in the description's
 * implementation-method, passing the value object as the only argument, so subclasses only add
 * public methods taking a BaseServiceVO.
 */
package cn.com.lanbemex.foundation.architectures.soa.agent.service;

import cn.com.lanbemex.foundation.architectures.soa.agent.BaseServiceVO;
import cn.com.lanbemex.foundation.architectures.soa.manager.config.ServiceDescription;
import cn.com.lanbemex.foundation.util.ArgumentHolder;
import cn.com.lanbemex.foundation.util.MethodInvoker;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

/**
 * 服务构件基类。
 * 
 */
public class BaseService extends AbstractService {

	
	/**
	 * 执行动作。
	 * 
	 * @param serviceVO
	 *            包含了请求参数的ServiceVO实例，也包含执行后的返回结果
	 */
	public void doService(BaseServiceVO serviceVO) {
		ServiceDescription serviceDescription = serviceVO
				.getServiceDescription();
		// An empty name or "doService" in any case does nothing; the "doService" case keeps the
		// call from dispatching back into this method.
		if (StringUtil.isNullString(serviceDescription.getImplementationMethod())
				|| "doService"
						.equalsIgnoreCase(serviceDescription
								.getImplementationMethod())) {
			return;
		}

		String methodName = serviceDescription.getImplementationMethod();
		ArgumentHolder arg = new ArgumentHolder();
		try {
			arg.setArgument(serviceVO);
			MethodInvoker.dynaCall(this, methodName, arg);
		} catch (Exception ex) {
			log.error(ex);
			ex.printStackTrace();
			// Any reflection or target failure stores the full stack trace text as the error.
			serviceVO.setError(SysUtil.getStackTraceAsString(ex));
		}
		return;
	}
}
