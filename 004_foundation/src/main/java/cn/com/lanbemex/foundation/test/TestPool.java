/*
 * Loads the pool configuration from a directory path and fetches the pool named DaupPool. It then
 * starts ten TestThreadA workers that each borrow one connection and return it. After a ten-second
 * pause, the main thread runs ten borrow-and-return rounds one after another and prints how many
 * milliseconds each get and each return took. The manager is first obtained with the path argument
 * and afterwards through the no-argument accessor.
 */
package cn.com.lanbemex.foundation.test;

import cn.com.lanbemex.foundation.pool.PoolManager;
import cn.com.lanbemex.foundation.pool.connectionpool.ConnectionPool;

import java.sql.Connection;

public class TestPool {
    public static void main(String[] args) {

        new TestPool();
        PoolManager.getPoolManagerInstance("E:\\数据分析应用平台\\01开发区\\02代码类\\01源代码\\数据分析应用平台\\daupweb\\WEB-INF\\config\\PoolConfig");
        ConnectionPool cp = PoolManager.getPoolManagerInstance().getConnectionPool("DaupPool");
        for (int i = 0; i < 10; i++) {
            new TestThreadA(cp).start();
            System.out.println(i);
        }

        try {
            // The pause gives the ten worker threads time to finish before the main thread's own
            // rounds, but it does not join them.
            Thread.currentThread().sleep(10000);
        } catch (InterruptedException ex) {
        }

        System.out.println("******************************");

        for (int i = 0; i < 10; i++) {

            long l0=System.currentTimeMillis();
            Connection conn = cp.getConnection();
            long l=System.currentTimeMillis()-l0;

            long l1=System.currentTimeMillis();
            cp.returnConnection(conn);
            System.out.println(new StringBuffer("returnConnection waste time:").append(l).append(",  return ::").append(System.currentTimeMillis()-l1).toString());
        }
        System.out.println("finished!!!!");


    }


}
