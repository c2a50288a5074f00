/*
 * Provides application startup and on-demand reinitialisation over HTTP. At servlet init it
 * resolves the configFilePath parameter and passes it to AppMgr.initialization. A GET or POST must
 * carry a password matching the servlet's password init parameter. It then runs three steps in a
 * fixed order: webfaster web config (only if present), AppMgr.initApp, then a backend command sent
 * through ActionHandlerForCommand. Each outcome is appended to one string that is written as a
 * single HTML page at the end. A reported failure in one step does not stop the later steps.
 */
package cn.com.lanbemex.foundation.startup;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.webfaster.ActionHandlerForCommand;
import cn.com.lanbemex.foundation.webfaster.RequestUtils;
import cn.com.lanbemex.foundation.webfaster.WebfasterFactory;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.GenericServlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 系统的重新初始化的servlet，该servlet主要通过配置文件中指定的各种PlugIn进行系统的启动初始化处理
 */
public class AppServlet extends HttpServlet
{
  private static final String CONTENT_TYPE = "text/html; charset=GBK";

  /**
   * 格式化页面回显的内容
   * @param out
   * @param msg
   */
  private void writeHtml(PrintWriter out, String msg)
  {
    StringBuffer sb = new StringBuffer("");
    sb.append("<HTML><HEAD><TITLE>初始化结果</TITLE></HEAD>");
    // msg is appended unescaped, so callers run escapeHtml over any text that comes from an
    // exception or a backend result, as doPost does.
    sb.append(msg);
    sb.append("</HTML>");
    out.println(sb.toString());
  }

  /**
   * 将文本中的HTML特殊字符转换为实体,用于页面回显
   * @param text 文本
   * @return 转换后的文本
   */
  private static String escapeHtml(String text)
  {
    // A null input yields the literal text "null", the same as string concatenation would show.
    if (text == null) {
      return "null";
    }
    StringBuffer sb = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      // Each special character is replaced on its own, e.g. a<b & 'c' becomes a&lt;b &amp;
      // &#39;c&#39;; all other characters are copied unchanged.
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * 系统退出时执行该方法,主要用于程序的最后关闭清理
   */
  public void destroy(){
    System.out.println("退出系统[from AppServlet] ...");
  }

  /**
   * 进行get请求的处理,转交给doPost
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @throws ServletException
   * @throws IOException
   */
  public void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
  {
    // GET and POST share one path, so reinitialisation can also be triggered from a plain URL
    // carrying the password parameter.
    doPost(request,response);
  }

  /**
   * 进行post请求的处理
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @throws ServletException
   * @throws IOException
   */
  public void doPost(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
  {
    LogMgr.debug(this.getClass(),"\r\n====AppServlet成功收到用户["+request.getRemoteAddr()+"]的初始化请求...");
    //设定输出Web页面的格式
    response.setContentType(CONTENT_TYPE);
    // Obtained only after setContentType, because the writer's character encoding is fixed once it
    // has been obtained; the GBK charset must be in place first for the Chinese result text.
    PrintWriter out = response.getWriter();
    //填充对应操作执行结果的信息
    String htmlString = "";
    //把request的内容存成Hash表
    HashMap requestMap = RequestUtils.getRequestParameterMap(request);
    //对密码进行验证
    String initPassword = this.getServletConfig().getInitParameter("password");
    // A missing or empty init parameter falls back to a built-in default password.
    if(initPassword == null || initPassword.length() == 0) initPassword = "webfaster";
    // String.equals returns false for a null argument, so a request without a password parameter
    // is rejected here.
    if(!initPassword.equals(requestMap.get("password"))) {
      String msg = "对不起,初始化密码输入错误,你无法进行重新初始化操作!";
      LogMgr.debug(this.getClass(),msg);
      this.writeHtml(out,msg);
      // Returns before any reinitialisation step runs, so a wrong password changes nothing.
      return;
    }
    //1.先启动WEB层配置[webfaster]
    LogMgr.debug(this.getClass(),"\r\n系统正在重新初始化WEB层的CONFIG...");
    // When no webfaster configuration exists, this step is skipped entirely and adds no line to
    // the result page.
    if(WebfasterFactory.getInstance().existWebfaster(this.getServletContext())){
      LogMgr.debug(this.getClass(),"正在初始化Webfaster配置...");
      try {
        WebfasterFactory.getInstance().initWebfaster(this.getServletContext());
        LogMgr.debug(this.getClass(),"Webfaster配置初始化成功!");
        htmlString += "Webfaster配置初始化成功!<br>";
      }
      catch (Exception e) {
        LogMgr.error(this.getClass(),"Webfaster配置启动失败!错误为["+e.getMessage()+"]!");
        LogMgr.getLog(this.getClass()).error("Webfaster配置启动失败!错误为["+e.getMessage()+"]!",e);
        e.printStackTrace();
        htmlString+="Webfaster配置初始化失败!"+escapeHtml(e.getMessage())+"<br>";
      }
    }

    //2.重新启动WEB层各项资源
    if (AppMgr.initApp()) {
      // AppMgr.initApp reports through its boolean result; unlike the webfaster step, this call is
      // not wrapped in a try block.
      LogMgr.debug(this.getClass(),"WEB层的CONFIG初始化成功!");
      htmlString += "WEB层的CONFIG初始化成功!<br>";
    }
    else {
      LogMgr.debug(this.getClass(),"WEB层的CONFIG初始化失败!");
      htmlString += "WEB层的CONFIG初始化失败!<br>";
    }

    //3.重新启动EJB层的各项资源
    LogMgr.debug(this.getClass(),"\r\n系统正在向后台EJB服务器发出初始化请求...");
    //通过webfaster框架,向后台发送启动请求
    //在重新初始化EJB层资源的情况下还可以处理其他的request内容
    requestMap.put("mapping-action-name","CommonAction");
    // Both entries go into the map that already holds the caller's parameters, so every other
    // submitted value, including the password, reaches the command handler as well.
    requestMap.put("init_config_lhy_809040_420197_329087","true");
    HashMap commandResultMap = null;
    ActionHandlerForCommand commandAction = new ActionHandlerForCommand();
    commandResultMap = commandAction.handle(requestMap);
    // An "error" value of "0" means success; any other string is shown escaped in the page as the
    // failure reason.
    String resultCode = (String)commandResultMap.get("error");

    if (resultCode.equals("0")) {
      LogMgr.debug(this.getClass(), "EJB层的CONFIG初始化成功!");
      htmlString += "EJB层的CONFIG初始化成功!";
    }
    else {
      LogMgr.debug(this.getClass(), "EJB层的CONFIG初始化失败,原因为["+resultCode+"]!");
      htmlString += "EJB层的CONFIG初始化失败,原因为["+escapeHtml(resultCode)+"]!";
    }
    //输出操作结果消息
    this.writeHtml(out,htmlString);
  }

  /**
   * 系统启动时必执行方法
   * @throws ServletException
   */
  public void init() throws ServletException
  {
    // If the path does not exist as given, it is prefixed with the web root's real path, e.g.
    // "WEB-INF/AppConfig.xml" becomes the root path plus "WEB-INF/AppConfig.xml", with no
    // separator added.
    String configFilePath = this.getServletConfig().getInitParameter("configFilePath");
    File file = new File(configFilePath);
    if(!file.exists())
    {
	  configFilePath = this.getServletContext().getRealPath("/")+ configFilePath;
    }
    System.out.println("配置文件[AppConfig.xml]路径::"+ configFilePath);
    // Runs once when the servlet starts; later requests use AppMgr.initApp instead of this call.
    AppMgr.initialization(configFilePath);
  }
}
