/*
 * Resolves system variables written as a method call, name(args), against a HashMap of template
 * variables and returns the result as a string. parseSingle splits the text at the first "(" and
 * treats the last character as the closing bracket. It then dispatches on the method name,
 * ignoring case. translate renders a sub-template file through ParserUtil with the same map,
 * readFile returns a file's text, and the two ArrayList methods walk nested lists by index. Any
 * other name, or text with no "(", is rejected with an exception.
 */
package cn.com.lanbemex.foundation.compiler;

import cn.com.lanbemex.foundation.dao.DAOManager;
import cn.com.lanbemex.foundation.pool.PoolManager;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 系统变元解析器
 *
 */
public class SysVarParser extends AbstractVarParser {
  public SysVarParser() {
  }

  public ArrayList parseComplex(Object varMap, String varStr) throws Exception {
    throw new java.lang.UnsupportedOperationException("Method parseComplex() not yet implemented.");
  }

  /**
   * 
   * @param varMap 保存变量表
   * @param varStr 原始变量字符串
   * @return String 返回解析出来的字符串结果
   * @throws Exception 
   */
  public String parseSingle(Object varMap, String varStr) throws Exception {
    // The map must be a HashMap; any other type fails here with ClassCastException.
    HashMap hm = (HashMap) varMap;

    //判断变元的类型
    //方法调用变元
    int bracketStartPos = varStr.indexOf("(");
    // The closing bracket is taken to be the last character, so "readFile(a.txt)" gives method
    // "readFile" and argument text "a.txt".
    int bracketEndPos = varStr.length() - 1;

    if (bracketStartPos != -1 && bracketEndPos != -1) { //方法调用类型
      String methodStr = varStr.substring(0, bracketStartPos);
      String paramStr = varStr.substring(bracketStartPos + 1, bracketEndPos);
      ArrayList paramList = SysUtil.translateStringToArrayList(paramStr, ",");

      //执行系统方法
      //translate
      if (methodStr.equalsIgnoreCase("translate")) { //子模板调用语法
        // The whole argument text, commas included, is the file name; paramList is not used by
        // translate or readFile.
        String templateFileName = paramStr;
        String template = FileUtil.readFile(templateFileName);
        return ParserUtil.translate(hm, template);
      }

        else if(methodStr.equalsIgnoreCase("readFile")){ //读取文件语法
          String filePath = paramStr;
          return FileUtil.readFile(filePath);
        }

        else if (methodStr.equalsIgnoreCase("getSizeOfArrayList")) { //返回列表大小
        int size = paramList.size();
        if (size < 1) {
          throw new Exception("传入getSizeOfArrayList方法的参数不足!");
        }

        //初始化测试列表
        ArrayList testList = (ArrayList) hm.get(paramList.get(0));

        int index = -1;
        for (int i = 1; i < size; i++) {
          index = Integer.parseInt(String.valueOf(paramList.get(i)).trim());
          testList = (ArrayList) testList.get(index); //逐层取子列表
        }

        return String.valueOf(testList.size());
      }

        if (methodStr.equalsIgnoreCase("getValueFromArrayList")) { //返回列表中的值
        int size = paramList.size();
        if (size < 2) {
          throw new Exception("传入getValueFromArrayList方法的参数不足!");
        }

        //初始化测试列表
        ArrayList testList = (ArrayList) hm.get(paramList.get(0));

        int index = -1;
        for (int i = 1; i < size - 1; i++) {
          // Indexes are parsed through Double, so "1.0" works as 1 here, while getSizeOfArrayList
          // uses Integer.parseInt and throws NumberFormatException on it.
          index = new Double(String.valueOf(paramList.get(i)).trim()).intValue();
          testList = (ArrayList) testList.get(index); //逐层取子列表
        }

        // The last argument picks the value instead of descending further. With the lists built in
        // main, "getValueFromArrayList(name,0,1,2)" goes name → subList → abnor and returns
        // abnor's third element.
        index = new Double(String.valueOf(paramList.get(size - 1)).trim()).intValue();

        return String.valueOf(testList.get(index));
      }

      else {
        throw new Exception("系统发现非法变元:" + varStr + ",拒绝解析!");
      }

    }
    else {
      throw new Exception("系统发现非法变元:" + varStr + ",拒绝解析!");
    }
  }

  public void reset() {
  }

  /**
   * Manual run that prints 5 from Double("5.0").intValue() and initialises the pool and DAO
   * managers. It then builds a nested test list under "name", translates an XML template with its
   * comments removed, and prints the result or the error.
   */
  public static void main(String[] args) {
    int dd = new Double("5.0").intValue();
    System.out.println(dd);

    //初始化系统资源
    PoolManager.getPoolManagerInstance(
        "E:\\MyJavaProject\\JdlsFoundation\\src\\cn\\com\\lanbemex\\foundation\\compiler\\PoolConfig.xml");
    DAOManager.getInstance(
        "E:\\MyJavaProject\\TemplateProject\\deploy\\JdlsApp\\config\\DAOConfig");

    HashMap testMap = new HashMap();

    ArrayList nameList = new ArrayList();
    ArrayList subList = new ArrayList();
    nameList.add(subList);
    subList.add(new ArrayList()); //0 正常
    ArrayList abnor = new ArrayList();
    subList.add(abnor); //1 不正常
    abnor.add("1"); //列号
    abnor.add("2"); //行号
    abnor.add("3:ihy love you"); //消息

    testMap.put("name", nameList);
    testMap.put("nsrsbh", "330621704497756");

    String xmlTxt = FileUtil.readFile(
        "E:\\MyJavaProject\\JdlsFoundation\\src\\cn\\com\\jdls\\foundation\\compiler\\translate.xml");
    xmlTxt = XmlUtil.deleteXmlComment(xmlTxt);

    String result = null;
    try {
      result = ParserUtil.translate(testMap, xmlTxt);
    }
    catch (Exception ex) {
      System.out.println(ex.getMessage());
      ex.printStackTrace();
    }
    System.out.println(result);
  }
}
