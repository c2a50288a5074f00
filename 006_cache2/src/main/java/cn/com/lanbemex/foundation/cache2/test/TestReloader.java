/*
 * Object loader that prints which server the "TestCache" cache maps a key to and returns the key
 * followed by a fixed suffix as the fresh value.
 */
package cn.com.lanbemex.foundation.cache2.test;

import cn.com.lanbemex.foundation.cache2.CacheClientInvoker;
import cn.com.lanbemex.foundation.cache2.IObjectLoader;
import cn.com.lanbemex.foundation.cache2.exception.ReloadException;

public class TestReloader implements IObjectLoader{
    public TestReloader() {
    }

    public Object load(Object key) throws ReloadException {
        String tt = CacheClientInvoker.getInstance("TestCache").getMemcacheServerByKey(key.toString());
        System.out.println(key+"  reloade...."+tt);
        return key+" new i love you!";
    }
}
