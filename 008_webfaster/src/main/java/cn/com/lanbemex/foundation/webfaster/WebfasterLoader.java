/*
 * Boots the Webfaster framework from a startup parameter map as an application plug-in. load
 * records the relative config path and joins it to the environment's config directory. It then has
 * the factory initialize the framework and return its config manager, applies optional encoding
 * and content-type overrides, and hands that manager to one or more ActionControlServlet
 * instances. changeConfigFile reuses the stored manager, so load must run first.
 */
package cn.com.lanbemex.foundation.webfaster;

import cn.com.lanbemex.foundation.startup.AbstractAppPlugIn;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * <p>
 * 说明: 加载初始化Webfaster框架
 * </p>
 */
public class WebfasterLoader extends AbstractAppPlugIn {
  private static final Logger log =  Logger.getLogger(WebfasterLoader.class);

  /**
   * Webfaster框架配置文件管理器
   */
  private WebfasterConfigManager config;

  /**
   * 加载Webfaster框架配置文件
   * @return        加载完成后返回true
   */
  public boolean load(HashMap parameters) {
    String configPath = (String) parameters.get("ConfigFilePath") ;
    setConfigFilePath(configPath);
    //Webfaster项目所在的根路径
    String appFilePath = AppEnv.getAppFilePath();
    //Webfaster配置文件所在路径
    String configFilePath = AppEnv.getConfigFilePath() + getConfigFilePath();
    WebfasterFactory.getInstance().initWebfaster(appFilePath, configFilePath);
    this.config = WebfasterFactory.getInstance().
                  getWebfasterConfigManager(configFilePath);

    //设置额外的配置参数
    this.setConfigParams(parameters, this.config);

    //设置ActionControlServlet的配置参数
    String acs = (String) parameters.get("ActionControlServlet");
    this.setServletsConfig(this.config, acs);
    if (log.isDebugEnabled()) {
      log.debug("WebfasterLoader加载完成。");
    }
    // Returns true even when some servlet classes failed, since those errors are only logged.
    return true;
  }

  protected void setConfigParams(HashMap parameters, WebfasterConfigManager config) {
    String encoding = (String) parameters.get("Encoding");
    if (!StringUtil.isNullString(encoding)) {
      config.setEncoding(encoding);
      // An encoding of "UTF-8" yields "text/html; charset=UTF-8"; an explicit ContentType, checked
      // next, overrides it.
      config.setContentType("text/html; charset=" + encoding);
    }

    String contentType = (String) parameters.get("ContentType");
    if (!StringUtil.isNullString(contentType)) {
      config.setContentType(contentType);
    }
    if (log.isDebugEnabled()) {
      log.debug("Encoding is " + encoding);
      log.debug("ContentType is " + contentType);
    }
  }

  protected void setServletsConfig(WebfasterConfigManager config, String acs) {
    if (StringUtil.isNullString(acs)) {
      //如果没有定义任何ActionControlServlet则初始化默认的ActionControlServlet
      new ActionControlServlet().setWebfasterConfigManager(config);
    } else {
      // A comma-separated list such as "a.X,b.Y" creates one servlet per name. A class that fails
      // to load or instantiate is logged and skipped while the rest are still configured.
      String[] clazz = acs.split(",");
      for (int i = 0; i < clazz.length; i++) {
        try {
          ActionControlServlet actionServlet = (ActionControlServlet) Class.
                                   forName(clazz[i]).newInstance();
          actionServlet.setWebfasterConfigManager(config);
        } catch (InstantiationException e) {
          log.error(e);
        } catch (IllegalAccessException e) {
          log.error(e);
        } catch (ClassNotFoundException e) {
          log.error(e);
        }
      }
    }
  }

  /**
   * 改变Webfaster配置文件
   * @param configFile     配置文件路径
   */
  public void changeConfigFile(String configFile) {
    this.config.initializeConfig(configFile);
  }
}
