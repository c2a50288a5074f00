package cn.com.lanbemex.foundation.startup;

import javax.servlet.ServletException;

import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.PlugIn;
import org.apache.struts.config.ApplicationConfig;

/**
 * 通过该类指定要启动资源并完成该资源的初始化操作
 * 关于XML配置详情请参考struts配置说明
 */
public class AppStrutsPlugIn implements PlugIn {
  /**
   * 配置文件路径
   */
  private String configFilePath;

  /**
   * 系统退出时执行方法,主要用于程序的最后关闭清理
   */
  public void destroy(){
    System.out.println("退出系统[from AppPlugIn] ...");
  }

  /**
   * 得到配置文件路径
   * @return 配置文件路径
   */
  public String getConfigFilePath() {
    return configFilePath;
  }

  /**
   * 系统启动时必执行方法
   * @param actionServlet ActionServlet
   * @param applicationConfig ApplicationConfig
   * @throws ServletException Servlet异常
   */
  public void init(ActionServlet actionServlet
                   ,ApplicationConfig applicationConfig)
      throws ServletException {
    // Struts sets configFilePath from the plug-in's set-property entries before calling init. The
    // value is passed on unchanged, not resolved against the web root as AppServlet does. It stays
    // null if never set.
    AppMgr.initialization(this.getConfigFilePath());
  }

  /**
   * 设置配置文件路径
   * @param configFilePath 配置文件路径
   */
  public void setConfigFilePath(String configFilePath) {
    this.configFilePath = configFilePath;
  }
}
