/*
 * Rewrites script text by replacing each bracketed token such as "[name]" with a Java expression.
 * An empty token stays "[]". A token starting with "appenv." in any case becomes a lookup through
 * AppEnv.getParameter wrapped in StringUtil.nvl. Any other token becomes a
 * serviceContext.getGlobalParam read, cast by the type that the parameter map gives for that name.
 * transParemeters is the entry point: it stores the map in a field that the private helpers read,
 * so it must run before they are used.
 */
package cn.com.lanbemex.foundation.architectures.soa.manager.choreography.javabuilder;

import cn.com.lanbemex.foundation.compiler.ParserUtil;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * soa内部Builder编译基类
 * 
 */
public abstract class BuilderBase {

  /**
   * Parameter name to declared type name; overwritten on every transParemeters call and read by
   * transParemeter.
   */
  private Map parameterMap;

  private String transParemeter(String parameterStr) {
    // Drops exactly one leading and one trailing character, so varStr must still carry its
    // brackets, e.g. "[amount]" becomes "amount".
    String parameter = parameterStr.substring("[".length(), parameterStr.length() - "]".length());
    if (StringUtil.isNullString(parameter)) {
      // Returning the token unchanged means the later replace leaves "[]" in the script as it was.
      return "[]";
    }
    if (parameter.toLowerCase().startsWith("appenv.")) {
      // The key is everything after the first dot, e.g. "[AppEnv.dbUrl]" yields
      // StringUtil.nvl(AppEnv.getParameter("dbUrl")).
      String key = parameter.substring(parameter.indexOf(".") + 1);
      return "StringUtil.nvl(AppEnv.getParameter(\"" + key + "\"))";
    }
    else {
      LogMgr.debug(this.getClass(), "参数：" + parameter);
      String type  = (String) parameterMap.get(parameter);
      // A name missing from the map is emitted as an uncast getGlobalParam call, which has type
      // Object in the generated code.
      if(type == null) {
        return "serviceContext.getGlobalParam(\"" + parameter + "\")";
      }
      return castType(type,parameter);
    }
  }
  
  /**
   * int/Integer, float/Float and double/Double are cast to the wrapper and unboxed to a primitive.
   * Any other type name gets a plain cast, e.g. type "String" for "name" gives
   * ((String)serviceContext.getGlobalParam("name")).
   */
  private String castType(String type,String parameter) {
    if(type.equals("int") || type.equals("Integer")) {
      return "((Integer)serviceContext.getGlobalParam(\"" + parameter + "\")).intValue()";   
    } else if(type.equals("float") || type.equals("Float")) {
      return  "((Float)serviceContext.getGlobalParam(\"" + parameter + "\")).floatValue()";
    } else if(type.equals("double") || type.equals("Double")) {
      return "((Double)serviceContext.getGlobalParam(\"" + parameter + "\")).doubleValue()";
    }
    return    "((" + type + ")serviceContext.getGlobalParam(\"" + parameter + "\"))";
  }

  protected String transParemeters(String script, Map parameterMap) {
    this.parameterMap = parameterMap;
    ArrayList varList = ParserUtil.getSubStringList(script, "[", "]");
    if (varList != null && varList.size() > 0) {
      for (int i = 0; i < varList.size(); i++) {
        String varStr = (String) varList.get(i);
        String tmpValue = transParemeter(varStr);
        // StringUtils.replace swaps every occurrence at once, so a token that appears twice is
        // fully replaced on its first pass.
        script = replaceVar(script, varStr, tmpValue);
      }
    }
    return script;
  }

  /**
   * 将脚本中的变量替换为转换后的值
   * 
   * @param script 脚本
   * @param varStr 变量
   * @param tmpValue 替换值
   * @return 替换后的脚本
   */
  public String replaceVar(String script, String varStr, String tmpValue) {
    script = StringUtils.replace(script, varStr, tmpValue);
    return script;
  }
}
