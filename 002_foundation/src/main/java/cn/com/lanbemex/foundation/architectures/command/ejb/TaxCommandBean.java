/*
 * Session bean that runs a client's BaseCommand on the server and turns a CommandException into an
 * error message in the command's output map instead of throwing it. On creation it also starts
 * system initialization through AppMgr if that has not happened yet. It reads the config file path
 * from JNDI and blocks until the startup thread ends. The bean code itself makes no transaction
 * calls.
 */
package cn.com.lanbemex.foundation.architectures.command.ejb;

import cn.com.lanbemex.foundation.architectures.command.commands.BaseCommand;
import cn.com.lanbemex.foundation.architectures.command.util.CommandException;
import cn.com.lanbemex.foundation.startup.AppMgr;

import java.rmi.RemoteException;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * @desc EJB组件内命令对象访问组件 ,Bean 类,使用带有事务的Bean ,如果用户需要把COMMAND对象作为一个事务来管理,则应该放到本组件内执行
 * @see TaxCommandNoTxBean
 */
public class TaxCommandBean implements SessionBean {

	SessionContext sessionContext;

	/**
	 * Runs when the container creates an instance. If the JNDI lookup fails, it returns normally,
	 * so the bean is created but the system stays uninitialized.
	 */
	public void ejbCreate() throws CreateException {
		System.out.println("TaxCommandBean Created!");
		/**
		 * @desc 如果系统没有初始化,则在本处初始化并等待完成!
		 */
		if (!AppMgr.isInited) {
			String path = null;
			try {
				Context initCtx = new InitialContext();
				path = (String) initCtx.lookup("java:comp/env/configFilePath");
			} catch (Exception e) {
				System.out.println("TaxCommandBean中,系统初始化文件路径configFilePath环境变量没有找到,系统不会在此处被初始化!");
				return;
			}
			Thread t = new StartUpThread(path);
			t.start();
			// Polls every millisecond until the startup thread finishes, so ejbCreate does not
			// return before AppMgr.initialization has completed; an interrupt is swallowed and
			// polling goes on.
			while (t.isAlive()) {
				try {
					Thread.currentThread().sleep(1);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	public void ejbRemove() {
		System.out.println("TaxCommandBean Removed!");
	}

	public void ejbActivate() {
		System.out.println("TaxCommandBean Activated!");
	}

	public void ejbPassivate() {
		System.out.println("TaxCommandBean Passivated!");
	}

	public void setSessionContext(SessionContext context) {
		sessionContext = context;
	}

	/**
	 * Only CommandException is caught; any other exception from execute leaves this method. The
	 * caller receives the command object with its results or error entry.
	 */
	public BaseCommand executeCommand(BaseCommand aCommand) throws RemoteException {
		try {
			aCommand.execute();
		} catch (CommandException e) {
			// The output map may not exist yet, so it is created and attached before the error
			// entry is written; an existing "error" entry is overwritten.
			HashMap outPutDataMap = aCommand.getClientCommand().getOutPutDataMap();
			if (outPutDataMap == null) {
				outPutDataMap = new HashMap();
				aCommand.getClientCommand().setOutPutDataMap(outPutDataMap);
			}
			// e.toString() adds the exception's class name and message, e.g. "抱歉,后台执行出错<class
			// name>: timeout!".
			outPutDataMap.put("error", "抱歉,后台执行出错" + e.toString() + "!");
		}

		return aCommand;
	}

	/**
	 * @desc 初始化线程
	 */
	class StartUpThread extends Thread {
		private String path = "";

		public StartUpThread(String mPath) {
			path = mPath;
		}

		public void run() {
			// Checks again because initialization may have finished between ejbCreate's check and
			// this thread starting.
			if (!AppMgr.isInited) {
				System.out.println("系统开始进行初始化[from TaxCommandBean '" + path + "'] ... ");
				AppMgr.initialization(path);
			}
		}
	}
}
