/*
 * Translates an XML logic script into Java-like source text and runs it through a JavaSourceEval,
 * with the request value object bound as "vo". translateSource builds three pieces: a head of
 * declarations (the dao handle, the transaction flag, request parameters read from vo, response
 * variables), a body in which each transaction and dao element is replaced in place by generated
 * code, and a tail that copies response variables back into vo. The body is wrapped in
 * try/finally, so the tail still runs after an exception or after a failed dao call returns early.
 * parse then evaluates the joined source, logging it first when the body's debug attribute is
 * true.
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

public class WebfasterSuperLogicLanguageParser
{
  private static Log log = LogFactory.getLog(JavaSourceEval.class);
  private JavaSourceEval eval;
  private String script;
  private BaseVO vo;
  /**
   * Statements placed before the body; the constructor seeds it and translateDeclare appends to
   * it.
   */
  private StringBuffer headSource = new StringBuffer();
  private String bodySource;
  /**
   * Statements placed in the outer finally block, one vo.setResponseObject call per response
   * variable.
   */
  private StringBuffer tailSource = new StringBuffer();

  private boolean debug;

  public WebfasterSuperLogicLanguageParser(BaseVO vo, String script)
  {
    this.vo = vo;
    this.script = script;

    this.eval = new JavaSourceEval();

    this.eval.addImport("org.apache.commons.logging.LogFactory");
    this.eval.addImport("org.apache.commons.logging.Log");
    this.eval.addImport("cn.com.lanbemex.foundation.log.LogMgr");
    this.eval.addImport("cn.com.lanbemex.foundation.logic.handlers.*");
    this.eval.addImport("cn.com.lanbemex.foundation.action.BaseVO");
    this.eval.addImport("cn.com.lanbemex.foundation.dao.*");

    // Binds the value object so that generated statements can refer to it by the name vo.
    this.eval.set("vo", vo);

    // Every generated dao call goes through this dao variable, and generated transaction code
    // reads and writes globalTransSucc.
    this.headSource.append("IDAO dao = DAOFactory.getInstance().getDao();\r\n");
    this.headSource.append("boolean globalTransSucc=true;\r\n");
  }

  private Object get(String name) {
    return this.eval.get(name);
  }

  /**
   * Adds the class attribute of each import element to the evaluator's imports; a script without
   * import elements adds nothing.
   */
  private void translateImport() {
    XmlNode[] nodes = XmlUtil.getElementNodeList(this.script, "import");
    if (nodes != null) {
      for (int i = 0; i < nodes.length; i++)
      {
        this.eval.addImport(nodes[i].getAttribute("class"));
      }
    }
  }

  private void translateDeclare()
  {
    XmlNode node = XmlUtil.getFirstElementNode(this.script, "declare");

    ArrayList reqNameList = new ArrayList();

    // Without a declare element nothing is added to head or tail, including the error variable.
    if (node != null) {
      XmlNode requestNode = XmlUtil.getFirstElementNode(node.getValueStr(), "request");
      if (requestNode != null) {
        XmlNode[] nodes = XmlUtil.getElementNodeList(requestNode.getValueStr(), "param");
        if (nodes != null) {
          for (int i = 0; i < nodes.length; i++)
          {
            String name = nodes[i].getAttribute("name");
            String alias = nodes[i].getAttribute("alias");

            // With no alias, the request name is also the variable name; with one, name="hy_dm"
            // alias="code" yields code=vo.getRequestParameter("hy_dm").
            if (StringUtil.isNullString(alias))
            {
              reqNameList.add(name);
              this.headSource.append(name + "=vo.getRequestParameter(\"" + name + "\");\r\n");
            }
            else {
              reqNameList.add(alias);
              this.headSource.append(alias + "=vo.getRequestParameter(\"" + name + "\");\r\n");
            }
          }
        }

      }

      boolean includeError = false;
      XmlNode responseNode = XmlUtil.getFirstElementNode(node.getValueStr(), "response");
      if (responseNode != null) {
        XmlNode[] nodes = XmlUtil.getElementNodeList(responseNode.getValueStr(), "param");
        if (nodes != null) {
          for (int i = 0; i < nodes.length; i++)
          {
            String name = nodes[i].getAttribute("name");

            // A name already assigned from the request is not reset to null, so a parameter listed
            // in both keeps its request value and is still sent back.
            if (!reqNameList.contains(name))
              this.headSource.append(name + "=null;\r\n");
            this.tailSource.append("vo.setResponseObject(\"" + name + "\"," + name + ");\r\n");

            if ("error".equals(name)) {
              includeError = true;
            }
          }
        }
      }

      // Always expose an "error" response value, declaring it if the script did not
      if (!includeError) {
        this.headSource.append("String error=\"0\";\r\n");
        this.tailSource.append("vo.setResponseObject(\"error\",error);\r\n");
      }
    }
  }

  private String getDaoTaskType(String taskName) {
    return DAOEnv.getInstance().getTaskDomain(taskName).getType();
  }

  // Generates the Java source that runs one <dao> element's task
  private String translateDao(XmlNode daoNode, boolean inTransaction)
  {
    StringBuffer sb = new StringBuffer();

    String taskName = daoNode.getAttribute("task-name");
    String param = daoNode.getAttribute("param");
    String result = daoNode.getAttribute("result");
    String onError = daoNode.getAttribute("onError");
    String method = getDaoTaskType(taskName);

    ArrayList sqlParamNameList = new ArrayList();
    ArrayList sqlResultNameList = new ArrayList();

    XmlNode[] sqlNodes = XmlUtil.getElementNodeList(daoNode.getValueStr(), "sql");
    if (sqlNodes != null) {
      for (int i = 0; i < sqlNodes.length; i++)
      {
        String sqlParam = sqlNodes[i].getAttribute("param");
        String sqlResult = sqlNodes[i].getAttribute("result");

        // Each sql element keeps its own slot, so indexes match its position; a sql element
        // without param gets an empty list, which later emits addSqlParam(i,null).
        if (!StringUtil.isNullString(sqlParam))
          sqlParamNameList.add(SysUtil.translateStringToArrayList(sqlParam, ","));
        else
          sqlParamNameList.add(new ArrayList());
        sqlResultNameList.add(sqlResult);
      }

    }

    String trans = "";

    // Inside a transaction a failed dao call also clears globalTransSucc before returning, so the
    // enclosing finally rolls back.
    if (inTransaction) {
      trans = "globalTransSucc=false;";
    }

    sb.append("\r\n//开始执行dao[" + taskName + "]...\r\n");
    // Example with result="r", task-name="t", a first sql param "a, b" and a second sql with no
    // param: r_dpg.addSqlParam(0,String.valueOf(a)), addSqlParam(0,String.valueOf(b)),
    // addSqlParam(1,null), then r=dao.<type>("t",r_dpg.getDAOParam()). A given param attribute is
    // passed through unchanged instead.
    if (StringUtil.isNullString(param)) {
      sb.append("DAOParamGenerator " + result + "_dpg = new DAOParamGenerator();\r\n");

      for (int i = 0; i < sqlParamNameList.size(); i++) {
        ArrayList al = (ArrayList)sqlParamNameList.get(i);
        if (al.size() > 0)
        {
          for (int j = 0; j < al.size(); j++) {
            String temp = ((String)al.get(j)).trim();
            // Blank names after trimming are skipped, so a list of only blanks adds nothing for
            // that index.
            if (!StringUtil.isNullString(temp))
              sb.append(result + "_dpg.addSqlParam(" + i + ",String.valueOf(" + temp + "));\r\n");
          }
        }
        else {
          sb.append(result + "_dpg.addSqlParam(" + i + ",null);\r\n");
        }
      }
      sb.append(result + "=dao." + method + "(\"" + taskName + "\"," + result + "_dpg.getDAOParam());\r\n");
    }
    else {
      sb.append(result + "=dao." + method + "(\"" + taskName + "\"," + param + ");\r\n");
    }

    // Without onError the dao's own error text becomes error; with it, the fixed onError text is
    // used, while the dao's error is still logged.
    if (StringUtil.isNullString(onError)) {
      sb.append("if(!" + result + ".isSuccess()){error=" + result + ".getError();LogMgr.debug(this.getClass()," + result + ".getError());" + trans + "return;}\r\n");
    }
    else {
      sb.append("if(!" + result + ".isSuccess()){error=\"" + onError + "\";LogMgr.debug(this.getClass()," + result + ".getError());" + trans + "return;}\r\n");
    }

    // For a select task each sql's result variable gets that statement's result list; for other
    // task types it gets the statement's result value unboxed as an int.
    if (method.equalsIgnoreCase("select"))
    {
      for (int i = 0; i < sqlResultNameList.size(); i++) {
        sb.append(sqlResultNameList.get(i) + "=" + result + ".getSqlResultList(" + i + ");\r\n");
      }
    } else {
      for (int i = 0; i < sqlResultNameList.size(); i++) {
        sb.append(sqlResultNameList.get(i) + "=((Integer)" + result + ".getSqlResultValue(" + i + ")).intValue();\r\n");
      }

    }

    return sb.toString();
  }

  /**
   * Replaces the literal text of each dao element with its generated code, searching in the text
   * already rewritten by earlier replacements.
   */
  private String translateAllDaoNode(String body, boolean inTransaction)
  {
    String transBody = body;

    XmlNode[] nodes = XmlUtil.getElementNodeList(body, "dao");
    if (nodes != null) {
      for (int i = 0; i < nodes.length; i++)
      {
        transBody = StringUtil.replaceStr(transBody, nodes[i].getNodeStr(), translateDao(nodes[i], inTransaction));
      }

    }

    return transBody;
  }

  // Wraps the translated body of a <transaction> element in begin/end transaction calls
  private String translateTransaction(XmlNode transNode)
  {
    String dbname = transNode.getAttribute("database");

    String body = translateAllDaoNode(transNode.getValueStr(), true);

    StringBuffer sb = new StringBuffer();
    sb.append("globalTransSucc=true;\r\n");
    // If the transaction cannot begin, error is set and the script returns before the body runs.
    sb.append("try { dao.beginTransaction(\"" + dbname + "\");}catch (Exception ex2) \r\n");
    sb.append("{System.out.println(\"无法启动事务\");error = \"无法启动事务\"; return ;}\r\n");

    sb.append("try {\r\n");

    // The body's dao calls were generated with inTransaction true, so any failure leaves
    // globalTransSucc false for the finally block.
    sb.append(body);

    sb.append("  }\r\n");
    sb.append(" catch (Exception lhy_ex1) {\r\n");
    sb.append("   lhy_ex1.printStackTrace();\r\n");
    sb.append("   globalTransSucc=false;\r\n");
    sb.append("   error = lhy_ex1.getMessage();\r\n");
    sb.append("   return;\r\n");
    sb.append(" }finally{\r\n");
    // Commit or rollback is decided by globalTransSucc; an exception in the body clears it before
    // returning, so the work is rolled back.
    sb.append("try {\r\n");
    sb.append(" if(globalTransSucc){print(\"事务提交\");}else{print(\"事务回滚\");}\r\n");
    sb.append("  dao.endTransaction(\"" + dbname + "\", globalTransSucc);\r\n");
    sb.append("}\r\n");
    sb.append("catch (Exception lhy_ex2) {\r\n");
    sb.append("  lhy_ex2.printStackTrace();\r\n");
    sb.append("   error = lhy_ex2.getMessage();\r\n");
    sb.append("   return;\r\n");
    sb.append("}\r\n");
    sb.append("}\r\n");

    return sb.toString();
  }

  /**
   * Replaces the literal text of each transaction element with its wrapped, translated body.
   */
  private String translateAllTransactionNode(String body)
  {
    String transBody = body;

    XmlNode[] nodes = XmlUtil.getElementNodeList(body, "transaction");
    if (nodes != null) {
      for (int i = 0; i < nodes.length; i++)
      {
        transBody = StringUtil.replaceStr(transBody, nodes[i].getNodeStr(), translateTransaction(nodes[i]));
      }

    }

    return transBody;
  }

  private void translateBody()
  {
    XmlNode node = XmlUtil.getFirstElementNode(this.script, "body");
    if (node != null) {
      // The debug flag comes from the body element, overriding any earlier setDebug call.
      setDebug(SysUtil.getBoolean(node.getAttribute("debug")));

      // Transactions are translated first so their inner dao elements are already replaced; the
      // second pass then only sees dao elements outside any transaction and generates them with
      // inTransaction false.
      this.bodySource = translateAllTransactionNode(node.getValueStr());
      this.bodySource = translateAllDaoNode(this.bodySource, false);
    }
  }

  /**
   * Each call appends to the head, tail and imports again, so it should run once per instance;
   * parse calls it itself.
   */
  public String translateSource()
  {
    translateImport();
    translateDeclare();
    translateBody();

    // The catch stores the exception message in error and in vo, and the finally runs the tail, so
    // response values are written back on success, failure and early return alike.
    return this.headSource.toString() + "try{" + this.bodySource + "} catch (Exception ex) {ex.printStackTrace();error=ex.getMessage();vo.setResponseObject(\"error\",ex.getMessage());}finally{" + this.tailSource.toString() + "}";
  }

  public void parse()
    throws SyntaxException
  {
    String source = translateSource();

    // Only when the body element set debug="true" is the generated source logged before
    // evaluation.
    if (isDebug()) {
      LogMgr.debug(getClass(), "\r\n\r\nbegin of WebfasterSuperLogicLanguage 脚本**************************************");
      LogMgr.debug(getClass(), source);

      System.out.println("end of WebfasterSuperLogicLanguage 脚本**************************\r\n\r\n");
    }

    // The evaluator runs the whole generated source; a SyntaxException from it propagates to the
    // caller.
    this.eval.eval(source);
  }

  /**
   * Manual run: loads pool and DAO configuration, fills three request values, parses a script file
   * and prints the elapsed milliseconds and the response map.
   */
  public static void main(String[] args)
  {
    AppEnv.setDebug(true);
    PoolManager.getPoolManagerInstance("E:\\数据分析应用平台\\01开发区\\02代码类\\01源代码\\数据分析应用平台\\daupweb\\WEB-INF\\config\\PoolConfig");
    DAOManager.getInstance("E:\\数据分析应用平台\\01开发区\\02代码类\\01源代码\\数据分析应用平台\\daupweb\\WEB-INF\\config\\daoConfig");

    String fileName = "E:/MyJavaProject/JdlsFoundation/src/cn/com/lanbemex/foundation/compiler/script.xml";

    BaseVO vo = new BaseVO();
    vo.setRequestObject("ywfc_dm", "11");
    vo.setRequestObject("hy_dm", "01");
    vo.setRequestObject("hy_mc", "hymc");

    String script = FileUtil.readFile(fileName);

    long startTime = System.currentTimeMillis();

    WebfasterSuperLogicLanguageParser wslp = new WebfasterSuperLogicLanguageParser(vo, script);

    try
    {
      wslp.parse();
    } catch (SyntaxException ex) {
      ex.printStackTrace();
    }

    System.out.println("waste::" + (System.currentTimeMillis() - startTime));
    System.out.println(vo.getResponseDataMap());
  }

  /**
   * translateBody overwrites this flag whenever the script has a body element.
   */
  public void setDebug(boolean debug)
  {
    this.debug = debug;
  }

  public boolean isDebug() {
    return this.debug;
  }
}
