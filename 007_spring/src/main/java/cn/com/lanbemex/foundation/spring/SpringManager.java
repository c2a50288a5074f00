/*
 * Builds a Spring ApplicationContext from XML files on disk and passes bean lookups through to it.
 * Each instance's constructor stores the path and calls initializeSpringContext, which turns a
 * single file or a directory into a list of XML files and creates the context. The path, the
 * current instance and the context are static, so a new instance replaces the shared ones. Load
 * problems are only logged, so callers can check isInited before using the lookup methods.
 */
package cn.com.lanbemex.foundation.spring;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.FileUtil;

import java.io.File;
import java.util.ArrayList;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * SpringManager类，该类负责通过给定的配置文件实例化Spring框架，并进行统一的管理。
 */
public class SpringManager
{
    private static final String SPRING_CONFIG_FILE_NAME = "applicationContext.xml";
    private static String springConfigFilePath = null;
    private static SpringManager springManager = null;
    /**
     * Assigned only when loading succeeds, so a missing path or a failed reload keeps whatever
     * context an earlier instance loaded.
     */
    private static ApplicationContext ctx = null;

    /**
     * 构造方法
     */
    private SpringManager(String springConfigFilePath)
	{
		if (springConfigFilePath == null)
		{
			// Without a path, the file is looked up as a class-path resource relative to this
			// class's package; an absent resource gives null here, and getPath then throws.
			SpringManager.springConfigFilePath = this.getClass().getResource(SPRING_CONFIG_FILE_NAME).getPath();
		}
		else
		{
			SpringManager.springConfigFilePath = springConfigFilePath;
		}
		initializeSpringContext();
	}

	/**
	 * isInited方法，判断SpringManager是否初始化完毕
	 */
	public static boolean isInited()
	{
		return (springManager != null) && (ctx != null);
	}

	/**
	 * getInstance方法，尚未创建实例时使用默认配置文件调用getInstance(...)
	 */
	public static SpringManager getInstance()
	{
		// Only this form reuses an existing instance; getInstance(path) always builds a new one
		// and loads the context again.
		return (null == springManager) ? getInstance(null) : springManager;
	}

	/**
     * getInstance方法，该方法根据给定的配置文件路径创建并返回新的SpringManager实例
     */
    public static SpringManager getInstance(String springConfigFilePath)
    {
        springManager = new SpringManager(springConfigFilePath);
        return springManager;
    }

    /**
     * initializeSpringContext方法，该方法根据设置的Spring配置文件路径加载并实例化Spring框架
     */
    private void initializeSpringContext()
    {
        File configFile = new File(springConfigFilePath);
        // A path that does not exist returns silently without logging.
        if (!configFile.exists()) return;

        ArrayList configFiles = new ArrayList();
        if (configFile.isDirectory())
        {
            String[] names = configFile.list();
            for (int i = 0; i < names.length; i++)
            {
                // Only the directory's direct entries are checked, and any entry whose name passes
                // the xml extension check is kept.
                String file = new StringBuffer().append(FileUtil.formatFilePath(springConfigFilePath)).append(names[i]).toString();
                if (FileUtil.isValidExtendName(file, "xml"))
                {
                    configFiles.add(file);
                    LogMgr.debug(this.getClass(), new StringBuffer("发现Spring配置文件:").append(file).toString());
                }
            }
        }
        else
        {
            // A single file is used as given, without the extension check.
            configFiles.add(springConfigFilePath);
            LogMgr.debug(this.getClass(), new StringBuffer("发现Spring配置文件:").append(springConfigFilePath).toString());
        }

        if (configFiles.isEmpty())
        {
            LogMgr.error(this.getClass(), "没有发现任何Spring配置文件！");
            return;
        }

        // 以"/"开头的路径再加一个"/"，使FileSystemXmlApplicationContext按绝对路径处理
        String[] files = new String[configFiles.size()];
        for (int i = 0; i < files.length; i++)
        {
            files[i] = ((String) configFiles.get(i)).trim();
            // For example "/opt/app/beans.xml" becomes "//opt/app/beans.xml", while a Windows path
            // such as "E:\\config\\a.xml" is left unchanged.
            if (files[i].startsWith("/")) files[i] = new StringBuffer("/").append(files[i]).toString();
        }

        try
        {
            // All listed files are merged into one context; an error in any of them aborts the
            // whole load and leaves ctx unchanged.
            ctx = new FileSystemXmlApplicationContext(files);
            LogMgr.debug(this.getClass(), new StringBuffer("Spring配置文件[").append(configFiles).append("]加载成功，ApplicationContext实例化成功！").toString());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            LogMgr.error(this.getClass(), new StringBuffer("Spring配置文件[").append(configFiles).append("]加载失败，错误为：").append(ex.getMessage()).append("！").toString());
        }
    }

    //对getApplicationContext做个封装
    public ApplicationContext getApplicationContext()
    {
    	return ctx;
    }

	/**
	 * getBean方法
	 */
	public Object getBean(String name)
	{
		// This and the following lookups call ctx directly, so before any successful load they
		// throw NullPointerException.
		return ctx.getBean(name);
	}

	/**
	 * getBean方法
	 */
	public Object getBean(String name, Class beanType)
	{
		return ctx.getBean(name, beanType);
	}

	/**
	 * containsBean方法
	 */
	public boolean containsBean(String name)
	{
		return ctx.containsBean(name);
	}

	/**
	 * isSingleton方法
	 */
	public boolean isSingleton(String name)
	{
		return ctx.isSingleton(name);
	}

	/**
	 * isPrototype方法
	 */
	public boolean isPrototype(String name)
	{
		return ctx.isPrototype(name);
	}

	/**
	 * isTypeMatch方法
	 */
	public boolean isTypeMatch(String name, Class beanType)
	{
		return ctx.isTypeMatch(name, beanType);
	}

	/**
	 * getType方法
	 */
	public Class getType(String name)
	{
		return ctx.getType(name);
	}

	/**
	 * getAliases方法
	 */
	public String[] getAliases(String name)
	{
		return ctx.getAliases(name);
	}
}
