/*
 * Routes the BaseVO carried by a command either to a JMS queue or to a handler class named in the
 * vo. Data with action code 9090 is sent to a queue or fails; other data follows the
 * NetGateOutQueue setting and falls back to local handling when sending fails. handle returns the
 * command it was given.
 */
package cn.com.lanbemex.foundation.architectures.command.receivers;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Clientcommand;
import cn.com.lanbemex.foundation.jms.IMessageHandler;
import cn.com.lanbemex.foundation.jms.JmsManager;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.startup.AppEnv;

import java.util.HashMap;

/**
 * 网关传递过来的数据,在本地处理
 * <br>1. 电话报税数据,发送到指定的队列<br>
 * <br>2. 其他数据,本地同步处理<br>
 * 
 * 
 */
public class NetGateReceiver extends BaseReceiver{

  public NetGateReceiver(){
  }
  
  /**
   * 调用messageHandler进行本地处理.
   * 
   */
  private void handleLocally(BaseVO vo){
  	IMessageHandler messageHandler = null;
		try {
			// The class name comes from the vo's "messageHandler" parameter; the class must
			// implement IMessageHandler and have an accessible no-arg constructor, otherwise the
			// failure is rethrown wrapped in a RuntimeException.
			messageHandler = Class.forName((String)vo.getParameter("messageHandler"), false, NetGateReceiver.class.getClassLoader()).asSubclass(IMessageHandler.class).newInstance();
			messageHandler.handle(vo);
			System.out.println("messageHandler处理成功!");
		} catch (Exception e) {
			System.out.println(new StringBuffer("messageHandler处理失败[").append(e.getMessage()).append("]!").toString());
			e.printStackTrace();
			throw new RuntimeException("messageHandler处理失败", e);
		}
  }

  /**
   * 提交执行的COMMAND对象RECEIVER子类主控方法.
   * 实现数据的传递到本地或者外网
   * 
   * @return Clientcommand Command对象
   */
  public Clientcommand handle(){
    System.out.println("NetGateReceiver收到网闸传递来的数据,正在处理...");
    
		HashMap inputDataMap = this.clientCommand.getInputDataMap();
		BaseVO vo = (BaseVO)inputDataMap.get("vo");
		
		//电话报税数据发往指定队列
		if("9090".equals((String)vo.getObject("action_code"))){
			// The queue name comes from the vo's "AppQueue" entry and defaults to "DhbsQueue"; a
			// send failure here is rethrown, with no local fallback.
			String queueName = (String)vo.getObject("AppQueue");
			if(queueName == null){
				queueName = "DhbsQueue";
			}
			try {
				JmsManager.getInstance().send(queueName,vo);
		  } catch (Exception e) {
		  	LogMgr.debug(this.getClass(),new StringBuffer("电话报税数据发送错误...").append(e.getMessage()).toString());
		  	throw new RuntimeException("电话报税数据发送错误", e);
		  }

	    return clientCommand;
		}
		
		String queueName = AppEnv.getParameter("NetGateOutQueue");
		// With no outbound queue configured, the vo is handled synchronously, and a handler
		// failure propagates as a RuntimeException.
		if ( queueName == null ){
			//没有设置外网队列,转入本地处理
			handleLocally(vo);
		} else {
			//有传递给外网的数据队列
			
			if("ResponseOutsideQueue".equals(queueName))
			{//发送到outside
				// On either recognised queue a send failure falls back to local handling; any
				// other configured queue name matches neither branch, so the vo is neither sent
				// nor handled.
				try {
					JmsManager.getInstance().send(queueName,vo);
			  } catch (Exception e) {//发送jms出现异常,改为本地同步处理
			  	System.out.println("发送Jms 出现异常，系统改为同步处理...");
			  	handleLocally(vo);
			  }
			}else if("RequestInsideQueue".equals(queueName))
			{
				try {
					JmsManager.getInstance().send(queueName,vo);
				} catch (Exception e) {
					System.out.println("发送Jms 出现异常，系统改为同步处理...");
			  	handleLocally(vo);
				}
			}
		}
    return clientCommand;
  }
}
