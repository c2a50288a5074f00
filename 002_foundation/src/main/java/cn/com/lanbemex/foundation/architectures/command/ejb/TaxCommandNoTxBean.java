/*
 * Session bean counterpart to TaxCommandBean, with the same executeCommand body: it runs the
 * command and records any CommandException as an "error" entry in the client command's output map.
 * Unlike TaxCommandBean, its ejbCreate only logs and does not start system initialization.
 */
package cn.com.lanbemex.foundation.architectures.command.ejb;

import cn.com.lanbemex.foundation.architectures.command.commands.BaseCommand;
import cn.com.lanbemex.foundation.architectures.command.util.CommandException;

import java.rmi.RemoteException;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * @desc EJB组件内命令对象访问组件 ,Bean 类,使用无事务的Bean ,如果用户需要把COMMAND对象作为一个事务来管理,则应该放到TaxCommandBean组件内执行
 * @see TaxCommandBean
 */
public class TaxCommandNoTxBean implements SessionBean {

	SessionContext sessionContext;

	public void ejbCreate() throws CreateException {
		System.out.println("TaxCommandNoTxBean Created!");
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
	 * Only CommandException becomes an error entry, creating the output map when it is null. Other
	 * exceptions from execute leave this method, and in every handled case the same command object
	 * is returned.
	 */
	public BaseCommand executeCommand(BaseCommand aCommand) throws RemoteException {
		try {
			aCommand.execute();
		} catch (CommandException e) {
			HashMap outPutDataMap = aCommand.getClientCommand().getOutPutDataMap();
			if (outPutDataMap == null) {
				outPutDataMap = new HashMap();
				aCommand.getClientCommand().setOutPutDataMap(outPutDataMap);
			}
			outPutDataMap.put("error", "抱歉,后台执行出错" + e.toString() + "!");
		}

		return aCommand;
	}
}
