/*
 * Manual check: loads a fixed directory's XML files, then calls the "greetingService" bean.
 */
package cn.com.lanbemex.foundation.spring.test;

import cn.com.lanbemex.foundation.spring.SpringManager;

public class Test
{
	public static void main(String[] args)
	{
		String path = "E:\\MyJavaProject\\JdlsFoundation\\deploy\\JdlsSoaContainer\\JdlsSoaApp\\WEB-INF\\SoaContainer\\config\\SpringConfig";
		SpringManager.getInstance(path);
		// The no-argument getInstance returns the instance created above instead of reloading.
		IHelloWorldService greetingService = (IHelloWorldService)SpringManager.getInstance().getBean("greetingService");
		greetingService.sayGreeting();
	}
}
