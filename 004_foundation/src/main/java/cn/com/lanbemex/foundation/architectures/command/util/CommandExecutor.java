/*
 * Runs a command on a named target and retries when the target fails with error code "99999",
 * which the log calls an unreachable server. executeCom(command) asks the command's configured
 * target selector, if any, for a target name, and otherwise uses the command's own target.
 * executeCom(command, targetName) uses the given name. Both go through executeOnTarget, which
 * records the name on the command and in its input map, gets a new target from CatchTarget and
 * calls its executeCommand, turning RemoteException and CreateException into CommandException.
 */
package cn.com.lanbemex.foundation.architectures.command.util;

import cn.com.lanbemex.foundation.architectures.command.commands.BaseCommand;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.config.ITargetSelector;
import cn.com.lanbemex.foundation.architectures.command.targets.IBaseTarget;
import cn.com.lanbemex.foundation.log.LogMgr;

import java.rmi.RemoteException;
import java.util.Properties;

import javax.ejb.CreateException;

/**
* 系统命令的调用执行者单态类，它负责调用BaseCommand的execute方法完成具体业务服务的执行。
*
*/
public class CommandExecutor {

	/**
	 * Key under which the chosen target name is stored in the input data map, so the code that
	 * runs the command can read it.
	 */
	private static final String TARGET_NAME_KEY = "_targetName";
	private static CommandExecutor instance=null;
	private Properties properties;

	/**
	* 单态类的构造函数
	*/
	protected CommandExecutor(){}

	/**
	 * 在给定Target上执行给定的命令对象，并返回执行结果。
	 *
	 * @param command 要执行的命令对象
	 *
     * @param targetName 要执行命令的Target名称
     *
	 * @return 执行结果
	 *
	 * @exception CommandException 命令执行过程发生的异常。
	 * */
	private BaseCommand executeOnTarget(BaseCommand command,String targetName) throws CommandException{
	    command.setTarget(targetName);
	    // The client command and its input map must exist. The name is written before the target
	    // is created, so it is set even when creation fails.
	    command.getClientCommand().getInputDataMap().put(TARGET_NAME_KEY,targetName);
		IBaseTarget target=null;
        BaseCommand result=null;
	// 调用Target的具体方法来处理本Command.
		target=CatchTarget.getInstance().getTarget(targetName);
		// This CommandException has code "000", so both retry loops rethrow it at once.
		if(target==null){
			throw new CommandException("EJB executor","CommandExecutor","000","Target["+targetName+"]未配置或无法创建!");
		}
		try{
			result=target.executeCommand(command);
		}catch(RemoteException exp){
		    exp.printStackTrace();
			LogMgr.getLog(getClass()).error(exp);

			String description = null;
			// RemoteException messages can be null; a fixed text then keeps the description
			// non-empty.
			if((description=exp.getMessage())==null){
				description = "EJB RemoteException error";
			}
			throw new CommandException("EJB executor","CommandExecutor","000",description,exp); 
		}catch(CreateException crtexp){
			crtexp.printStackTrace();
			LogMgr.getLog(getClass()).error(crtexp);

			String description = null;
			if((description=crtexp.getMessage())==null){
				description = "EJB CreateException error";
			}

			throw new CommandException("EJB executor","CommandExecutor","000",description,crtexp); 
		}	
		return result;
	}

	/**
	 * 在命令对象指定的Target上执行给定的命令对象，并返回执行结果。
	 * 服务器连接不通时最多尝试3次。
	 *
	 * @param command 要执行的命令对象
	 *
	 * @return 执行结果
	 *
	 * @exception CommandException 命令执行过程发生的异常。
	 * */
	public BaseCommand executeCom(BaseCommand command) throws CommandException{
		boolean done=false;
        BaseCommand result=null;
        String targetName=command.getTarget();
        // retry counts the attempt being made, and only code "99999" advances it. Attempt 1 fails
        // and retry becomes 2, which is logged; attempt 2 fails and retry becomes 3; attempt 3
        // fails, retry becomes 4 and the exception is rethrown, so at most three attempts run.
        int retry=1;
		while (!done&&retry<=3){
			try{
				//是否采用特殊的Target选择机制？
			    ITargetSelector targetSelector=ConfigReader.getCommandSetting(command.getName()).getTargetSelector();
			    if (targetSelector!=null)
			        targetName=targetSelector.selectTarget(command);
			    result=executeOnTarget(command,targetName);
				done=true;
			}
            catch (CommandException e){
                e.printStackTrace();
                LogMgr.getLog(getClass()).error(e);
                if ("99999".equals(e.getErrorcode())){
                    ;
                	try {
                    	// The one-second pause spaces the attempts; an interrupt cuts it short and
                    	// is ignored.
                    	Thread.currentThread().sleep(1000);
                    } catch (InterruptedException e1) {
                    }
                    LogMgr.debug(this.getClass(),"Command["+command.getName()+"]对应的Target["+targetName+"]服务器连接不通!");
                    if ((++retry)<=3)
                        LogMgr.debug(this.getClass(),"正在尝试第["+retry+"]次连接...");
                    else
                        throw e;
                }
                else
                    throw e;
                // Reached only when another attempt remains; done stays false, so the loop runs
                // again.
                done=false;
			}
		}
		// After three failed "99999" attempts the last exception is rethrown.
		return result;
	}

    /**
     * 在给定的Target执行指定的Command
     *
     */
    public BaseCommand executeCom (BaseCommand command,String targetName) throws CommandException{
        boolean done=false;
        BaseCommand result=null;
        int retry=1;
        while (!done&&retry<=3){
            try{
                // Unlike the other overload, no selector is consulted, so every attempt goes to
                // the same target.
                result=executeOnTarget(command,targetName);
                done=true;
            }
            catch (CommandException e){
                e.printStackTrace();
                LogMgr.getLog(getClass()).error(e);
                if ("99999".equals(e.getErrorcode())){
                    ;
                	try {
                    	Thread.currentThread().sleep(1000);
                    } catch (InterruptedException e1) {
                    }
                    
                    LogMgr.debug(this.getClass(),"Command["+command.getName()+"]对应的Target["+targetName+"]服务器连接不通!");
                    if ((++retry)<=3)
                        LogMgr.debug(this.getClass(),"正在尝试第["+retry+"]次连接...");
                    else
                        throw e;
                }
                else
                    throw e;
                done=false;
            }
        }
        // Rethrows the last exception when all three attempts fail with "99999".
        return result;
    }

	///////////////////////////////
	//获取单态实例方法
	///////////////////////////////

	/**
	 * 反回单态类的唯一实例
	 *
	 * @return 唯一实例
	 * */
	public static CommandExecutor getInstance(){
//		if instance = null 时才去创建一个单态实例，因而可以尽可能减少方法的同步次数
		if (instance==null){
			synchronized(CommandExecutor.class){
				instance=new CommandExecutor();
			}
		}
		return instance;
	}

}
