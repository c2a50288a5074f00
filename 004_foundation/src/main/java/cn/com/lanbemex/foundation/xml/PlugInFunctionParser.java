/*
 * Evaluates a function-call text such as getBmzdValue(code) and returns its string result. Only
 * getBmzdValue is recognised: it looks up its first argument in a properties file. The file is
 * loaded on first use and kept in a static field. Any other name, or an exception during lookup,
 * gives null.
 */
package cn.com.lanbemex.foundation.xml;

import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.util.ArrayList;
import java.util.Properties;

/**
 * 处理插件功能
 */
public class PlugInFunctionParser {

  private static Properties properties = null;
  private static PlugInFunctionParser instance = null;
  
  private PlugInFunctionParser() {
  }
  
  private String readBmzdValue(String code) throws Exception {
    if (properties == null) {
      //需要判断配置文件是否存在
      properties = SysUtil.getPropFromFile(AppEnv.getConfigFilePath() + "data/bmzd.properties");
    }
    return SysUtil.getPropValue(properties, code);
  }
  
  public static PlugInFunctionParser getInstance() {
    if (instance == null) instance = new PlugInFunctionParser();
    return instance;
  }
  
  /**
   * 目前实现的所有插件功能均返回String
   * @param functionText
   * @return
   */
  public String parse(String functionText) {
    // The name is the text before the first '(' and the comma-separated arguments lie before the
    // first ')'; a text lacking either makes substring throw.
    int p1 = functionText.indexOf("(");
    int p2 = functionText.indexOf(")");
    //函数名
    String functionName = functionText.substring(0, p1).trim();
    //参数和参数值
    ArrayList paramValueList = SysUtil.translateStringToArrayList(functionText.substring(p1 + 1, p2).trim(), ",");
    
    if (functionName.equalsIgnoreCase("getBmzdValue")) { //判断是否为getBmzdValue函数
      try {
        return readBmzdValue((String)paramValueList.get(0));
      } catch (Exception e) {
        return null;
      }
    }
    //加入新的函数在此添加
    else {
      System.out.println("没有定义函数[" + functionName + "]的解析方法!");
      return null;
    }
  }
  
}
