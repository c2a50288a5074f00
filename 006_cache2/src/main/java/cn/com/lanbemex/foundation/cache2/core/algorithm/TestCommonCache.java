package cn.com.lanbemex.foundation.cache2.core.algorithm;

import cn.com.lanbemex.foundation.cache2.client.CacheClient;
import cn.com.lanbemex.foundation.cache2.core.Cache;
import cn.com.lanbemex.foundation.cache2.core.CacheBridge;
import cn.com.lanbemex.foundation.cache2.core.ConfigPathBean;

import junit.framework.TestCase;

public class TestCommonCache extends TestCase {

	protected void setUp() throws Exception {
		ConfigPathBean bean = new ConfigPathBean();
		bean.setConfigPath("mconfig/CacheBridgeConfig.xml");
		// Depends on a local absolute path, so this test runs only where that directory exists.
		bean.setWebInfPath("D:/work_root/代码/tdap2.1/tdapweb/WEB-INF");
		CacheBridge.getInstance().build(bean);
	}
	
	
	public void testAa() {
		// Assumes a type named "SimpleCache" is configured and enabled; otherwise c is the empty
		// cache, and get then prints null.
		Cache c = CacheClient.getInstance().getCacheByType("SimpleCache");
		
		String key = "key_test";
		c.put(key, "test");
		
		System.out.println(c.get(key));
	}
	
}
