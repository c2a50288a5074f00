/*
 * Runs the command in the calling thread by invoking its own execute method and returns that same
 * instance.
 */
package cn.com.lanbemex.foundation.architectures.command.targets;

import cn.com.lanbemex.foundation.architectures.command.commands.BaseCommand;
import cn.com.lanbemex.foundation.architectures.command.util.CommandException;

import java.rmi.RemoteException;
import java.util.Properties;

import javax.ejb.CreateException;

/**
 * 该类LocalTarget为命令发送的目标地址 在本地直接执行命令。
 */
public class LocalTarget implements IBaseTarget {

    /**
     * 构造
     */
    public LocalTarget(Properties properties) {
    }

    /**
     * 执行命令
     */
    @Override
    public BaseCommand executeCommand(BaseCommand exeCommand) throws CommandException, CreateException, RemoteException {
        // Exceptions from execute reach the caller unchanged; any results are whatever execute
        // stored in the command itself.
        exeCommand.execute();
        return exeCommand;
    }
}
