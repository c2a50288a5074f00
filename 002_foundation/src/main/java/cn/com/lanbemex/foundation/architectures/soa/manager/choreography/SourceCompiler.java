/*
 * Generates the Java source of a composite service class from the service's choreography
 * configuration, then writes it to a .java file. The constructor looks up the service description
 * and choreography from the SoaServiceManager singleton and derives the class and package names
 * from the service id. generateJavaSource appends text to the sb buffer in a fixed order: the
 * header, the doService entry method, one method per choreography node, the collected value-script
 * helper methods, and the closing brace. transValueScript rewrites [..] variable references into
 * context lookups. While it does so it may add helper methods to the second buffer,
 * valueScriptFunction, so that buffer is only spliced in after every node method has been
 * generated.
 */
package cn.com.lanbemex.foundation.architectures.soa.manager.choreography;

import cn.com.lanbemex.foundation.architectures.soa.manager.SoaServiceManager;
import cn.com.lanbemex.foundation.architectures.soa.manager.config.ChoreographyNode;
import cn.com.lanbemex.foundation.architectures.soa.manager.config.ChoreographyParam;
import cn.com.lanbemex.foundation.architectures.soa.manager.config.ChoreographyTransition;
import cn.com.lanbemex.foundation.architectures.soa.manager.config.ServiceChoreography;
import cn.com.lanbemex.foundation.architectures.soa.manager.config.ServiceDescription;
import cn.com.lanbemex.foundation.compiler.ParserUtil;
import cn.com.lanbemex.foundation.startup.AppMgr;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.util.ArrayList;

/**
 * Both buffers keep their content between calls, so each instance should run generateJavaSource
 * only once; a second run would append a second copy of the class.
 */
public class SourceCompiler {

  private String serviceId;   //服务ID
  private ServiceDescription serviceDescription;
  private ServiceChoreography serviceChoreography;


  /**
   * sb receives the generated class text in output order, while valueScriptFunction collects the
   * helper methods created for scripts that contain "return ".
   */
  private StringBuffer sb = new StringBuffer(); //java代码
  private StringBuffer valueScriptFunction = new StringBuffer(); //值脚本方法
  private String className; //生成的类名
  private String packageName; //生成的包名
  private String rootPath; //生成的根路径

  /**
   * Example: for the id "a.b.orderService", the class name becomes "OrderService" and the package
   * becomes "a.b".
   */
  public SourceCompiler(String serviceId, String rootPath) {
    this.rootPath = rootPath;
    this.serviceId = serviceId;
    this.serviceDescription = SoaServiceManager.getInstance().
        getServiceDescription(this.serviceId);
    this.serviceChoreography = SoaServiceManager.getInstance().
        getServiceChoreography(this.serviceId);
    this.className = getClassName(this.serviceId);
    this.packageName = this.getPackageName(this.serviceId);
  }

  /**
   * 根据服务ID,得到生成器默认的class类名
   * @param serviceId String
   * @return String
   */
  public static String getClassName(String serviceId) {
    // Only a dot after index 0 counts, so an id such as ".x" keeps its leading dot and is used
    // whole.
    int j = serviceId.lastIndexOf(".");
    String t = serviceId;
    if (j > 0) {
      t = t.substring(j + 1);
    }

    // Only the first character is upper-cased; an id ending in "." leaves an empty segment, and
    // substring(0, 1) then throws.
    return t.substring(0, 1).toUpperCase() + t.substring(1);
  }

  /**
   * 根据服务ID,得到生成器默认的class所在的包名
   */
  public static String getPackageName(String serviceId) {
    // The package is everything before the last dot, lower-cased, so "A.B.Svc" gives "a.b"; an id
    // with no dot after index 0 falls back to the fixed default package.
    int j = serviceId.lastIndexOf(".");
    String t = serviceId;
    if (j > 0) {
      return serviceId.substring(0, j).toLowerCase();
    }
    else {
      return "cn.com.dalderix.choreography"; //默认定义到CHOREOGRAPHY包里.
    }
  }

  //把[...]变量表达式翻译为取值代码
  private String transVar(String varStr) {
    // The first and last characters are taken to be the brackets. The "appenv." prefix check
    // ignores case, and the key is whatever follows the first dot: "[AppEnv.dbUrl]" reads
    // parameter "dbUrl" through AppEnv, with nvl applied. Any other name, such as "n1.in.x",
    // becomes a getGlobalParam call scoped to this service id.
    String s = varStr.substring("[".length(), varStr.length() - "]".length());
    if (s.toLowerCase().startsWith("appenv.")) {
      String key = s.substring(s.indexOf(".") + 1);
      return "StringUtil.nvl(AppEnv.getParameter(\"" + key + "\"))";
    }

    return "serviceContext.getGlobalParam(" + "\"" + serviceId + "\"" +
        ",\"" + s + "\"" + ")";
  } //end private String transVar(String varStr) {

  /**
   * 翻译值脚本部分片断,主要是 [NODEID.IN.VAR]表达式
   * @param script String
   * @return String
   */
  private String transValueScript(String script) {
    String srcScript = script;
    // Each bracketed reference is replaced by its lookup expression. For example, "[n1.out.count]
    // > 0" becomes "serviceContext.getGlobalParam(\"<serviceId>\",\"n1.out.count\") > 0".
    ArrayList varList = ParserUtil.getSubStringList(script,"[","]");
    if (varList!=null && varList.size()>0) {
      for (int i=0; i<varList.size(); i++) {
        String varStr = (String)varList.get(i);
        String tmpValue = transVar(varStr);
        srcScript = StringUtil.replaceStr(srcScript,varStr,tmpValue);
      }
    }

    // The test runs on the untranslated script. A script containing "return " is a block of
    // statements rather than an expression, so it becomes the body of a generated no-argument
    // method returning Object, and the caller gets the call expression in place of the script.
    if (script.indexOf("return ")>=0) { //有些value存在 return的get方法,那么必须转到方法里面进行
      String methodName = "getValue_" + SysUtil.getRandomStr(5);
      valueScriptFunction.append("   public Object " + methodName+ "(){\r\n" +
                                 srcScript + "\r\n}\r\n\r\n");

      return methodName + "()";
    }
    else {
      return srcScript;
    }
  }

  /**
   * The wildcard imports are what let translated scripts and the generated code use StringUtil,
   * SysUtil, HashMap, ServiceContext and similar names unqualified. The serviceVO and
   * serviceContext fields are left empty until the generated doService sets them.
   */
  private void generateHead() {
    sb.append("package " + packageName + ";\r\n\r\n");
    sb.append("import java.lang.*;\r\n");
    sb.append("import java.util.*;\r\n");
    sb.append("import cn.com.lanbemex.foundation.util.*;\r\n");
    sb.append("import org.apache.commons.logging.LogFactory;\r\n");
    sb.append("import org.apache.commons.logging.Log;\r\n");
    sb.append("import cn.com.lanbemex.foundation.log.LogMgr;\r\n");
    sb.append("import cn.com.lanbemex.foundation.logic.handlers.*;\r\n");
    sb.append("import cn.com.lanbemex.foundation.action.BaseVO;\r\n");
    sb.append("import cn.com.lanbemex.foundation.dao.*;\r\n");
    sb.append("import cn.com.lanbemex.foundation.architectures.soa.*;\r\n");
    sb.append("import cn.com.lanbemex.foundation.architectures.soa.agent.*;\r\n");
    sb.append("import cn.com.lanbemex.foundation.architectures.soa.agent.service.*;\r\n");
    sb.append("import cn.com.lanbemex.foundation.architectures.soa.manager.*;\r\n");
    sb.append("import cn.com.lanbemex.foundation.architectures.soa.manager.choreography.*;\r\n");
    sb.append("import cn.com.lanbemex.foundation.architectures.soa.manager.config.*;\r\n");
    sb.append("\r\n");
    sb.append("  public class " + className + "  extends BaseService {\r\n\r\n");

    sb.append("  private BaseServiceVO serviceVO;\r\n");
    sb.append("  private ServiceContext serviceContext;\r\n");


    sb.append("  public " + className + "() {\r\n");

    sb.append("  }\r\n\r\n");

  }

  /**
   * This closes the class brace opened in generateHead, so it has to be the last thing appended.
   */
  private void generateTail() {
    sb.append("  }\r\n"); //类结束
  }

  private String transNodeIdToMethodName(String nodeId) {
    // Dots become underscores and the first letter is lower-cased; for example, "Check.A" gives
    // the method name "check_A".
    String t = StringUtil.replaceStr(nodeId, ".", "_");
    return t.substring(0, 1).toLowerCase() + t.substring(1);
  }



  /**
   * Each non-error outgoing transition becomes an if block. The block evaluates the condition;
   * when it holds, the block runs the before script, passes the mapped parameters, calls the
   * target service, and stores its response. It then throws on an error, calls the target node's
   * method, and returns. Because every block returns, the first transition whose condition holds
   * is the only one taken.
   */
  private void generateChoreographyNode(ChoreographyNode node) {
    // No method is generated for "end"; transitions into it emit only a return, so no call to an
    // end method is ever produced.
    if (node.getId().equals("end")) {
      return; //不要处理end节点
    }

    String nodeId = node.getId();
    String methodName = transNodeIdToMethodName(node.getId());
    sb.append("    public void " + methodName + "()throws Exception{\r\n\r\n");

    //生成表达式比较
    sb.append("    boolean b = false;\r\n");

    ArrayList transitions = serviceChoreography.getNextTransitions(nodeId);

    if (transitions!=null && transitions.size()>0) {

      for (int i = 0; i < transitions.size(); i++) {
        ChoreographyTransition tempTransition = (ChoreographyTransition)
            transitions.get(i);
        // Error transitions produce no branch in this method.
        if (tempTransition.isOnErrorTransition()) {
          continue;
        }

        // The condition's value is turned into text with String.valueOf and then read by
        // SysUtil.getBoolean.
        sb.append("      b = SysUtil.getBoolean(String.valueOf(" +
                  transValueScript(tempTransition.getConditionScript()) + "));");
        sb.append("      if (b) { //符合迁移条件,那么\r\n");

        if (!tempTransition.getToNode().equals("end")) {

          if (! StringUtil.isNullString(tempTransition.getBeforeScript())) {
            sb.append("       " + transValueScript(tempTransition.getBeforeScript()));
          }


          // Only parameters with a non-empty value script are put in the map. Each of them is also
          // stored as the global "<toNode>.in.<paramId>", where later [..] references can read it.
          sb.append("       HashMap map = new HashMap();\r\n");
          sb.append("      Object value =null;\r\n");
          ArrayList paramList = tempTransition.getParamMappings();
          if (paramList!=null && paramList.size()>0) {
            for (int j=0; j<paramList.size(); j++) {
              ChoreographyParam param = (ChoreographyParam)paramList.get(j);
              if (! StringUtil.isNullString(param.getValueScript())) {
                sb.append("      value = " +transValueScript(param.getValueScript()) + ";\r\n");
                sb.append("     serviceContext.setGlobalParam(serviceVO.getServiceId(),\r\n");
                sb.append("    \"" + tempTransition.getToNode() + ".in" + "."
                          + param.getId() + "\",value);\r\n");
                sb.append("     map.put(\"" + param.getId() +"\", value);\r\n");
              }
            }
          } //end if (paramList!=null && paramList.size()>0) {


          // The elapsed milliseconds of the target service call are logged and also saved as text
          // under one of the target node's ".out." keys.
          sb.append("     long start = System.currentTimeMillis();\r\n");
          sb.append("     HashMap responseDataMap = SoaServiceManager.getInstance().doService(" +
                    "\"" + tempTransition.getToChoreographyNode().getServiceId() + "\"" +
                    ", map, serviceContext);\r\n");
          sb.append("     long wasteTime = System.currentTimeMillis()-start;\r\n");
          sb.append("     debug(\"    本次迁移耗费时间：\"+(wasteTime)+\"毫秒！\");\r\n");
          sb.append("     serviceContext.setGlobalParam(serviceVO.getServiceId(), \"" +
                    tempTransition.getToChoreographyNode().getId() + ".out." +
                    "耗费时间\",wasteTime+\"\");\r\n");
          sb.append("     //保存RESPONSE到CONTEXT\r\n");
          // Every response key is copied to "<toNode>.out.<key>". The "error" entry is skipped
          // when BaseServiceVO.isSuccess accepts it, so only real errors are stored.
          sb.append("     for (Iterator t = responseDataMap.keySet().iterator(); t.hasNext(); ) {\r\n");
          sb.append("       String tmp = (String) t.next();\r\n");
          sb.append("       if (\"error\".equals(tmp)) {\r\n");
          sb.append("         String errorMsg = (String) responseDataMap.get(\"error\");\r\n");
          sb.append("         if(BaseServiceVO.isSuccess(errorMsg)) {\r\n");
          sb.append("           continue;\r\n");
          sb.append("          }\r\n");
          sb.append("       }\r\n");
          sb.append("       String key = \"" + tempTransition.getToNode() + ".out.\" + tmp;\r\n");
          sb.append("        serviceContext.setGlobalParam(serviceVO.getServiceId(), key," +
                    "responseDataMap.get(tmp));\r\n");
          sb.append("      }\r\n");

          sb.append("       String error = (String) responseDataMap.get(\"error\");\r\n");

          // The exception is thrown whenever isSuccess returns false for the response's error
          // value, and it carries the target node id.
          sb.append("      if (!BaseServiceVO.isSuccess(error)) { //说明执行成功\r\n");

          sb.append("      throw new ServiceChoreographyException(" +
                    "ServiceChoreographyException.CONST_ERROR_CODE_HANDLE_ERROR, error, \"" +
                    tempTransition.getToChoreographyNode().getId() + "\");\r\n");
          sb.append("      }\r\n");
          // Following the path is a chain of nested method calls, so control comes back here only
          // after the whole downstream path has run.
          sb.append("        " + transNodeIdToMethodName(tempTransition.getToChoreographyNode().
                                                        getId()) + "();\r\n");
          sb.append("      debug(\"    正在处理服务[" + serviceId + "]的迁移[源构件:" + nodeId +
                    "  ====>  目标构件:" +
                    tempTransition.getToChoreographyNode().getId() + "]...\");\r\n");
        }

        // This return is emitted in every branch, including those that lead to "end", so later
        // transitions are not evaluated once one matches.
        sb.append("        return;\r\n");
        sb.append("      }\r\n");

      }
    }

    // This code is reached only when no branch returned, which means every condition was false or
    // no branch was generated at all.
    sb.append("      if (! b) { //没有一个条件满足\r\n");
    sb.append("        throw new ServiceChoreographyException(ServiceChoreographyException.CONST_ERROR_CODE_NO_CONDITION_MATCH,\r\n");
    sb.append(
        "         \"从服务构件结点[" + nodeId + "]开始,没有任何满足条件的路径可以执行!\");\r\n");
    sb.append( "        }\r\n"); //没有条件的else结束
    sb.append("\r\n    }\r\n\r\n"); //方法整个结束
  }

  /**
   * The generated doService stores the value object and its context and merges the request map
   * into the service's global parameters. It then initialises every choreography global parameter
   * from its translated script and calls start. If an exception escapes, its text is put into the
   * error message and it is logged.
   */
  private void generateMainMethod() {


    sb.append("  public void doService(BaseServiceVO serviceVO) {\r\n");

    sb.append("    try {\r\n");

    sb.append(
        "      this.serviceVO=serviceVO;\r\n");
    sb.append(
        "      this.serviceContext= serviceVO.getServiceContext();\r\n");
    sb.append(
        "      this.serviceContext= serviceVO.getServiceContext();\r\n");

    sb.append(
        "      if (serviceVO.getRequestDataMap() != null) {\r\n");
    sb.append(
        "        serviceContext.getGlobalParamMap(serviceVO.getServiceId()).putAll(serviceVO.getRequestDataMap());\r\n");
    sb.append("      }\r\n"); //if

    //将编排的全局变量初始化
    ArrayList al = serviceChoreography.getGlobalParamList();
    // Global parameters are set in list order, so a later parameter's script can read an earlier
    // one through [..].
    for (int i=0; i<al.size(); i++) {
      ChoreographyParam param = (ChoreographyParam)al.get(i);
      sb.append("    serviceContext.setGlobalParam(serviceVO.getServiceId()," +
                "\"" + param.getId() + "\"," +
                transValueScript(param.getValueScript()) +
                ");\r\n");
    } //end for



    sb.append("      start(serviceVO);\r\n");

    sb.append("      //当各个子服务构件都执行成功后,转换输出参数\r\n");
    // A success status with an empty transition track is still turned into an error, because no
    // node ran.
    sb.append("      if (serviceVO.isSuccess()) {\r\n");
    sb.append(
        "        if (serviceVO.getServiceContext().isEmptyTransitionTrack()) {\r\n");
    sb.append("          serviceVO.setError(\"没有执行任何迁移!\");\r\n");
    sb.append(
        "          debug(\"组合服务[\" + serviceVO.getServiceId() + \"]执行失败,错误为:没有执行任何迁移!\");\r\n");
    sb.append("        }\r\n");
    sb.append("        else {\r\n");
    // Each declared output parameter is copied from the global parameter of the same id, and a
    // non-empty global "error" is reported in the response.
    sb.append(
        "          ArrayList _al = serviceVO.getServiceDescription().getOutputParamList();\r\n");
    sb.append("          for (int i = 0; i < _al.size(); i++) {\r\n");
    sb.append("            ServiceParam sp = (ServiceParam) _al.get(i);\r\n");
    sb.append(
        "            serviceVO.setResponseObject(sp.getId(),\r\n");
    sb.append(
        "                                        serviceContext.\r\n");
    sb.append("                                        getGlobalParam(serviceVO.\r\n");
    sb.append("                getServiceId(), sp.getId()));\r\n");
    sb.append("          }\r\n");
    sb.append(
        "          String tmpError = (String) serviceContext.getGlobalParam(serviceVO.\r\n");
    sb.append("              getServiceId(), \"error\");\r\n");
    sb.append("          if (StringUtil.isNullString(tmpError)) {\r\n");
    sb.append(
        "            debug(\"恭喜!恭喜!组合服务[\" + serviceVO.getServiceId() + \"]执行成功!\");\r\n");
    sb.append("          }\r\n");
    sb.append("          else {\r\n");
    sb.append("            serviceVO.setResponseObject(\"error\", tmpError);\r\n");
    sb.append(
        "            debug(\"组合服务[\" + serviceVO.getServiceId() + \"]执行失败,错误为:\" +serviceVO.getError());\r\n");
    sb.append("          }\r\n");
    sb.append("        }\r\n");
    sb.append("      }\r\n");
    sb.append("      else {\r\n");
    sb.append(
        "        debug(\"组合服务[\" + serviceVO.getServiceId() + \"]执行失败,错误为:\"+serviceVO.getError());\r\n");

    sb.append("      }\r\n"); //if

    sb.append("      }\r\n"); //try
    sb.append("    catch (Exception e) {\r\n");
    sb.append(
        "      serviceVO.setError(\"未知错误：\" + e);\r\n");
    sb.append("      log.error(e);\r\n");
    sb.append("      e.printStackTrace();\r\n");
    sb.append("    }\r\n"); //catch
    sb.append("    return;\r\n");
    sb.append("  }\r\n\r\n");



  } //end generateMainMethod()

  private String getSrcFilePath() {
    // For example, root "src" and package "a.b" give the directory "src/a/b/", which is then
    // normalised by FileUtil.formatFilePath.
    String path = FileUtil.formatFilePath(rootPath + "/" +
                                          StringUtil.replaceStr(packageName, ".", "/") +
                                          "/");
    return path;
  }

  public void generateJavaSource() {
    // The order matters: node generation is what fills valueScriptFunction, so the helper methods
    // can only be appended after the node loop and before the tail.
    generateHead();
    generateMainMethod();

    ArrayList al = serviceChoreography.getServiceNodesList();

    for (int i = 0; i < al.size(); i++) {
      generateChoreographyNode( (ChoreographyNode) al.get(i));
    } //end for

    sb.append(valueScriptFunction); //值脚本方法

    generateTail();

    String path = getSrcFilePath();

    // The file name is the derived class name, which matches the public class declared in
    // generateHead.
    FileUtil.writeFile(path + className + ".java", sb.toString());
  }


  /**
   * Initialises the application configuration, then generates the source for one fixed service id
   * into a source root and prints "ok".
   */
  public static void main(String[] args) {
    AppMgr.initialization("E:/MyJavaProject/JdlsFoundation/deploy/JdlsSoaContainer/JdlsSoaApp/WEB-INF/config");
    SourceCompiler sourcecompiler = new SourceCompiler("jdls.soa.test.NspgService",
        "E:\\MyJavaProject\\JdlsFoundation\\src");
    sourcecompiler.generateJavaSource();
    System.out.println("ok");
  }

}
