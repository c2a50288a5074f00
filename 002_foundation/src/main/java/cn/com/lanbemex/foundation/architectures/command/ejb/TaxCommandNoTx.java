/*
 * Remote interface of the second command bean, with the same executeCommand contract as
 * TaxCommand: a command goes in and comes back after running.
 */
package cn.com.lanbemex.foundation.architectures.command.ejb;

import cn.com.lanbemex.foundation.architectures.command.commands.BaseCommand;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * @desc EJB组件内命令对象访问组件,分有事务和无事务两类,不放在同一组件中
 * @see TaxCommandBean
 */
public interface TaxCommandNoTx extends EJBObject {

	public BaseCommand executeCommand(BaseCommand aCommand) throws RemoteException;
}
