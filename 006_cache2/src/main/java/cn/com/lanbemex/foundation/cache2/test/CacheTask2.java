/*
 * Pool task that writes one cache entry whose key is "key_" plus its number and whose value text
 * ends with the same number; a failure is printed rather than thrown.
 */
package cn.com.lanbemex.foundation.cache2.test;

import cn.com.lanbemex.foundation.cache2.CacheClientInvoker;
import cn.com.lanbemex.foundation.pool.threadpool.AbstractTask;

class CacheTask2 extends AbstractTask {
    private int j;
    private CacheClientInvoker cache;

    public CacheTask2(int j, CacheClientInvoker cache) {
        this.j = j;
        this.cache = cache;
    }

    /**
     * Adds rather than assigns, so setNum(0) leaves the key unchanged.
     */
    public void setNum(int k) {
        this.j += k;
    }

    public int getNum(){
        return j;
    }

    public void run(Object obj) {
        try {
            String s = ""+j;
            cache.put("key_" + s, "Testserver写入的value is :" + s);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void reset() {
    }
}
