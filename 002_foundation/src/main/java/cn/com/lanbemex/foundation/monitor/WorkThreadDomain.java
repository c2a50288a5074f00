/*
 * Records a thread, its timeout in milliseconds and the time it was registered, and reports
 * whether that timeout has elapsed.
 */
package cn.com.lanbemex.foundation.monitor;

class WorkThreadDomain {

    private String name;

    private Thread thread;

    private long startTime;

    private long timeout;


    public WorkThreadDomain(Thread thread, long timeout) {
        this.thread = thread;
        this.timeout = timeout;
        this.startTime = System.currentTimeMillis();
        this.name = thread.getName();

    }


    public String getName() {
        return name;
    }


    public Thread getThread() {
        return thread;
    }


    public boolean isTimeout() {
        // Strictly greater: with start 1000 and timeout 500 this is false at 1500 and true at
        // 1501.
        return System.currentTimeMillis() - this.startTime > this.timeout;
    }
}
