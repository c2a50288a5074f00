/*
 * Thread built on AbstractDeadCycleThread that prints a message in its runBefore, runWorking and
 * runAfter hooks; runWorking also sleeps for one minute each time it runs.
 */
package cn.com.lanbemex.foundation.test.testcase.testreload;

import cn.com.lanbemex.foundation.startup.AbstractDeadCycleThread;

public class TestThread extends AbstractDeadCycleThread
{
    @Override
    public void runAfter()
    {
        System.out.println("TestThread is after!");
    }

    @Override
    public void runBefore()
    {
        System.out.println("TestThread is begin....");
    }

    @Override
    public void runWorking()
    {
        System.out.println("TestThread is working....");
        try
        {
            // 60000 ms is one minute. If the sleep is interrupted, the stack trace is printed and
            // the method returns normally.
            sleep(60000);
        }
        catch(InterruptedException e)
        {
            e.printStackTrace();
        }
    }

}
