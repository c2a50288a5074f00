/*
 * Builds the per-call BaseServiceVO from a service description, a context and the raw input map,
 * through a lazily created singleton. The VO class named in the description is created
 * reflectively. It is then given the input, the service id, the description and the context, in
 * that order.
 */
package cn.com.lanbemex.foundation.architectures.soa.agent;

import cn.com.lanbemex.foundation.architectures.soa.manager.ServiceContext;
import cn.com.lanbemex.foundation.architectures.soa.manager.config.ServiceDescription;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ServiceVO工厂类
 * 
 */
public class ServiceVOFactory {
	/**
	 * factory对象的实例
	 */
	private static ServiceVOFactory factory = null;
	private static final transient Log log = LogFactory.getLog(ServiceVOFactory.class.getName());

	/**
	 * 设置为protected,防止外部创建此对象
	 */
	protected ServiceVOFactory() {
	}

	/**
	 * 获取单例对象
	 * 
	 */
	public static synchronized ServiceVOFactory getInstance() {
		if (null == factory) {
			factory = new ServiceVOFactory();
		}
		return factory;
	}

	/**
	 * 创建一个ServiceVO对象
	 */
	public BaseServiceVO createServiceVO(ServiceContext serviceContext, ServiceDescription serviceDescription,
			HashMap input) {
		String voClassName = "";
		// An empty VO class setting falls back to BaseServiceVO itself.
		if (StringUtil.isNullString(serviceDescription.getVOClass())) {
			voClassName = "cn.com.lanbemex.foundation.architectures.soa.agent.BaseServiceVO";
		} else {
			voClassName = serviceDescription.getVOClass();
		}

		BaseServiceVO serviceVO = null;

		try {
			// If the named class cannot be created or is not a BaseServiceVO, the error is logged
			// and a plain BaseServiceVO is used instead, so a VO is always returned.
			serviceVO = (BaseServiceVO) (Class.forName(voClassName).newInstance());
		} catch (Exception ex) {
			ex.printStackTrace();
			log.error("系统错误，错误信息", ex);
			serviceVO = new BaseServiceVO();
		}
		// The request map must be set before setServiceId, because setServiceId writes the service
		// id into the request data.
		serviceVO.setRequestDataMap(input);
		serviceVO.setServiceId(serviceDescription.getId());
		serviceVO.setServiceDescription(serviceDescription);
		serviceVO.setServiceContext(serviceContext);
		return serviceVO;
	}
}
