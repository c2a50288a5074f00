/*
 * Holds the details of one command execution recorded by CommandExecutorMonitor. These are the
 * logic, action, receiver and method names, the elapsed time, the success flag and the input
 * parameters. Fields are set only in the constructor and read through getters, and inParam keeps
 * the same map reference that was passed in.
 */
package cn.com.lanbemex.foundation.architectures.command.startup;

import java.util.HashMap;

class ExecutorInstance {

    private String logicName;

    private String actionName;

    private String receiver;

    private String method;

    /**
     * CommandExecutorMonitor uses this both for the threshold test and as the longest-first sort
     * key.
     */
    private long timeSpan;

    private boolean isSuncess;

    private HashMap inParam;

    public ExecutorInstance(String logicName, String actionName, String receiver, String method, long timeSpan, boolean isSuncess, HashMap inParam) {
        this.logicName = logicName;
        this.actionName = actionName;
        this.receiver = receiver;
        this.method = method;
        this.timeSpan = timeSpan;
        this.isSuncess = isSuncess;
        this.inParam = inParam;
    }

    public String getLogicName() {
        return logicName;
    }

    public String getActionName() {
        return actionName;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getMethod() {
        return method;
    }

    public long getTimeSpan() {
        return timeSpan;
    }

    public boolean isSuncess() {
        return isSuncess;
    }

    public HashMap getInParam() {
        return inParam;
    }
}
