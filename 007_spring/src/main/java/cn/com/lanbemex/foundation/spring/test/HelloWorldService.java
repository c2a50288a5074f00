package cn.com.lanbemex.foundation.spring.test;

/**
 * IHelloWorldService的实现,问候语由Spring配置文件注入
 */
public class HelloWorldService implements IHelloWorldService
{
	private String greeting;

	public void setGreeting(String greeting)
	{
		this.greeting = greeting;
	}

	public void sayGreeting()
	{
		System.out.println(greeting);
	}
}
