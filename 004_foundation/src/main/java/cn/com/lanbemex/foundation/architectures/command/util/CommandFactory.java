/*
 * Builds command objects by reflection, either directly from a class name or from an action name
 * resolved through ConfigReader. For an action, it reads the MappingAction to get the command
 * name, receiver and method. It then reads the CommandMapping for that command to get the target
 * and the implementing class. That class is created as an ECommand and receives all of these
 * values plus the client command. ConfigReader must already be loaded by initConfig, and each
 * creation failure is logged and returned as null.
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
 * 命令处理工厂类(单实例)
 * 设计为一单实例类
 */

public class CommandFactory {
    //单实例对象
    private static CommandFactory instance;


    /**
     * Protected, so callers normally go through getInstance while subclasses can still construct
     * one.
     */
    protected CommandFactory() { }

    /**
     * Holds this class's Class object once it has been loaded; getInstance locks on it.
     */
    static Class class$Icn$com$jdls$foundation$architectures$command$util$CommandFactory;
    /**
     * Loads a class by name and turns a ClassNotFoundException into an unchecked
     * NoClassDefFoundError.
     */
    static Class class$(String x0) {
        try { return Class.forName(x0); }
        catch (ClassNotFoundException x1) { throw new NoClassDefFoundError(x1.getMessage()); }
    }


    /**
     * 根据要获取的Command的类型名称获取对应的Command实例
     * @param commandType Command的类型名称(要和实际的Command类名相同)
     * @return 对应的Command实例
     */
    public BaseCommand getCommand(String commandType){
        BaseCommand command = null;
        try{
            // The class needs a public no-argument constructor; a missing class, a failing
            // constructor or a type that is not a BaseCommand all end in the catch below.
            command = (BaseCommand)Class.forName(commandType).newInstance();
        }catch(Exception e){
            // Callers must check for null, because any failure is logged and reported only through
            // the null return.
            LogMgr.error(this.getClass(),"COMMAND["+commandType+"]创建失败!"+e.getMessage());
            e.printStackTrace();
            return null;
        }
        return command;
    }

    /**
     * 根据要获取的Command的交易号获取对应的Command实例
     * @param actionName 交易号(要已在配置文件中定义过)
     * @param clientCommand 客户端传递过来的参数对象[clientCommand]
     * @return 对应的Command实例
     */
    public BaseCommand getCommand(String actionName, Clientcommand clientCommand){
        BaseCommand command = null;
        ECommand tmpCommand = null;
        String commandName = null;
        String target = null;
        String className = null;
        String receiver = null;
        String method = null;

        try{
            //根据actionName取得mappingAction
            MappingAction ma = ConfigReader.getActionSetting(actionName);
            // An action name that is not configured makes getActionSetting return null, so this
            // call throws and the catch turns it into a null result.
            commandName = ma.getCommand();
            receiver = ma.getReceiver(); //目前必须在mappingAction中设定
            method = ma.getMethod();

            //获取Command的配置信息
            CommandMapping cm = ConfigReader.getCommandSetting(commandName);
            // An unknown command name likewise gives a null mapping and ends in the catch.
            target = cm.getTarget();
            className = cm.getType();

            // The configured type must be an ECommand with a no-argument constructor, because the
            // setters below belong to ECommand.
            tmpCommand = (ECommand)Class.forName(className).newInstance();
            tmpCommand.setName(commandName); //命令的名字
            tmpCommand.setReceiver(receiver); //命令的接收者
            tmpCommand.setMethod(method); //接收者的方法
            tmpCommand.setClientCommand(clientCommand); //客户端传递过来的命令定义
            tmpCommand.setTarget(target);
            tmpCommand.setActionName(actionName); //暂时保存下ActionName

            command = tmpCommand;
        }catch(Exception e){
            // commandName or className is still null in this message when the failure happens
            // before it was read, which shows how far resolution got.
            LogMgr.error(this.getClass(),"COMMAND[actionName:"+actionName+",commandName:"+commandName+",commandType:"+className+"]创建失败!"+e.getMessage());
            e.printStackTrace();
            return null;
        }

        return command;
    }//end of getCommand(String,Clientcommand)

    /**
     * 根据要获取的Command的交易号获取对应的Command实例
     * @param actionName 交易号(要已在配置文件中定义过)
     * @param datamap 客户端传递过来的参数对象[HashMap]
     * @return 对应的Command实例
     */
    public BaseCommand getCommand(String actionName, HashMap datamap){
        // Wraps the raw map in a new Clientcommand as its input data, so the map path reuses the
        // action-based lookup above.
        Clientcommand cc = new Clientcommand();
        cc.setInputDataMap(datamap);
        return getCommand(actionName,cc);
    }


    /**
     * 获取CommandFactory的实例
     * @return 返回实例
     */
    public static CommandFactory getInstance(){
      // Creates the instance when none is stored yet; otherwise the stored one is returned.
      if(instance == null){
        // Gets this class's Class object from the cached field, loading it by name on first use,
        // to serve as the lock.
        Class clazz = class$Icn$com$jdls$foundation$architectures$command$util$CommandFactory == null ?  class$Icn$com$jdls$foundation$architectures$command$util$CommandFactory = class$("cn.com.lanbemex.foundation.architectures.command.util.CommandFactory") : class$Icn$com$jdls$foundation$architectures$command$util$CommandFactory;
        synchronized(clazz){ //只有在第一次初始化实例时才进行同步
           instance = new CommandFactory();
        }
      }
      return instance;
    }


}
