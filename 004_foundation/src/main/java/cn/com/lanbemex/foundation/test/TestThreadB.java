/*
 * Same timing probe as TestThreadA: borrows one connection from the given pool, returns it
 * immediately, and prints how many milliseconds the get and the return each took.
 */
package cn.com.lanbemex.foundation.test;

import cn.com.lanbemex.foundation.pool.connectionpool.ConnectionPool;

import java.sql.Connection;

class TestThreadB extends Thread {
    private ConnectionPool connpool;
    public TestThreadB(ConnectionPool p ) {
        connpool = p;
    }

    public void run() {

        long l=System.currentTimeMillis();
        Connection conn=connpool.getConnection();
        long gt=System.currentTimeMillis()-l;

        long l1=System.currentTimeMillis();
        connpool.returnConnection(conn);
        System.out.println(new StringBuffer().append("returnConnection waste time:").append(gt).append(",  return ::").append(System.currentTimeMillis()-l1).toString());
    }

}
