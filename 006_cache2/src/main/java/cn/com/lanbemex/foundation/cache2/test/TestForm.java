/*
 * Form bean carrying two string properties, sfzjlxdm and sfzjhm, each with a plain getter and
 * setter; both stay null until set.
 */
package cn.com.lanbemex.foundation.cache2.test;

import cn.com.lanbemex.foundation.architectures.command.forms.BaseForm;

public class TestForm
    extends BaseForm {
  public String getSfzjlxdm() {
    return sfzjlxdm;
  }

  public void setSfzjlxdm(String sfzjlxdm) {
    this.sfzjlxdm = sfzjlxdm;
  }

  public String getSfzjhm() {
    return sfzjhm;
  }

  public void setSfzjhm(String sfzjhm) {
    this.sfzjhm = sfzjhm;
  }

  public TestForm() {
  }

  private  String  sfzjlxdm;

  private  String  sfzjhm;
}
