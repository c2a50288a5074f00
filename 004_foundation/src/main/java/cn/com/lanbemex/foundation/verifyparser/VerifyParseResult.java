/*
 * Collects a verification outcome: a success flag, false until set, and messages kept both as
 * CRLF-joined text and as a list of individual entries.
 */
package cn.com.lanbemex.foundation.verifyparser;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * <p>Title: 校验结果</p>
 */
public class VerifyParseResult implements Serializable {

  private boolean success = false;
  private StringBuffer resultMsg = new StringBuffer("");
  private ArrayList resultList = new ArrayList();

  public VerifyParseResult() {
  }

  public void appendMsg(String result) {
    // Each message goes into both stores; a null message is appended as the text "null".
    this.resultMsg.append(result + "\r\n");
    this.resultList.add(result);
  }

  public void clearMsg() {
    this.resultMsg.delete(0, resultMsg.length());
    this.resultList.clear();
  }


  /**
   * Returns the live list, so changes by the caller affect this result.
   */
  public ArrayList getResultList() {
    return this.resultList;
  }

  public String getResultMsg() {
    return this.resultMsg.toString();
  }

  public boolean isSuccess() {
    return this.success;
  }

  public void setResultList(ArrayList resultList) {
    this.resultList = resultList;
  }

  /**
   * Replaces only the text; the list keeps its earlier entries.
   */
  public void setResultMsg(String resultMsg) {
    this.resultMsg.delete(0, this.resultMsg.length());
    this.resultMsg.append(resultMsg);
  }

  public void setSuccess(boolean success) {
    this.success = success;
  }
}
