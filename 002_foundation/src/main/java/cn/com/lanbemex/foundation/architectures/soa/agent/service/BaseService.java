/*
 * Dispatches a service call by reflection: doService reads a method name from the request's
 * ServiceDescription and invokes that method on this same object. Subclasses therefore expose
 * their operations as public methods taking one BaseServiceVO. Failures are written into the VO
 * rather than thrown.
 */
package cn.com.lanbemex.foundation.architectures.soa.agent.service;

import cn.com.lanbemex.foundation.architectures.soa.agent.BaseServiceVO;
import cn.com.lanbemex.foundation.architectures.soa.manager.config.ServiceDescription;
import cn.com.lanbemex.foundation.util.ArgumentHolder;
import cn.com.lanbemex.foundation.util.MethodInvoker;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

/**
 * service的基础实现类,约定通过serviceDescription中的ImplementationMethod属性来驱动执行服务本身
 * 要求serviceDescription中的ImplementationMethod设置的方法名称必须为doService之外的任意名称,
 * 且都使用BaseServiceVO对象作为参数
 * 
 *
 */
public class BaseService extends AbstractService{
	public void doService(BaseServiceVO serviceVO) {
		ServiceDescription serviceDescription = serviceVO.getServiceDescription();
		// An empty name, or doService in any letter case, is skipped so dispatch never re-enters
		// this method; in that case nothing runs and no error is set.
		if(!StringUtil.isNullString(serviceDescription.getImplementationMethod()) && !"doService".equalsIgnoreCase(serviceDescription.getImplementationMethod())){
			String methodName = serviceDescription.getImplementationMethod();
			// The VO is wrapped as the single argument, which is why every target method must
			// accept exactly one BaseServiceVO.
			ArgumentHolder arg = new ArgumentHolder();
			try {
				arg.setArgument(serviceVO);
				MethodInvoker.dynaCall(this,methodName,arg);
			} catch(Exception ex) {
				log.error("BaseService服务执行错误，错误信息",ex);
				ex.printStackTrace();
				// The exception is not rethrown. Its full stack trace text becomes the VO's error,
				// so callers must check the error to detect a failed dispatch.
				serviceVO.setError(SysUtil.getStackTraceAsString(ex));
			}
		}
	}
}
