/*
 * Worker thread that borrows one connection from the pool given to its constructor and returns it
 * at once. It prints the borrow time and the return time in milliseconds, each measured separately
 * with System.currentTimeMillis.
 */
package cn.com.lanbemex.foundation.test;

import cn.com.lanbemex.foundation.pool.connectionpool.ConnectionPool;

import java.sql.Connection;

class TestThreadA extends Thread {
    private ConnectionPool connpool;
    public TestThreadA(ConnectionPool p ) {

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
