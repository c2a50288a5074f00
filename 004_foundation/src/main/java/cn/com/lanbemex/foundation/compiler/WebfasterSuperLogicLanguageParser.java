/*
 * Translates an XML logic script into Java source text and runs it through JavaSourceEval, with
 * the request/response object bound as "vo". translateSource runs addImports, declareVars and
 * parseBody in that order. Imports go to the evaluator, declarations fill the prologue and
 * epilogue buffers, and body translation rewrites transaction and dao elements into DAO calls. The
 * final source is the prologue, then the body inside try, then the epilogue inside finally, so
 * response values are written back to vo even when the body fails or returns early. parse builds
 * that source and evaluates it.
 */
package cn.com.lanbemex.foundation.compiler;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.dao.DAOEnv;
import cn.com.lanbemex.foundation.dao.DAOManager;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.pool.PoolManager;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 该类用于解析Webfaster高级逻辑语言而生
 *
 */
public class WebfasterSuperLogicLanguageParser {

  private static Log LOG;
  private JavaSourceEval evaluator;
  private String source;
  private BaseVO vo;
  /**
   * Text emitted before the try block: the dao and globalTransSucc declarations from the
   * constructor, then the request assignments and response defaults added by declareVars.
   */
  private StringBuffer prologue = new StringBuffer(); //语句前奏
  private String body; //主体程序代码
  /**
   * Emitted inside finally; copies each declared response variable into vo.
   */
  private StringBuffer epilogue = new StringBuffer(); //语句收尾
  private boolean debug;

  static Class jsEvalClass;

  static {
    // The logger is keyed on the JavaSourceEval class, which is loaded through classForName the
    // first time.
    LOG = LogFactory.getLog(jsEvalClass!= null ?
                            jsEvalClass:
                            (jsEvalClass = classForName("cn.com.lanbemex.foundation.compiler.JavaSourceEval")));

  }

  public WebfasterSuperLogicLanguageParser(BaseVO vo1, String source1) {
    vo = vo1;
    source = source1;
    evaluator = new JavaSourceEval();
    evaluator.addImport("org.apache.commons.logging.LogFactory");
    evaluator.addImport("org.apache.commons.logging.Log");
    evaluator.addImport("cn.com.lanbemex.foundation.log.LogMgr");
    evaluator.addImport("cn.com.lanbemex.foundation.logic.handlers.*");
    evaluator.addImport("cn.com.lanbemex.foundation.action.BaseVO");
    evaluator.addImport("cn.com.lanbemex.foundation.dao.*");
    // Binds the value object under the name "vo", which every generated request assignment and
    // setResponseObject call refers to.
    evaluator.set("vo", vo);
    //初始化IDAO
    prologue.append("IDAO dao = DAOFactory.getInstance().getDao();\r\n");

    //声明全局事务标志
    prologue.append("boolean globalTransSucc=true;\r\n");

  }

  /**
   * 添加自定义类/方法/属性等导入
   */
  private void addImports() {
    XmlNode[] nodeList = XmlUtil.getElementNodeList(this.source, "import");
    if (nodeList == null) {
      return;
    }

    for (int i = 0; i < nodeList.length; i++) {
      evaluator.addImport(nodeList[i].getAttribute("class"));
    }
  }

  /**
   * Wraps one transaction element. Its nested dao elements are translated with setErrorGlobalTrans
   * true, so a failed task sets globalTransSucc false before returning. The finally block then
   * passes that flag to endTransaction to commit or roll back the named database. If
   * beginTransaction throws, the script sets error and returns without running the body.
   */
  private String transactionToScript(XmlNode node) {
    String database = node.getAttribute("database");
    String body = node.getValueStr();
    body = replaceDaoNodes(body, true);

    StringBuffer buf = new StringBuffer();

    //创建事务
    buf.append("globalTransSucc=true;\r\n");
    buf.append("try { dao.beginTransaction(\"" + database + "\");}catch (Exception ex2) \r\n");
    buf.append(
        "{System.out.println(\"无法启动事务\");error = \"无法启动事务\"; return ;}\r\n");

    //开始事务保护
    buf.append("try {\r\n");
    //事务体
    buf.append(body);
    buf.append("  }\r\n");
    buf.append(" catch (Exception lhy_ex1) {\r\n");
    buf.append("   lhy_ex1.printStackTrace();\r\n");
    buf.append("   globalTransSucc=false;\r\n");
    buf.append("   error = lhy_ex1.getMessage();\r\n");
    buf.append("   return;\r\n");
    buf.append(" }finally{\r\n");

    buf.append("try {\r\n");
    //提交/回滚事务
    buf.append(" if(globalTransSucc){print(\"事务提交\");}else{print(\"事务回滚\");}\r\n");
    buf.append(
        "  dao.endTransaction(\"" + database + "\", globalTransSucc);\r\n");

    buf.append("}\r\n");
    buf.append("catch (Exception lhy_ex2) {\r\n");
    buf.append("  lhy_ex2.printStackTrace();\r\n");
    buf.append("   error = lhy_ex2.getMessage();\r\n");
    buf.append("   return;\r\n");
    buf.append("}\r\n");

    buf.append("}\r\n");

    return buf.toString();
  }

  /**
   * Emits the Java for one dao element. With result="r" and no param attribute, <sql param="a,b"
   * result="x"/><sql result="y"/> makes r_dpg add String.valueOf(a) and String.valueOf(b) at index
   * 0 and null at index 1. It then calls dao.<type>("task", r_dpg.getDAOParam()) and, on success,
   * assigns x and y from r's results 0 and 1. The method type comes from the task domain
   * registered under task-name.
   */
  private String daoToScript(XmlNode node, boolean setErrorGlobalTrans) {
    StringBuffer buf = new StringBuffer();
    String taskName = node.getAttribute("task-name");
    String param = node.getAttribute("param");

    String result = node.getAttribute("result");
    String onError = node.getAttribute("onError");
    String taskType = getTaskType(taskName);
    ArrayList sqlParams = new ArrayList();
    ArrayList sqlResults = new ArrayList();

    //检查是否有sql构件
    XmlNode[] sqls = XmlUtil.getElementNodeList(node.getValueStr(), "sql");
    if (sqls != null) {
      //解析参数和返回
      for (int i = 0; i < sqls.length; i++) {
        String tmpParam = sqls[i].getAttribute("param");
        String tmpResult = sqls[i].getAttribute("result");

        if (!StringUtil.isNullString(tmpParam)) {
          sqlParams.add(SysUtil.translateStringToArrayList(tmpParam, ","));
        }
        else {
          // A sql element with no param text contributes an empty list, which becomes a single
          // null parameter at its index below.
          sqlParams.add(new ArrayList());
        }

        sqlResults.add(tmpResult);
      }
    }

    String errorExp = "";
    if (setErrorGlobalTrans) {
      errorExp = "globalTransSucc=false;";
    }

    //生成代码
    buf.append("\r\n//开始执行dao[" + taskName + "]...\r\n");

    if (StringUtil.isNullString(param)) {

      buf.append("DAOParamGenerator " + result + "_dpg = new DAOParamGenerator();\r\n");

      ArrayList tmpParam;
      for (int i = 0; i < sqlParams.size(); i++) {
        tmpParam = (ArrayList) sqlParams.get(i);

        if (tmpParam.size() > 0) {
          for (int j = 0; j < tmpParam.size(); j++) {
            String t = ((String) tmpParam.get(j)).trim();

            //剔除空参数
            if (StringUtil.isNullString(t)) {
              // Blank entries, such as the gap in "a,,b", are skipped, so an index whose entries
              // are all blank gets no parameter at all.
              continue;
            }
            buf.append(result + "_dpg.addSqlParam(" + i + ",String.valueOf(" + t + "));\r\n");
          }
        }
        else {
          buf.append(result + "_dpg.addSqlParam(" + i + ",null);\r\n");
        }

      }

      buf.append(result + "=dao." + taskType + "(\"" + taskName + "\"," + result + "_dpg.getDAOParam());\r\n");
    }
    else {

      // A param attribute is passed as a ready-made expression and the sql elements' params are
      // ignored; their result names are still assigned below.
      buf.append(result + "=dao." + taskType + "(\"" + taskName + "\"," + param + ");\r\n");
    }

    //是否遇到异常
    if (StringUtil.isNullString(onError)) {
      //错误方式
      buf.append("if(!" + result + ".isSuccess()){error=" + result + ".getError();LogMgr.debug(this.getClass()," +
                 result + ".getError());" + errorExp + "return;}\r\n");
    }
    else {
      //业务自定义错误方式
      buf.append("if(!" + result + ".isSuccess()){error=\"" + onError + "\";LogMgr.debug(this.getClass()," +
                 result + ".getError());" + errorExp + "return;}\r\n");
    }

    //处理返回结果
    if (taskType.equalsIgnoreCase("select")) {
      //sql执行结果的查询
      for (int i = 0; i < sqlResults.size(); i++) {
        buf.append(sqlResults.get(i) + "=" + result + ".getSqlResultList(" + i + ");\r\n");
      }
    }
    else {
      //业务执行结果的查询
      for (int i = 0; i < sqlResults.size(); i++) {
        buf.append(sqlResults.get(i) + "=((Integer)" + result + ".getSqlResultValue(" + i + ")).intValue();\r\n");
      }
    }

    return buf.toString();
  }

  /**
   *
   * @param name String
   * @return Object
   * 取得变量的值
   */
  private Object getVarValue(String name) {
    // Reads a variable's current value from the evaluator by name.
    return evaluator.get(name);
  }

  /**
   * 是否debug模式
   * @return boolean
   */
  public boolean isDebug() {
    return debug;
  }

  /**
   * Manual run: enables debug, initialises pools and DAOs, sets three request values, parses a
   * script file, then prints the elapsed milliseconds and the response map.
   */
  public static void main(String[] args) {
    //初始化系统资源
    AppEnv.setDebug(true);
    PoolManager.getPoolManagerInstance(
        "E:\\数据分析应用平台\\01开发区\\02代码类\\01源代码\\数据分析应用平台\\daupweb\\WEB-INF\\config\\PoolConfig");
    DAOManager.getInstance(
        "E:\\数据分析应用平台\\01开发区\\02代码类\\01源代码\\数据分析应用平台\\daupweb\\WEB-INF\\config\\daoConfig");

    String path =
        "E:/MyJavaProject/JdlsFoundation/src/cn/com/lanbemex/foundation/compiler/script.xml";

    BaseVO vo = new BaseVO();
    vo.setRequestObject("ywfc_dm", "11");
    vo.setRequestObject("hy_dm", "01");
    vo.setRequestObject("hy_mc", "hymc");

    String script = FileUtil.readFile(path);
    long start = System.currentTimeMillis();
    WebfasterSuperLogicLanguageParser jp = new WebfasterSuperLogicLanguageParser(vo, script);
    try {
      jp.parse();
    } catch (SyntaxException ex1) {
      ex1.printStackTrace();;
    }
    long waste = (System.currentTimeMillis() - start);
    System.out.println("waste::"+waste);
    System.out.println(vo.getResponseDataMap());

  }

  /**
   * 分析执行该逻辑语言脚本
   * @throws SyntaxException
   */
  public void parse() throws SyntaxException {

    String script = translateSource();

    // debug is set from the body element's debug attribute during translateSource, so when a body
    // element exists it overrides any earlier setDebug call.
    if (isDebug()) {
      LogMgr.debug(this.getClass(), "\r\n\r\nbegin of WebfasterSuperLogicLanguage 脚本**************************************");
      LogMgr.debug(this.getClass(), script);
      System.out.println("end of WebfasterSuperLogicLanguage 脚本**************************\r\n\r\n");
    }
    evaluator.eval(script);
  }

  /**
   * 开启调试模式（此模式将打印操作提供的script以及其他信息）
   * @param debug boolean
   */
  public void setDebug(boolean debug) {
    this.debug = debug;
  }

  private String getTaskType(String param) {
    // The returned type is used as the name of the dao method the generated code calls, for
    // example "select".
    return DAOEnv.getInstance().getTaskDomain(param).getType();
  }

  /**
   * 将Xml脚本源码翻译为可执行的Java源代码
   * @return String
   */
  public String translateSource() {
    //添加自定义类导入
    addImports();

    //申明变量
    declareVars();

    //分析主体结构（翻译事务构件与数据层构件）
    parseBody();

    // The catch also stores the exception message under "error". The epilogue in finally runs
    // afterwards and writes error again from the error variable, which the catch has just set to
    // the same message.
    return prologue.toString() + "try{" + body + "} catch (Exception ex) {ex.printStackTrace();error=ex.getMessage();vo.setResponseObject(\"error\",ex.getMessage());}finally{" +
        epilogue.toString() + "}";
  }

  private String replaceDaoNodes(String source, boolean setErrorGlobalTrans) {
    String result = source;
    XmlNode[] daos = XmlUtil.getElementNodeList(source, "dao");

    if (daos == null) {
      return result;
    }

    for (int i = 0; i < daos.length; i++) {
      // Each dao element is replaced by its exact source text, so the script around it is kept
      // unchanged.
      result = StringUtil.replaceStr(result, daos[i].getNodeStr(), daoToScript(daos[i], setErrorGlobalTrans));
    }
    return result;
  }

  /**
   * 声明变量（在同一块代码/可声明区域，只能解析一次declare结构）
   */
  private void declareVars() {
    // Only the first declare element is read, and within it only the first request and the first
    // response element.
    XmlNode declareNode = XmlUtil.getFirstElementNode(source, "declare");
    ArrayList varList = new ArrayList();
    if (declareNode == null) {
      return;
    }

    //先分析入域，然后再分析出域
    //入域变量
    XmlNode requestNode = XmlUtil.getFirstElementNode(declareNode.getValueStr(), "request");

    if (requestNode != null) {
      XmlNode[] nodeList = XmlUtil.getElementNodeList(requestNode.getValueStr(), "param");
      if (nodeList != null) {
        for (int i = 0; i < nodeList.length; i++) {
          String var = nodeList[i].getAttribute("name");

          //添加到预处理语句中
          String alias = nodeList[i].getAttribute("alias");
          if (StringUtil.isNullString(alias)) {
            varList.add(var);
            // Without an alias, <param name="hy_dm"/> emits hy_dm=vo.getRequestParameter("hy_dm");
            // with alias="code" it emits code=vo.getRequestParameter("hy_dm") instead.
            prologue.append(var + "=vo.getRequestParameter(\"" + var + "\");\r\n");
          }
          else {
            //若存在alias，则以alias别名替换name
            varList.add(alias);
            prologue.append(alias + "=vo.getRequestParameter(\"" + var + "\");\r\n");
          }


        }
      }
    }

    //声明返回变量
    boolean hashError = false;

    XmlNode responseNode = XmlUtil.getFirstElementNode(declareNode.getValueStr(), "response");
    if (responseNode != null) {
      XmlNode[] nodeList = XmlUtil.getElementNodeList(responseNode.getValueStr(), "param");

      if (nodeList != null) {
        for (int i = 0; i < nodeList.length; i++) {
          String var = nodeList[i].getAttribute("name");
          // Response names already filled from the request keep that value, and all others start
          // as null. When an alias was used, the check compares against the alias.
          if (!varList.contains(var)) {
            //若该返回变元不存在，则采用默认的null值初始化
            prologue.append(var + "=null;\r\n");
          }

          epilogue.append("vo.setResponseObject(\"" + var + "\"," + var + ");\r\n");
          if ("error".equals(var)) {
            hashError = true;
          }

        }
      }
    }

    // When no response parameter is named error, the script declares its own String error starting
    // at "0". The generated dao, transaction and catch code assign it, and the epilogue returns it
    // under "error".
    if (!hashError) {
      prologue.append("String error=\"0\";\r\n");

      epilogue.append("vo.setResponseObject(\"error\",error);\r\n");
    }

  }

  /**
   * 分析处理body结构
   */
  private void parseBody() {
    XmlNode rootBody = XmlUtil.getFirstElementNode(source, "body");
    if (rootBody == null) {
      return;
    }
    //设置是否调试
    this.setDebug(SysUtil.getBoolean(rootBody.getAttribute("debug")));

    this.body = rootBody.getValueStr();

    //解析翻译事务构件
    body = replaceTransactions(body);

    //解析翻译数据层构件
    body = replaceDaoNodes(body, false);

  }

  /**
   * 解析<transaction>构件（事物译器）
   * @param source String
   * @return String
   */
  private String replaceTransactions(String source) {
    String result = source;
    XmlNode[] tranxs = XmlUtil.getElementNodeList(source, "transaction");

    if (tranxs == null) {
      return result;
    }

    for (int i = 0; i < tranxs.length; i++) {
      result = StringUtil.replaceStr(result, tranxs[i].getNodeStr(), transactionToScript(tranxs[i]));
    }

    return result;
  }

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException ex) {
      // A missing class surfaces as NoClassDefFoundError during static initialisation.
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

}
