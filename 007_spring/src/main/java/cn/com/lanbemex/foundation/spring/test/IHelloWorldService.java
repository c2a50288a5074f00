/*
 * Contract of the greeting bean that the test program fetches from Spring.
 */
package cn.com.lanbemex.foundation.spring.test;

public interface IHelloWorldService
{
	void sayGreeting();
}
