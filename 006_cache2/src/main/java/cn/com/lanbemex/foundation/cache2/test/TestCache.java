/*
 * Command-line drivers for trying the cache and DAO layers by hand, each first calling
 * AppMgr.initialization with a config directory before using either layer. main stores and reads
 * one cache entry, then prints how keys map to memcache servers and how many servers there are.
 * main878 runs a DAO insert, a raw SQL update, a select and a parameterised update in turn.
 * main00000 drives the thread pool with 10000 CacheTask1 readers over 1000 rounds and then reads
 * back 100 keys.
 */
package cn.com.lanbemex.foundation.cache2.test;

import cn.com.lanbemex.foundation.cache2.CacheClientInvoker;
import cn.com.lanbemex.foundation.cache2.exception.CacheException;
import cn.com.lanbemex.foundation.dao.DAOManager;
import cn.com.lanbemex.foundation.dao.DAOParamGenerator;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.pool.PoolManager;
import cn.com.lanbemex.foundation.startup.AppMgr;

public class TestCache{
    public TestCache() {
    }
    public static void main878(String[] args) {
        AppMgr.initialization("E:\\MyJavaProject\\JdlsFoundation\\deploy\\JdlsSoaContainer\\JdlsSoaApp\\WEB-INF\\config");
        DAOResult drs = DAOManager.getInstance().insert("dotest1",null);
        System.out.println(drs.isSuccess());
        System.out.println(drs.getResultValue());
        drs = DAOManager.getInstance().executeUpdateSqlClauseByDatabase("ctaisdb","","update test set name1='我爱你' where name2='名称2'");
        System.out.println(drs.isSuccess());
        System.out.println(drs.getResultValue());
        // This select runs after the raw update and again after the dotest3 update, so the two
        // printed lists can be compared.
        drs = DAOManager.getInstance().select("dotest2",null);
        System.out.println(drs.isSuccess());
        System.out.println(drs.getResultList());
        DAOParamGenerator dpg = new DAOParamGenerator();
        // The single positional parameter for dotest3 is the same name2 value used in the raw SQL
        // update above.
        dpg.addFirstSqlParam("名称2");
        drs = DAOManager.getInstance().update("dotest3",dpg.getDAOParam());
        System.out.println(drs.isSuccess());
        System.out.println(drs.getResultList());
        drs = DAOManager.getInstance().select("dotest2",null);
        System.out.println(drs.isSuccess());
        System.out.println(drs.getResultList());
    }
    public static void main(String[] args) {
        AppMgr.initialization("E:\\MyJavaProject\\JdlsFoundation\\deploy\\JdlsSoaContainer\\JdlsSoaApp\\WEB-INF\\config");
        CacheClientInvoker cache = CacheClientInvoker.getInstance("TestCache");
        try {
            cache.put("lhy","123");
            System.out.println(cache.get("lhy"));
            System.out.println(cache.getCache().contain("lhy"));
        } catch (CacheException ex) {
        }
        System.out.println(cache.getMemcacheServerByKey("13"));
        System.out.println(cache.getMemcacheServerByKey("14"));
        System.out.println(cache.getMemcacheServerByKey("15"));
        System.out.println(cache.getMemcacheServerCount());
        System.out.println(cache.getMemcacheServerIndexByIp("192.168.30.142:10001"));
    }
    public static void main1111(String[] args) {
        System.out.println("00000000000000");
        // A bare null literal selects the char[] overload of String.valueOf, which throws
        // NullPointerException, so the line after this is not reached.
        System.out.println(String.valueOf(null));
        System.out.println("sdfdsfdsfdsfdsf");
    }
    public static void main00000(String[] args) {
        AppMgr.initialization("E:\\MyJavaProject\\JdlsFoundation\\deploy\\JdlsSoaContainer\\JdlsSoaApp\\WEB-INF\\config");
        CacheClientInvoker cache = CacheClientInvoker.getInstance("TestCacheMongodb");
        CacheTask1[] taskList = new CacheTask1[10000];
        // Every element starts null; the pool gets one parameter slot per task.
        Object[] paramList = new Object[10000];


      try {
        for (int j = 0; j < 10000; j++) {
            taskList[j] = new CacheTask1(j,cache);
        }
        System.out.println("开始插入数据...");
        int t=0;
        long sss =0;
         for(int k=0;k<1000;k++){
            for (int j = 0; j < 10000; j++){
                // setNum adds, so offsets pile up: after round k each task's number is its index
                // plus 5000*k*(k+1); task 7 reads key_7, then key_10007, then key_30007.
                taskList[j].setNum(k*10000);
            }
            sss = System.currentTimeMillis();
            System.out.println("begin.....");
            // The printed interval covers only this one pass over all 10000 tasks.
            PoolManager.getPoolManagerInstance().executeFJTask(taskList, paramList);

            System.out.println("已经插入"+(k+1)+"万条!"+"耗费时间:"+(System.currentTimeMillis()-sss));
        }


        System.out.println("执行完毕!");
        long num=100000000;
        // Reads the 100 keys from key_99999999 down to key_99999900, printing each value.
        for(long i = num-1;i>=num-100;i--){
           System.out.println(cache.get("key_" + i));
       }

        } catch (CacheException ex) {
        }

    }

    private void jbInit() throws Exception {
    }
}
