/*
 * Generates the three webfaster configuration files for a web application from the HTML pages
 * found under its root folder. The constructor does all the scanning up front. It normalises the
 * root path and derives the config folder as root + "WEB-INF/webfaster-config/". It then lists the
 * files under the root and keeps only .htm/.html entries. generateWebfasterConfigFile later reads
 * that list and writes handler.xml, forward.xml and action.xml into the config folder. main runs
 * both steps for the root path given as the first argument.
 */
package cn.com.lanbemex.foundation.developtool;

import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds the paths and page list computed once by the constructor, so any later call to
 * generateWebfasterConfigFile works from that snapshot.
 */
public class WebfasterTool {

  /**
   * web应用的根路径
   */
  private String rootPath;
  /**
   * webfaster框架的配置文件路径
   */
  private String configPath;
  /**
   * htm(l)文件列表
   */
  private ArrayList htmlFileList;

  public WebfasterTool(String rootPath) {
    htmlFileList = new ArrayList();
    //格式化根路径为Unix格式
    this.rootPath = FileUtil.getUnixFilePath(FileUtil.formatFilePath(rootPath));
    //生成config文件夹的路径
    this.configPath = FileUtil.formatFilePath(
        new StringBuffer().append(this.rootPath).append("WEB-INF/webfaster-config/").toString());
    //将所有的文件列表全部读出
    FileUtil.readFileList(htmlFileList, this.rootPath);
    //过滤非htm(l)文件
    String tmpHtmlFile;
    // Removing while walking forward shifts later entries left, so i is stepped back to re-check
    // the same index; e.g. for [a.htm, b.css, c.css], removing b.css at 1 puts c.css at 1, and i--
    // makes the next pass test it.
    for (int i = 0; i < htmlFileList.size(); i++) {
      // Only the lower-cased copy is checked, so "INDEX.HTM" passes, while the list keeps the path
      // in its original case.
      tmpHtmlFile = ( (String) htmlFileList.get(i)).toLowerCase();
      if ( !FileUtil.isValidExtendName(tmpHtmlFile, "htm") &&
          !FileUtil.isValidExtendName(tmpHtmlFile, "html")) {
        htmlFileList.remove(i);
        i--;
      }
    }
  }

  public String getRootPath() {
    return this.rootPath;
  }

  /**
   * Returns the field itself, so a caller that changes this list changes what
   * generateWebfasterConfigFile writes.
   */
  public ArrayList getHtmlFileList() {
    return this.htmlFileList;
  }

  public String getConfigPath() {
    return this.configPath;
  }

  /**
   * 生成webfaster的配置文件(handler.xml, forward.xml, action.xml)
   */
  public void generateWebfasterConfigFile() {
    //handler.xml
    String handlerFile = new StringBuffer().append(this.getConfigPath()).append("handler.xml").
        toString();
    //forward.xml
    String forwardFile = new StringBuffer().append(this.getConfigPath()).append("forward.xml").
        toString();
    //action.xml
    String actionFile = new StringBuffer().append(this.getConfigPath()).append("action.xml").
        toString();

    //生成handler.xml文件内容
    StringBuffer handlerBuf = new StringBuffer();
    handlerBuf.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>\r\n\r\n");
    handlerBuf.append("<webfaster-config>\r\n\r\n");
    handlerBuf.append("    <handler-mappings>\r\n");
    handlerBuf.append(
        "        <handler  name=\"ActionHandlerForCommand\" type=\"cn.com.lanbemex.foundation.webfaster.ActionHandlerForCommand\"/>\r\n");
    handlerBuf.append("    </handler-mappings>\r\n\r\n");
    handlerBuf.append("</webfaster-config>");
    // handler.xml has fixed content that does not depend on the page list, so it is written before
    // the loop.
    FileUtil.writeFile(handlerFile, handlerBuf.toString());

    //生成forward.xml文件内容
    StringBuffer forwardBuf = new StringBuffer();
    forwardBuf.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>\r\n\r\n");
    forwardBuf.append("<webfaster-config>\r\n\r\n");
    forwardBuf.append("    <forward-mappings static-load=\"false\">\r\n");

    //生成action.xml文件内容
    StringBuffer actionBuf = new StringBuffer();
    actionBuf.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>\r\n\r\n");
    actionBuf.append("<webfaster-config>\r\n\r\n");
    actionBuf.append("    <action-mappings>\r\n");

    String tmpFile;
    String name;
    String forwardPath;
    String actionPath;
    // Each page adds one forward entry and one action entry with the same name; the action's
    // success-forward points back at that forward by name.
    for (int i = 0; i < htmlFileList.size(); i++) {
      tmpFile = FileUtil.getUnixFilePath( (String) htmlFileList.get(i));
      name = new File(tmpFile).getName();
      // Keeps the file name up to its first dot, so "list.detail.html" gives the name "list".
      name = name.substring(0, name.indexOf("."));
      // The root prefix is removed and "/" is prepended. With root "/app/" and file
      // "/app/pages/a.html" this gives "/pages/a.html".
      forwardPath = new StringBuffer().append("/").append(
          FileUtil.getUnixFilePath(StringUtil.deleteStr(tmpFile, this.rootPath))).toString();
      // Cuts at the first dot anywhere in the path, so "/pages/a.html" becomes
      // "/pages/a.webfaster", but a folder named "v1.0" would be cut inside the folder name.
      actionPath = new StringBuffer().append(
          forwardPath.substring(0, forwardPath.indexOf("."))).append(".webfaster").toString();

      forwardBuf.append(new StringBuffer().append("        <forward  name=\"").append(name).append(
          "\"  path=\"").append(forwardPath).append("\"/>\r\n").toString());
      actionBuf.append(new StringBuffer().append("        <action  name=\"").append(name).append(
          "\" path=\"").append(actionPath)
                       .append("\" success-forward=\"").append(name).append("\"/>\r\n").toString());
    }
    //forward.xml最后处理
    forwardBuf.append("    </forward-mappings>\r\n\r\n");
    forwardBuf.append("</webfaster-config>");

    //action.xml最后处理
    actionBuf.append("    </action-mappings>\r\n\r\n");
    actionBuf.append("</webfaster-config>");

    //输出forward.xml文件
    FileUtil.writeFile(forwardFile, forwardBuf.toString());
    //输出action.xml文件
    FileUtil.writeFile(actionFile, actionBuf.toString());
  }

  /**
   * Expects the web application root as args[0] and prints only a usage message when it is
   * missing.
   */
  public static void main(String args[]) {
    if (args.length > 0) {
      String path = args[0];
      WebfasterTool tool = new WebfasterTool(path);
      tool.generateWebfasterConfigFile();
      System.out.println(new StringBuffer()
                         .append("恭喜你!成功产生webfaster的配置文件,具体路径在[")
                         .append(tool.getConfigPath()).append("]下!").toString());
    }
    else {
      System.out.println("传入的参数不足,请传入web应用的根路径!");
    }
  }

  /**
   * Runs with a fixed Windows root and prints the root, the config path, every page and the page
   * count before generating the files.
   */
  public static void main1(String args[]) {
    WebfasterTool tool = new WebfasterTool("c:\\局端界面原型");
    System.out.println(new StringBuffer().append("rootpath::").append(
        tool.getRootPath()).toString());
    System.out.println(new StringBuffer().append("configpath::").append(
        tool.getConfigPath()).toString());
    for (int i = 0; i < tool.getHtmlFileList().size(); i++) {
      System.out.println(tool.getHtmlFileList().get(i));
    }
    System.out.println(tool.getHtmlFileList().size());
    tool.generateWebfasterConfigFile();

  }
}
