/*
 * A thread that prints an entry marker and then an elapsed time measured around no work, so the
 * printed time is normally about zero; any exception is printed.
 */
package cn.com.lanbemex.foundation.architectures.soa.test;

class TestThread extends Thread{

    public TestThread() {

    }

    public void run(){
	    System.out.println("enter.....");
        try{
            long ls = System.currentTimeMillis();
            System.out.println("\r\n 耗费时间:"+(System.currentTimeMillis()-ls));
        }catch(Exception ex){
	        ex.printStackTrace();
        }
    }
}
