/*
 * Picks the IService that runs a described service, through a lazily created singleton. Composite
 * (non-basic) services are run by one of two choreography engine singletons, chosen by whether a
 * generated class for the service id is both usable and loaded. Basic services get their
 * implementation class from an object pool when one exists under that class name. Otherwise they
 * get a fresh reflective instance.
 */
package cn.com.lanbemex.foundation.architectures.soa.agent;

import cn.com.lanbemex.foundation.architectures.soa.manager.SoaServiceManager;
import cn.com.lanbemex.foundation.architectures.soa.manager.choreography.ServiceChoreographyEngine;
import cn.com.lanbemex.foundation.architectures.soa.manager.choreography.ServiceChoreographyEngine2;
import cn.com.lanbemex.foundation.architectures.soa.manager.choreography.javabuilder.DynamicClassUtil;
import cn.com.lanbemex.foundation.architectures.soa.manager.config.ServiceDescription;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.pool.PoolManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Service工厂类
 *
 */
public class ServiceFactory {
	/**
	 * factory对象的实例
	 */
	private static ServiceFactory factory = null;
	private static final transient Log log = LogFactory.getLog(ServiceFactory.class.getName());

	/**
	 * 设置为protected,防止外部创建此对象
	 */
	protected ServiceFactory() {
	}

	/**
	 * 获取单例对象
	 * 
	 */
	public static synchronized ServiceFactory getInstance() {
		if (null == factory) {
			factory = new ServiceFactory();
		}
		return factory;
	}

	/**
	 * 创建一个Service对象
	 */
	public IService createService(ServiceDescription serviceDescription) {

		// For non-basic descriptions the implementation class is not consulted at all.
		if (!serviceDescription.isBasicService()) {
			// 类似于service choregraphy
			SoaServiceManager.getInstance().getServiceChoreography(serviceDescription.getId());
			// 高级构件：已生成并加载java类时以java方式运行，否则以脚本方式运行
			if (DynamicClassUtil.checkClassFileUsable(serviceDescription.getId())
					&& DynamicClassUtil.checkClassFileIsLoad(serviceDescription.getId())) {
				LogMgr.debug(getClass(), "以java方式运行*************************");
				return ServiceChoreographyEngine2.getInstance();
			} else {
				LogMgr.debug(getClass(), "以脚本方式运行****************************");
				return ServiceChoreographyEngine.getInstance();
			}
		} else {
			String className = serviceDescription.getImplementationClass();
			IService service = null;
			// The pool is looked up by the exact class-name string from the description, so a pool
			// registered under another name is not used.
			if (PoolManager.getPoolManagerInstance().existObjectPool(className)) {
				service = (IService) (PoolManager.getPoolManagerInstance().getInstance(className));
			} else {
				try {
					// Needs a public no-argument constructor. Any failure, including a class that
					// does not implement IService, is logged and leaves null, which the broker
					// turns into an error response.
					service = (IService) (Class.forName(className).newInstance());
				} catch (Exception ex) {
					ex.printStackTrace();
					log.error("系统错误，错误信息", ex);
				}
			}
			return service;
		}
	}
}
