/*
 * Measures one borrow-and-return cycle against a ConnectionPool passed to the constructor, so
 * several threads can share one pool; run takes a connection, returns it and prints both
 * durations.
 */
package cn.com.lanbemex.foundation.test;

import cn.com.lanbemex.foundation.pool.connectionpool.ConnectionPool;

import java.sql.Connection;

class ConnectionPoolTestThread extends Thread
{
    private ConnectionPool pool;
    public ConnectionPoolTestThread( ConnectionPool pool )
    {
        this.pool = pool;
    }

    public void run(  )
    {
        long a = System.currentTimeMillis();
        Connection con = pool.getConnection(  );
        long b = System.currentTimeMillis() - a;

        long c = System.currentTimeMillis();
        pool.returnConnection( con );
        long d = System.currentTimeMillis() - c;
        // b holds the milliseconds spent in getConnection and d the milliseconds spent in
        // returnConnection; b is printed first, after the returnConnection label.
        System.out.println("returnConnection waste time:" + b + ",  return ::" + d);
    }
}
