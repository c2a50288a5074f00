package cn.com.lanbemex.foundation.architectures.command.targets;

import cn.com.lanbemex.foundation.architectures.command.commands.BaseCommand;
import cn.com.lanbemex.foundation.architectures.command.util.CommandException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

/**
 * 所有Target的接口
 */
public interface IBaseTarget {
    /**
     * 执行Command
     */
    public BaseCommand executeCommand(BaseCommand aCommand) throws CommandException, CreateException, RemoteException;
}
