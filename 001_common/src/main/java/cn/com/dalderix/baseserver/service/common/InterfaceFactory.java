package cn.com.dalderix.baseserver.service.common;

import java.util.HashMap;

import cn.com.lanbemex.foundation.startup.AppEnv;

/**
 * 接口工厂:按接口名取得其实现类的实例。实现类的类名取自同名的应用参数(AppEnv),
 * 首次取用时创建,之后复用;没有配置时返回null。
 */
public class InterfaceFactory {

	private static InterfaceFactory instance = new InterfaceFactory();

	private HashMap interfaces = new HashMap();

	public static InterfaceFactory getInstance() {
		return instance;
	}

	/**
	 * Only a created instance is cached; a missing parameter or a failed creation returns null,
	 * and the next call reads the parameter and tries again.
	 */
	public synchronized Object getInterface(String name) {
		Object o = interfaces.get(name);
		String className = AppEnv.getParameter(name);
		if (o == null && className != null && className.trim().length() > 0) {
			try {
				o = Class.forName(className.trim()).newInstance();
				interfaces.put(name, o);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return o;
	}
}
