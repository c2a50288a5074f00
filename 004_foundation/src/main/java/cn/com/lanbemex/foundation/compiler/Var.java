/*
 * Plain data holder for one template variable: its type, script, identifier, value, raw variable
 * text and whether it is complex, with getters and setters that do no checks.
 */
package cn.com.lanbemex.foundation.compiler;

/**
 * 
 * 变元
 *
 */
public class Var {
  private String type; //变元类型
  private String script;
  /**
   * Defaults to false until setComplex is called.
   */
  private boolean complex; //是否复杂变元
  private String identifier;
  private Object value;
  private String varStr;
  public String getIdentifier() {
    return identifier;
  }
  public String getScript() {
    return script;
  }
  public String getType() {
    return type;
  }
  public Object getValue() {
    return value;
  }
  public String getVarStr() {
    return varStr;
  }
  public boolean isComplex() {
    return complex;
  }
  public void setComplex(boolean complex) {
    this.complex = complex;
  }

  public void setIdentifier(String identifier) {
    this.identifier = identifier;
  }
  public void setScript(String script) {
    this.script = script;
  }
  public void setType(String type) {
    this.type = type;
  }

  public void setValue(Object value) {
    this.value = value;
  }
  public void setVarStr(String varStr) {
    this.varStr = varStr;
  }


}
