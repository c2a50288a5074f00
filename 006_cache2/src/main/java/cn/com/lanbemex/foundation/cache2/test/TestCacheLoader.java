/*
 * Application plug-in whose load fills the "TestCache" cache through the thread pool with 10000
 * CacheTask2 writers and then reads a sample back. It returns true even when the writes fail,
 * since the outer catch absorbs any Exception before the final return.
 */
package cn.com.lanbemex.foundation.cache2.test;

import cn.com.lanbemex.foundation.cache2.CacheClientInvoker;
import cn.com.lanbemex.foundation.cache2.exception.CacheException;
import cn.com.lanbemex.foundation.pool.PoolManager;
import cn.com.lanbemex.foundation.startup.IAppPlugIn;

import java.util.HashMap;

public class TestCacheLoader implements IAppPlugIn{
    public TestCacheLoader() {
    }

    public static void main(String[] args) {

    }

    public boolean load(java.util.HashMap paramMap) {
        CacheClientInvoker cache = CacheClientInvoker.getInstance("TestCache");
        CacheTask2[] taskList = new CacheTask2[10000];
        Object[] paramList = new Object[10000];
      try {
        for (int j = 0; j < 10000; j++) {
            taskList[j] = new CacheTask2(j,cache);
        }
        System.out.println("****开始插入数据...");
        int t=0;
        long sss =0;
         // Runs once with k = 0, so setNum(0) leaves each number at its index and the keys written
         // are key_0 to key_9999.
         for(int k=0;k<1;k++){
            for (int j = 0; j < 10000; j++){
                taskList[j].setNum(k*10000);
            }
            sss = System.currentTimeMillis();
            PoolManager.getPoolManagerInstance().executeFJTask(taskList, paramList);

            System.out.println("已经插入"+(k+1)+"万条!"+"耗费时间:"+(System.currentTimeMillis()-sss));
        }


        System.out.println("执行完毕!");
        int kkk = 100;
        // Reads key_1 through key_99, printing each key's String hashCode before its value; a
        // failed read is printed and the loop moves on.
        for(int i=1;i<kkk;i++){
           try {
               String s= "key_" + i;
                System.out.println(s.hashCode());
               System.out.println(cache.get(s));
           } catch (CacheException ex1) {
               ex1.printStackTrace();
           }
       }

        } catch (Exception ex) {
        }

        return true;
    }
}
