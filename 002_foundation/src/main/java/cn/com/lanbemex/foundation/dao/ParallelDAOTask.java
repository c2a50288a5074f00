package cn.com.lanbemex.foundation.dao;

import java.util.ArrayList;

import cn.com.lanbemex.foundation.pool.threadpool.AbstractTask;

/**
 * 可在线程池中并行执行的DAO任务(见DAOManager.executeParallelDAOTask),结果为DAOResult
 */
public class ParallelDAOTask extends AbstractTask {
    private String databaseName;
    private String taskName;
    private ArrayList param;
    private ArrayList pageParaList;

    public ParallelDAOTask(String databaseName, String taskName, ArrayList param, ArrayList pageParaList) {
        this.databaseName = databaseName;
        this.taskName = taskName;
        this.param = param;
        this.pageParaList = pageParaList;
    }

    /**
     * paraObject is ignored; every input comes from the constructor. The DAO result becomes the
     * task result.
     */
    public void run(Object paraObject) {
        setResult(DAOManager.getInstance().selectByDatabase(databaseName, taskName, param, pageParaList));
    }

    /**
     * Clears the result and the done flag so the task can run again.
     */
    public void reset() {
        setResult(null);
        setDone(false);
    }
}
