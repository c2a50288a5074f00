package cn.com.lanbemex.foundation.architectures.command.targets;

import cn.com.lanbemex.foundation.architectures.command.commands.BaseCommand;
import cn.com.lanbemex.foundation.architectures.command.util.CommandException;

import java.rmi.RemoteException;
import java.util.Properties;

import javax.ejb.CreateException;

/**
* 该类表示在本地直接执行命令的调用目标。
*
*/

public class LocalTarget implements IBaseTarget {


	///////////////////////////////
	//构造函数
	///////////////////////////////

	/**
	* 构造函数。
	*/

	public LocalTarget(Properties p){
		
	}

	///////////////////////////////
	//执行方法
	///////////////////////////////

	/**
	 * 执行操作的具体方法，具体的目标通过实现该方法来执业不同的操作。
	 *
	 * @param command 具体的BaseCommand对象，封装完整的业务操作请求信息。
	 * @return BaseCommand  服务执行处理完毕后的命令对象
	 * @exception CommandException 操作过程当中抛出的异常。
	 * */

	public BaseCommand executeCommand(BaseCommand command) throws CommandException,CreateException,RemoteException{
		
//		命令对象的执行效用（即dataMap的处理）交给自身去完成

		command.execute();

//		把完成效用处理的命令对象作为结果对象返回。

		return command;
	}
}
