/*
 * A thread that borrows one connection from a shared pool, gives it straight back, and prints how
 * many milliseconds the borrow took and how many the return took.
 */
package cn.com.lanbemex.foundation.test;

import cn.com.lanbemex.foundation.pool.connectionpool.ConnectionPool;

import java.sql.Connection;

class ConnectionTestThread extends Thread{
    private ConnectionPool pool;
    public ConnectionTestThread(ConnectionPool pool){
        this.pool=pool;
    }
    public void run(){
		long startTime=System.currentTimeMillis();
        Connection connection=pool.getConnection();
		long l=System.currentTimeMillis()-startTime;
		long startTime1=System.currentTimeMillis();
		pool.returnConnection(connection);
		long l1=System.currentTimeMillis()-startTime1;
		System.out.println("returnConnection waste time:"+l+",  return ::"+l1);
    }
}
