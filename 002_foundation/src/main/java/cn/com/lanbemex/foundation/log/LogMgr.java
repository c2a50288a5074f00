/*
 * Static entry point for application logging: init points commons-logging at log4j and loads a
 * log4j properties file, and the level methods write through a commons-logging Log obtained for
 * the calling class. When AppEnv reports debug mode, each level method also echoes the bare
 * message to standard output before handing it to the logger, so both the console and the log
 * output carry it.
 */
package cn.com.lanbemex.foundation.log;

import cn.com.lanbemex.foundation.startup.AppEnv;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.PropertyConfigurator;

public class LogMgr {
	/**
	 * Returns true once configuration has run and false if any exception was thrown. The system
	 * properties are set first so that commons-logging lookups made afterwards resolve to the
	 * log4j factory and log class.
	 */
	public static synchronized boolean init(String logConfigFilePath) {
		try {
			System.setProperty("org.apache.commons.logging.LogFactory",
					"org.apache.commons.logging.impl.Log4jFactory");
			System.setProperty("org.apache.commons.logging.Log",
					"org.apache.commons.logging.impl.Log4JCategoryLog");
			PropertyConfigurator.configure(logConfigFilePath);
			System.out.println("Success Init Log !!!");
			return true;
		} catch (Exception e) {
			System.out.println("Failed Init Log !!!");
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
		return false;
	}

	public static Log getLog(Class<?> clazz) {
		return LogFactory.getLog(clazz);
	}

	public static void debug(Class<?> clazz, String message) {
		if (AppEnv.isDebug()) {
			System.out.println(message);
		}
		getLog(clazz).debug(message);
	}

	public static void error(Class<?> clazz, String message) {
		if (AppEnv.isDebug()) {
			System.out.println(message);
		}
		getLog(clazz).error(message);
	}

	public static void error(Class<?> clazz, String message, Throwable t) {
		if (AppEnv.isDebug()) {
			System.out.println(message);
		}
		getLog(clazz).error(message, t);
	}

	public static void fatal(Class<?> clazz, String message) {
		if (AppEnv.isDebug()) {
			System.out.println(message);
		}
		getLog(clazz).fatal(message);
	}

	public static void info(Class<?> clazz, String message) {
		if (AppEnv.isDebug()) {
			System.out.println(message);
		}
		getLog(clazz).info(message);
	}

	public static void warn(Class<?> clazz, String message) {
		if (AppEnv.isDebug()) {
			System.out.println(message);
		}
		getLog(clazz).warn(message);
	}
}
