package cn.com.lanbemex.foundation.startup;

import javax.servlet.ServletException;

import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.PlugIn;
import org.apache.struts.config.ModuleConfig;

/**
 * 描述： 使程序跟STRUTS框架融为一体的PLUGIN.<br>
 *
 */
public class AppStrutsPlugIn implements PlugIn
{

	/**
	 * 配置文件路径. <code>configFilePath</code>
	 */
	private String configFilePath;

	/**
	 * (non-Javadoc).
	 * @see org.apache.struts.action.PlugIn#destroy()
	 */
	public void destroy()
	{
		// This only logs; it does not call AppMgr.finalization.
		System.out.println("退出系统[from AppPlugIn] ...");
	}

	/**
	 * (non-Javadoc).
	 * @param actionServlet ActionServlet
	 * @param moduleConfig ModuleConfig
	 * @throws ServletException ServletException
	 * @see org.apache.struts.action.PlugIn#init(org.apache.struts.action.ActionServlet,
	 *      org.apache.struts.config.ModuleConfig)
	 */
	public void init(ActionServlet actionServlet, ModuleConfig moduleConfig) throws ServletException
	{
		// Struts sets configFilePath from the plug-in's set-property before init. No local config
		// file or web root is passed here, unlike in AppServlet.
		AppMgr.initialization(this.getConfigFilePath());
	}

	/**
	 * Getter method for property <tt>configFilePath</tt>.
	 *
	 * @return property value of configFilePath
	 */
	public String getConfigFilePath()
	{
		return configFilePath;
	}

	/**
	 * Setter method for property <tt>configFilePath</tt>.
	 *
	 * @param configFilePath value to be assigned to property configFilePath
	 */
	public void setConfigFilePath(String configFilePath)
	{
		this.configFilePath = configFilePath;
	}

}
