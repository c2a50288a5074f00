/*
 * Creates command objects. getCommand(String) instantiates a class by name through its no-argument
 * constructor. The action-based overloads resolve an action name to a MappingAction (command,
 * receiver, method), then to a CommandMapping (target, type). They instantiate that type as an
 * ECommand and fill it with these values plus the client command, ready for
 * CommandExecutor.executeCom. Any failure is logged and yields null, including an unknown action
 * or command, a missing class or a type that is not an ECommand. ConfigReader must be initialised
 * first.
 */
package cn.com.lanbemex.foundation.architectures.command.util;

import cn.com.lanbemex.foundation.architectures.command.commands.BaseCommand;
import cn.com.lanbemex.foundation.architectures.command.commands.ECommand;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Clientcommand;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.config.CommandMapping;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.config.MappingAction;
import cn.com.lanbemex.foundation.log.LogMgr;

import java.util.HashMap;

/**
 * 当前Command调用者<br>
 * 对外提供命令和参数相关信息请求的响应,负责创建命令和设置相关参数
 *
 */
public class CommandFactory {

    /**
     * reference data
     */
    private static CommandFactory instance = null;


    /**
     * Protected constructor for the singleton; the instance holds no state.
     */
    protected CommandFactory() {
    }


    /**
     * get singleton.<br>
     *
     * @return instance
     */
    public static CommandFactory getInstance() {
        if (instance == null)
            synchronized (CommandFactory.class) {
                instance = new CommandFactory();
            }
        return instance;
    }

    /**
     * get a command object.<br>
     *
     * @param commandName command name
     * @return command object
     */
    public BaseCommand getCommand(String commandName) {
        BaseCommand command = null;
        try {
            // Here the argument is a fully qualified class name, not a configured command name;
            // the class needs a public no-argument constructor and must be a BaseCommand.
            command = (BaseCommand) Class.forName(commandName).newInstance();
            return command;
        } catch (Exception e) {
            LogMgr.error(getClass(), "COMMAND[" + commandName + "]创建失败!" + e.getMessage(), e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * get a command object.<br>
     *
     * @param actionName action name
     * @param inputMap   to be excute input data
     * @return command object
     */
    public BaseCommand getCommand(String actionName, HashMap inputMap) {
        // Wraps a bare input map in a new Clientcommand so it follows the same lookup path as the
        // next overload.
        Clientcommand clientCommand = new Clientcommand();
        clientCommand.setInputDataMap(inputMap);
        return getCommand(actionName, clientCommand);
    }

    /**
     * get a command object.<br>
     *
     * @param actionName    action name
     * @param clientCommand to be excute input data
     * @return command object
     */
    public BaseCommand getCommand(String actionName,
        Clientcommand clientCommand) {
        ECommand etaxCommand = null;
        String commandName = null;
        String receiverName = null;
        String methodName = null;
        String targetName = null;
        String commandType = null;

        try {
            // Also stamps the action's last execution time. An unknown action gives null, and the
            // next line's NullPointerException is caught, returning null.
            MappingAction am = (MappingAction) ConfigReader.getActionSetting(actionName);
            commandName = am.getCommand();
            receiverName = am.getReceiver();
            methodName = am.getMethod();
            // The second lookup uses the command name taken from the action; its type is the class
            // to instantiate.
            CommandMapping cm = (CommandMapping) ConfigReader.getCommandSetting(commandName);
            targetName = cm.getTarget();
            commandType = cm.getType();

            // A type that is not an ECommand throws ClassCastException and ends in the catch
            // below.
            etaxCommand = (ECommand) Class.forName(commandType).newInstance();

            etaxCommand.setName(commandName);
            etaxCommand.setReceiver(receiverName);
            etaxCommand.setMethod(methodName);
            etaxCommand.setClientCommand(clientCommand);
            etaxCommand.setTarget(targetName);
            etaxCommand.setActionName(actionName);

            return etaxCommand;
        } catch (Exception e) {
            // Whichever of commandName and commandType is still null shows which lookup stage
            // failed.
            LogMgr.error(getClass(),
                    "COMMAND[actionName:" + actionName + ",commandName:" + commandName +
                            ",commandType:" + commandType + "]创建失败!" + e.getMessage(), e);
            e.printStackTrace();
            return null;
        }
    }
}
