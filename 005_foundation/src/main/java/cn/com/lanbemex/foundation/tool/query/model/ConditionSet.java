/*
 * Holds one group of query conditions and turns it into a SQL filter fragment, HTML form rows, and
 * validation and control script markup. The XML constructor reads the type, expression and maker
 * attributes and builds one Condition for each child condition element. makeSubConditionClause
 * matches each condition's field name against the input map. It then either joins the filled-in
 * where clauses with the type as connective, or, for complex, fills an expression template or
 * hands off to a maker class. The loop-based output methods other than makeSubConditionClause read
 * conditionList without a null check, so after the default constructor setConditionList must be
 * called first.
 */
package cn.com.lanbemex.foundation.tool.query.model;

import cn.com.lanbemex.foundation.dao.SqlFormat;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.logic.handlers.IQueryConditionMaker;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.util.ArrayList;
import java.util.HashMap;

public class ConditionSet{
  //查询条件类型(and 表达式为多个条件AND　处理, or 表达式为多个条件OR处理, complex 表达式为完全自定义条件形式)
  private String type;
  //查询条件表达式
  private String expression;
  //查询条件类,type为complex时有效
  private String maker;
  //查询条件列表
  private ArrayList conditionList;

  /**
   * 默认构造函数
   */
  public ConditionSet(){
  }

  /**
   * The list is created here even when XmlUtil finds no condition children, so a set built from
   * XML always has an empty, non-null list.
   */
  public ConditionSet(XmlNode conditionSetNode) {
    this.type = conditionSetNode.getAttribute("type");
    this.expression = conditionSetNode.getAttribute("expression");
    this.maker = conditionSetNode.getAttribute("maker");
    //读取子条件
    XmlNode[] condition = XmlUtil.getElementNodeList(conditionSetNode.getValueStr(), "condition");
    this.conditionList = new ArrayList();
    if(condition != null){
      for (int i = 0; i < condition.length; i++) {
        this.conditionList.add(new Condition(condition[i]));
      }
    }	
  }
  public void setType(String type) {
    this.type = type;
  }

  public void setExpression(String expression) {
    this.expression = expression;
  }

  public void setMaker(String maker) {
    this.maker = maker;
  }

  public void setConditionList(ArrayList conditionList) {
    this.conditionList = conditionList;
  }
  public String getType() {
    return type;
  }

  public String getExpression() {
    return expression;
  }

  public String getMaker() {
    return maker;
  }

  public ArrayList getConditionList() {
    return conditionList;
  }

  /**
   * toString
   *
   * @return String
   */
  public String toString() {
    StringBuffer sb = new StringBuffer("");
    // Expression and maker go through nvl and XML encoding, but type is concatenated directly, so
    // a null type is written as the text null.
    sb.append("  <conditionSet type=\"" + type + "\" expression=\"" + StringUtil.toEncodedXml(StringUtil.nvl(this.expression)) + "\" maker=\"" + StringUtil.toEncodedXml(StringUtil.nvl(this.maker)) + "\" >\r\n");
    for (int i = 0; i < conditionList.size(); i ++) {
      // String.valueOf hands each element to its own toString, which for Condition objects appends
      // their XML form.
      sb.append(String.valueOf(conditionList.get(i)));
    }

    sb.append("  </conditionSet>\r\n");
    return sb.toString();
  }

  public String toHtml(HashMap request){
    StringBuffer buf=new StringBuffer("");
    boolean hasDate=false;
    int cnt=0;
    // Hidden conditions are appended where they fall and do not advance cnt, so only visible ones
    // are paired two per row. For visible A, hidden H, visible B and visible C, the output is <tr>
    // A H B </tr> <tr> C, closed by the odd-count branch below; H lands inside an open row.
    for(int i=0;i<conditionList.size();i++){
      Condition condition=(Condition)conditionList.get(i);
      String htmStr=condition.toHtml(request);
      if(condition.getType().equalsIgnoreCase("hidden")){
        buf.append(htmStr);
        continue;
      }
      if(condition.getType().equalsIgnoreCase("date")){
        hasDate=true;
      }
      if(cnt%2==0){
        buf.append("<tr>\r\n");
      }
      buf.append(htmStr);
      cnt++;
      if(cnt%2==0){
        buf.append("</tr>\r\n");
      }
    }
    // An odd count leaves the last row open, so it is closed and followed by an empty row.
    if(cnt%2==1){
      buf.append("</tr><tr></tr>\r\n");
    }
    String afterScript="";
    // The calendar script is appended to any afterScript already in the caller's request map, and
    // the map is updated in place. Each call with a date condition adds the tag again.
    if(hasDate){
      if(request.containsKey("afterScript")){
        afterScript=(String)request.get("afterScript");
      }
      afterScript+="\r\n<script language=\"javascript\" src=\"/javascriptservlet?fileName=jdls_calendar.js\"></script>";
      request.put("afterScript",afterScript);
    }
    return buf.toString();
  }

  /**
   * 将表达式中的某个fieldName替换为一个SQL条件
   * @param exp String 表达式
   * @param fieldName String 字段名
   * @param fieldClause String SQL过滤条件表达式
   * @return String
   */
  private String translateExpression(String exp, String fieldName, String fieldClause) {
    // A non-empty clause replaces the placeholder colon-plus-field-name with the clause in
    // parentheses. An empty clause removes only the first placeholder, plus one neighbouring
    // connective, checked in order: and before, and after, or before, or after. Example: "a=1 and
    // :x or b=2" with x empty becomes "a=1 " + "or b=2", giving "a=1 or b=2".
    if (!StringUtil.isNullString(fieldClause)) {
      return StringUtil.replaceStr(exp, ":" + fieldName, "(" + fieldClause + ")");
    }
    int i = exp.indexOf(":" + fieldName);

    if (i == -1) {
      return exp;
    }
    String frontPart = exp.substring(0, i).trim();
    // The offset of 1 skips the colon before the field name.
    String endPart = exp.substring(i + 1 + fieldName.length(), exp.length()).trim();
    if (frontPart.toLowerCase().endsWith("and")) {
      //删掉前面的and
      frontPart = frontPart.substring(0, frontPart.length() - 3);
      return frontPart + endPart;
    }
    else if (endPart.toLowerCase().startsWith("and")) {
      //删掉后面的and
      endPart = endPart.substring(3, endPart.length());
      return frontPart + endPart;
    }
    else if (frontPart.toLowerCase().endsWith("or")) {
      //删掉前面的or
      frontPart = frontPart.substring(0, frontPart.length() - 2);
      return frontPart + endPart;
    }
    else if (endPart.toLowerCase().startsWith("or")) {
      //删掉后面的or
      endPart = endPart.substring(2, endPart.length());
      return frontPart + endPart;
    }
    return frontPart + endPart;
  }

  /**
   * A null or empty type, or any type other than and, or and complex, yields an empty string.
   */
  public String makeSubConditionClause(HashMap input) {
    if (StringUtil.isNullString(this.type)) {
      LogMgr.debug(getClass(), "查询条件类型为空,系统默认为无条件查询!");
      return "";
    }
    else if ("and".equalsIgnoreCase(this.type) || "or".equalsIgnoreCase(this.type)) {
      // Each condition whose analysed input value is non-empty adds the type as a leading
      // connective. For type and, field x, clause "x = :x" and value v, the result is "  and (x =
      // v) ". Conditions with empty values are left out, and an empty list returns a single space.
      StringBuffer sb = new StringBuffer(" ");
      if (conditionList != null) {
        for (int i = 0; i < conditionList.size(); i++) {
          Condition cond = (Condition) conditionList.get(i);
          String param_name = cond.getFieldName();
          String where_clause = cond.getWhereClause();
          String param_value = SqlFormat.analyseString( (String) input.get(param_name));
          if (!StringUtil.isNullString(param_value)) {
            sb.append(" ").append(this.type).append(" (").append(StringUtil.replaceStr(where_clause, new StringBuffer().append(":").append(param_name).toString(), param_value)).append(") ");
          }
        }
      }
      return sb.toString();
    }
    else if ("complex".equalsIgnoreCase(this.type)) {
      // When a maker class name is set, a new instance is created by name through its no-argument
      // constructor on every call, and the expression is ignored. Any failure, including a failed
      // cast to IQueryConditionMaker, is logged and gives "".
      if (!StringUtil.isNullString(this.maker)) {
        IQueryConditionMaker conditionMaker;
        try {
          conditionMaker = (IQueryConditionMaker) Class.forName(this.maker).newInstance();
          return StringUtil.nvl(conditionMaker.make(input));
        } catch (Exception ex) {
          LogMgr.getLog(getClass()).error(ex);
          ex.printStackTrace();
        }
        return "";
      }
      // Without a maker, the expression is a template whose placeholders are filled or removed one
      // condition at a time, in list order.
      String exp = this.expression;
      if (conditionList != null) {
        for (int i = 0; i < conditionList.size(); i++) {
          Condition cond = (Condition) conditionList.get(i);
          String param_name = cond.getFieldName();
          String where_clause = cond.getWhereClause();
          String param_value = SqlFormat.analyseString( (String) input.get(param_name));
          if (!StringUtil.isNullString(param_value)) {
            exp = translateExpression(exp, param_name, StringUtil.replaceStr(where_clause, new StringBuffer().append(":").append(param_name).toString(), param_value));
          }
          else {
            exp = translateExpression(exp, param_name, "");
          }
        }
      }
      return exp;
    }
    else {
      LogMgr.debug(getClass(), "查询条件类型[" + type + "]非法!");
      return "";
    }
  }

  /**
   * 根据条件集合获取验证脚本
   *
   * @return String
   */
  public String getValidationScript() {
    // Only conditions with a non-empty value type get a field entry. Required adds a required
    // rule, and date adds a yyyy-mm-dd format parameter.
    StringBuffer sb = new StringBuffer("<webfaster:script type=\"validation\" validationRoot=\"\" validationConfigFile=\"\" validationFailCssStyle=\"\">\r\n");
    sb.append("<form id=\"queryForm\" show-error=\"alert\" show-type=\"all\">\r\n");
    for (int i = 0; i < conditionList.size(); i++) {
      Condition condition = (Condition) conditionList.get(i);
      if (StringUtil.isNullString(condition.getValueType())) {
        continue;
      }
      sb.append("<field name=\"" + condition.getFieldName() + "\" display-name=\"" + condition.getCaption() + "\" onfail=\"\">\r\n");
      if (condition.isRequired()) {
        sb.append("       <depend name=\"required\" />\r\n");
      }
      if ("date".equals(condition.getValueType())) {
        sb.append("       <depend name=\"" + condition.getValueType() + "\"  param0=\"yyyy-mm-dd\" />\r\n");
      }else{
        sb.append("       <depend name=\"" + condition.getValueType() + "\" />\r\n");
      }
      sb.append("</field>\r\n");
    }
    sb.append("</form>\r\n");
    sb.append("</webfaster:script>\r\n");
    return sb.toString();
  }

  /**
   * 根据条件集合获取加载脚本
   *
   * @return String
   */
  public String getControlScript() {
    StringBuffer sb = new StringBuffer("<webfaster:script type=\"control\">\r\n");
    Condition firstField=null;    
    String s="";
    for (int i = 0; i < conditionList.size(); i++) {
      Condition condition = (Condition) conditionList.get(i);
      // The first condition that is visible, or hidden but with a value type, becomes the focus
      // target. It is picked before the value-type skip, so a visible condition without a value
      // type can still be first.
      if(!condition.getType().equalsIgnoreCase("hidden") || (condition.getType().equalsIgnoreCase("hidden") && !StringUtil.isNullString(condition.getValueType()))){
        if(firstField==null){
          firstField=condition;
        }    
      }
      if (StringUtil.isNullString(condition.getValueType())) {
        continue;
      }
      // Value types other than the four named here emit no input event, but the field still joins
      // the tab order below.
      if ("nonSpecialChar".equals(condition.getValueType())) {
        sb.append("    <event \ttype=\"input\" nameList=\"" + condition.getFieldName() + "\" keyType=\"nonSpecialChar\" exclusion=\"\" disableChinese=\"false\" />\r\n");
      }else if ("nsrsbh".equals(condition.getValueType())) {
        sb.append("    <event \ttype=\"input\" nameList=\"" + condition.getFieldName() + "\" keyType=\"nonSpecialChar\" exclusion=\"-\" disableChinese=\"true\" />\r\n");
      }else if ("double".equals(condition.getValueType())) {
        sb.append("    <event \ttype=\"input\" nameList=\"" + condition.getFieldName() + "\" keyType=\"double\" disableChinese=\"true\" />\r\n");
      }else if ("date".equals(condition.getValueType())) {
        sb.append("    <event \ttype=\"input\" nameList=\"" + condition.getFieldName() + "\" keyType=\"date\" disableChinese=\"true\" />\r\n");
      }
      // The tab order lists only fields that have a value type, in list order, and always ends
      // with queryBtn.
      s+=condition.getFieldName()+",";
    }
    s+="queryBtn";
    sb.append("    <event      type=\"form\" name=\"queryForm\" autoFocus=\"true\" tabIndexOrder=\"" +s+"\" />\r\n");
    if(firstField!=null){
      sb.append("    <event   type=\"body\" firstElement=\""+firstField.getFieldName()+"\" disableDrag=\"true\" />\r\n");
    }
    sb.append("</webfaster:script>\r\n");
    return sb.toString();
  }
}
