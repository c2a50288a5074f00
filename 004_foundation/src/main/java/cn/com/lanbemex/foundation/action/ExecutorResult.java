/*
 * Serializable outcome of one executor step: a success flag, false until set, and optional success
 * and failure follow-up lists of executor names. ActionExecutorEngine uses either list, when
 * non-null, in place of the executor element's configured list.
 */
package cn.com.lanbemex.foundation.action;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 执行结果类；
 */

public class ExecutorResult implements Serializable{
  private boolean success;
  private ArrayList nextFailExecutorList;
  private ArrayList nextSuccessExecutorList;

  public ExecutorResult() {
  }

  public ArrayList getNextFailExecutorList() {
    return nextFailExecutorList;
  }
  public ArrayList getNextSuccessExecutorList() {
    return nextSuccessExecutorList;
  }
  public boolean isSuccess() {
    return success;
  }
  public void setNextFailExecutorList(ArrayList nextFailExecutorList) {
    this.nextFailExecutorList = nextFailExecutorList;
  }
  public void setNextSuccessExecutorList(ArrayList nextSuccessExecutorList) {
    this.nextSuccessExecutorList = nextSuccessExecutorList;
  }
  public void setSuccess(boolean success) {
    this.success = success;
  }
}
