/*
 * Describes one rule: its expression text, the variables it uses, the evaluation type, messages
 * and optional plugins. Setting the expression derives the variable list, the complex flag and the
 * left and right operand parts. Verify reads these and temporarily overwrites the operand parts
 * with evaluated numbers while checking a NUMBER_COMPARE rule, then restores them.
 */
package cn.com.lanbemex.foundation.verifyparser;

import cn.com.lanbemex.foundation.compiler.ParserUtil;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class VerifyRuleElement implements Serializable {
  private String expression;
  private String successMsg;
  private String failureMsg;
  private String type;
  private String description;
  private ArrayList varList;
  /**
   * When true, Verify treats the first variable's value as a list and evaluates the rule once per
   * element.
   */
  private boolean complex;

  private String leftPartExpression;
  private String rightPartExpression;

  /**
   * Passed to the parser before each evaluation of this rule.
   */
  private double offset;
  private String name;
  // 初始化类的全路径
  private String successClassName;
  // 初始化类的全路径
  private String failClassName;
  /**
   * Both are null when no class name was set or instantiation failed.
   */
  private IVerifyPlugIn onSuccessClass;
  private IVerifyPlugIn onFailClass;
  // 是否显示执行结果信息.规则执行成功
  private boolean displaySuccessMsg = false;
  // 是否显示执行结果信息.规则执行失败
  private boolean displayFailMsg = true;

  public VerifyRuleElement() {

  }

  /**
   * Two-character operators are tried in a fixed priority, not by position: "==", "<=", "!=", then
   * ">=". For example, in "A>=B" only ">=" matches, at index 1, so left is "A" and right is "B",
   * skipping two characters.
   */
  private void splitOperands(String expression) {
    int idx = -1;
    if ( (idx = expression.indexOf("==")) == -1) {
      if ( (idx = expression.indexOf("<=")) == -1) {
        if ( (idx = expression.indexOf("!=")) == -1) {
          idx = expression.indexOf(">=");
        }
      }
    }
    // Without a two-character operator it falls back to ">" then "<", skipping one character:
    // "A+B>C" gives "A+B" and "C".
    if (idx == -1) {
      if ( (idx = expression.indexOf(">")) == -1) {
        idx = expression.indexOf("<");
      }
      // If no operator is found, idx stays -1 and substring throws; setExpression catches this,
      // leaving the earlier operand parts unchanged.
      this.setLeftPartExpression(expression.substring(0, idx));
      this.setRightPartExpression(expression.substring(idx + 1,
          expression.length()));
      return;
    }
    this.setLeftPartExpression(expression.substring(0, idx));
    this.setRightPartExpression(expression.substring(idx + 2,
        expression.length()));
  }

  public String getDescription() {
    return description;
  }

  public String getExpression() {
    return expression;
  }

  public String getFailureMsg() {
    return failureMsg;
  }

  public String getLeftPartExpression() {
    return leftPartExpression;
  }

  public String getName() {
    return name;
  }

  public double getOffset() {
    return offset;
  }

  public IVerifyPlugIn getOnFailClass() {
    return onFailClass;
  }

  public IVerifyPlugIn getOnSuccessClass() {
    return onSuccessClass;
  }

  public String getRightPartExpression() {
    return rightPartExpression;
  }

  public String getSuccessMsg() {
    return successMsg;
  }

  public String getType() {
    return type;
  }

  public ArrayList getVarList() {
    return varList;
  }

  public boolean isComplex() {
    return complex;
  }

  public boolean isDisplayFailMsg() {
    return displayFailMsg;
  }

  public boolean isDisplaySuccessMsg() {
    return displaySuccessMsg;
  }

  public void setComplex(boolean complex) {
    this.complex = complex;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setDisplayFailMsg(boolean displayFailMsg) {
    this.displayFailMsg = displayFailMsg;
  }

  public void setDisplaySuccessMsg(boolean displaySuccessMsg) {
    this.displaySuccessMsg = displaySuccessMsg;
  }

  /**
   * varList is set before splitting, so an expression without a comparison operator still has its
   * variables. Operands are split unless the text contains both IF and ELSE.
   */
  public void setExpression(String expression) {
    try {
      this.expression = expression;
      // The expression, complex flag and variable list are stored before splitting, so they stay
      // set even if splitting throws.
      this.setComplex(ParserUtil.isComplex(expression));
      this.varList = ParserUtil.getVarList(expression);
      if (expression.indexOf("IF")==-1||expression.indexOf("ELSE")==-1) {
        this.splitOperands(expression);
      }
    }
    catch (Exception ex) {
      // The name appears here only if setName was called before setExpression.
      System.out.println("非法表达式[NAME:"+this.name+",EXPRESSION:"+expression+"]");
    }
  }

  public void setFailureMsg(String failureMsg) {
    this.failureMsg = failureMsg;
  }

  public void setLeftPartExpression(String leftPartExpression) {
    this.leftPartExpression = leftPartExpression;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setOffset(double offset) {
    this.offset = offset;
  }

  /**
   * The class is instantiated at once; any failure is printed and leaves no plugin.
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

  /**
   * Same behaviour as setOnFail, for the success hook.
   */
  public void setOnSuccess(String onSuccess) {
    this.successClassName = onSuccess;
    if (StringUtil.isNullString(onSuccess)) {
      this.onSuccessClass = null;
    }
    else {
      try {
        this.onSuccessClass = (IVerifyPlugIn) Class.forName(onSuccess).
            newInstance();
      }
      catch (Exception e) {
        e.printStackTrace();
        this.onSuccessClass = null;
      }
    }
  }

  public void setRightPartExpression(String rightPartExpression) {
    this.rightPartExpression = rightPartExpression;
  }

  public void setSuccessMsg(String successMsg) {
    this.successMsg = successMsg;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setVarList(ArrayList varList) {
    this.varList = varList;
  }

}
