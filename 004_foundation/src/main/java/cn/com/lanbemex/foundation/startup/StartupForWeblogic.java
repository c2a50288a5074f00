/*
 * Initialises the application once from a configFilePath startup argument when the WebLogic server
 * starts. The AppMgr.isInited guard skips the work if another entry point already ran it. A blank
 * path returns "fail" without initialising; every other case, including the already-initialised
 * one, returns "ok". The str argument is unused.
 */
package cn.com.lanbemex.foundation.startup;

import cn.com.lanbemex.foundation.util.StringUtil;

import java.util.Hashtable;

import weblogic.common.T3ServicesDef;
import weblogic.common.T3StartupDef;

/**
 * 该类专门为weblogic提供的启动类
 */
public class StartupForWeblogic implements T3StartupDef
{
  /**
   * 设置服务
   * @param obj T3ServicesDef
   */
  public void setServices(T3ServicesDef obj){}
  /**
   * 启动执行
   * @param str String
   * @param paramHashtable Hashtable
   * @throws Exception
   * @return String
   */
  public String startup(String str,Hashtable paramHashtable) throws Exception {
    if (!AppMgr.isInited){
	  //获得configFilePath的环境变量
	  String configFilePath = (String)paramHashtable.get("configFilePath");
	  if (StringUtil.isNullString(configFilePath)){
	    System.out.println("StartupForWeblogic中,系统初始化文件路径configFilePath环境变量没有找到,系统不会在此处被初始化!");
		return "fail";
	  }
      System.out.println("系统开始进行初始化[from StartupForWeblogic '"+ configFilePath +"'] ... ");
      AppMgr.initialization(configFilePath);
    }
    return "ok";
  }
}
