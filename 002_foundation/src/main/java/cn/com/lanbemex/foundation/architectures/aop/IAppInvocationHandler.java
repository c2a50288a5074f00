package cn.com.lanbemex.foundation.architectures.aop;

import java.lang.reflect.InvocationHandler;

/**
 * Adds a bind step so one handler instance can be attached to the object it proxies.
 */
public interface IAppInvocationHandler extends InvocationHandler {
	
	/**
	 * 将动态代理类绑定到实际的被代理对象
	 * 
	 * @param proxyObject 被代理对象
	 * @return              动态代理类
	 */
	public Object bind(Object proxyObject);

}
