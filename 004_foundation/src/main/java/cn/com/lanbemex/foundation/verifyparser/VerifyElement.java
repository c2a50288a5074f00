/*
 * Holds one verification definition: the ordered sequence list that Verify runs, a description
 * that prefixes the final message, and optional element-level plugins, which are created by
 * reflection when their class names are set.
 */
package cn.com.lanbemex.foundation.verifyparser;

import cn.com.lanbemex.foundation.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 逻辑校验表达式，含序列表达式列表
 */

public class VerifyElement implements Serializable {

  /**
   * Elements are VerifySequenceElement, run in list order.
   */
  private ArrayList seqList;
  private String successClassName;
  private String failClassName;
  /**
   * Null when no class name was given or when loading, instantiating through a public no-argument
   * constructor, or casting to IVerifyPlugIn failed; Verify then skips this hook.
   */
  private IVerifyPlugIn onSuccessClass;
  private IVerifyPlugIn onFailClass;
  private String name;
  private String description;

  public VerifyElement() {
  }

  public String getDescription() {
    return description;
  }

  public String getName() {
    return name;
  }

  public IVerifyPlugIn getOnFailClass() {
    return onFailClass;
  }

  public IVerifyPlugIn getOnSuccessClass() {
    return onSuccessClass;
  }

  public ArrayList getSeqList() {
    return seqList;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * The class is instantiated immediately. Errors are printed and swallowed, so a bad name just
   * leaves no plugin.
   */
  public void setOnFail(String onFail) {
    this.failClassName = onFail;
    if (StringUtil.isNullString(onFail)) {
      this.onFailClass = null;
    }
    else {
      try {
        this.onFailClass = (IVerifyPlugIn) Class.forName(onFail).newInstance();
      }
      catch (Exception e) {
        e.printStackTrace();
        this.onFailClass = null;
      }
    }
  }

  public void setOnSuccess(String onSuccess) {
    this.successClassName = onSuccess;
    if (StringUtil.isNullString(onSuccess)) {
      this.onSuccessClass = null;
    }
    else {
      try {
        this.onSuccessClass = (IVerifyPlugIn) Class.forName(onSuccess).newInstance();
      }
      catch (Exception e) {
        e.printStackTrace();
        this.onSuccessClass = null;
      }
    }

  }

  public void setSeqList(ArrayList seqList) {
    this.seqList = seqList;
  }
}
