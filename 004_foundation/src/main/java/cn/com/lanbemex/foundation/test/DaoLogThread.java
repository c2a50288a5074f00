/*
 * Times one call to MyTest.writeDAOLogFile with a fixed long string, so several threads can write
 * that log at once and each prints its own milliseconds.
 */
package cn.com.lanbemex.foundation.test;

class DaoLogThread extends Thread
{
    /**
     * Set from the constructor argument; run does not read it.
     */
    private int index = 0;

    public DaoLogThread( int index )
    {
        this.index = index;
    }

    public void run(  )
    {
        long s = System.currentTimeMillis(  );
        MyTest.writeDAOLogFile( "sdfasfasfsafasfasfasfsafasdfasdsdfasfasfsafasfasfasfsafasdfasdfsdfasfasfsafasfasfasfsafasdfasdfsdfasfasfsafasfasfasfsafasdfasdfsdfasfasfsafasfasfasfsafasdfasdfsdfasfasfsafasfasfasfsafasdfasdfsdfasfasfsafasfasfasfsafasdfasdfsdfasfasfsafasfasfasfsafasdfasdfsdfasfasfsafasfasfasfsafasdfasdff" );
        System.out.println( "waste time:" + ( System.currentTimeMillis(  ) - s ) );
    }
}
