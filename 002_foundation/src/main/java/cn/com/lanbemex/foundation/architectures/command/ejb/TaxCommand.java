/*
 * Remote EJB interface through which a client hands a BaseCommand to the bean and gets the command
 * back after it has run on the server side.
 */
package cn.com.lanbemex.foundation.architectures.command.ejb;

import cn.com.lanbemex.foundation.architectures.command.commands.BaseCommand;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * @desc EJB组件内命令对象访问组件,分有事务和无事务两类
 * @see TaxCommandNoTx
 */
public interface TaxCommand extends EJBObject {

	public BaseCommand executeCommand(BaseCommand aCommand) throws RemoteException;
}
