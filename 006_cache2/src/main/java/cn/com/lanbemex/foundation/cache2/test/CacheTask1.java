/*
 * Pool task that reads one cache entry, keyed "key_" plus its number, and prints how many
 * milliseconds the lookup took together with the value returned; a failure is printed rather than
 * thrown.
 */
package cn.com.lanbemex.foundation.cache2.test;

import cn.com.lanbemex.foundation.cache2.CacheClientInvoker;
import cn.com.lanbemex.foundation.pool.threadpool.AbstractTask;

class CacheTask1 extends AbstractTask {
    private int j;
    private CacheClientInvoker cache;

    public CacheTask1(int j, CacheClientInvoker cache) {
        this.j = j;
        this.cache = cache;
    }

    /**
     * Adds to the number instead of replacing it, so repeated calls build up across rounds.
     */
    public void setNum(int k) {
        this.j += k;
    }

    public void run(Object obj) {
        try {
            String s = "" + j;
            long start = System.currentTimeMillis();
            Object objs = cache.get("key_" + s);
            System.out.println("waste time :"+(System.currentTimeMillis()-start)+"     objis::"+objs);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void reset() {
    }
}
