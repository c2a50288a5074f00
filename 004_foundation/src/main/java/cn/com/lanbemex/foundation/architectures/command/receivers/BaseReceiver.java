/*
 * Base class for command receivers. It holds the Clientcommand being executed, reads that
 * command's input parameters by name, and encrypts or decrypts byte arrays through the ISecurity
 * instance taken from PoolManager. setClientCommand must be called before getParam or
 * getParamObject, because both go through getClientCommand and dereference the result. Subclasses
 * write their results back into the same command object.
 */
package cn.com.lanbemex.foundation.architectures.command.receivers;

import cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Clientcommand;
import cn.com.lanbemex.foundation.pool.PoolManager;
import cn.com.lanbemex.foundation.security.ISecurity;
import cn.com.lanbemex.foundation.security.SecurityResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 执行COMMAND接口时，提交执行的COMMAND对象RECEIVER基类.
 * 主要负责执行时取得执行参数，完成RECEIVER对象处理的结果返回到COMMAND对象内.
 * 
 *
 */
public class BaseReceiver {
	/**
	 * The logger is created for the runtime class, so messages from subclasses are logged under
	 * the subclass name.
	 */
	protected Log log = LogFactory.getLog(this.getClass());
	/**
	 * command对象
	 */
	protected Clientcommand clientCommand;
	
	/**
	 * 提交执行的COMMAND对象RECEIVER子类初始化方法.
	 */
	public BaseReceiver(){
		
	}
	
	
	
	/**
	 * decrypt数据
	 * @param indata
	 * @return
	 */
	public byte[] decrypt(byte[] indata){
		// The security object is looked up from the pool on each call and is not kept in a field.
		ISecurity security = (ISecurity)PoolManager.getPoolManagerInstance().getInstance("ISecurity");
		SecurityResult sResult = security.decrypt(indata);
		if(sResult.isSuccess()){
			return sResult.getOutData();
		}else{
			System.out.println(new StringBuffer("decrypt数据失败[").append(sResult.getResultMsg()).append("]!").toString());
			log.error(new StringBuffer("decrypt数据失败[").append(sResult.getResultMsg()).append("]!").toString());
			// On failure the message goes both to standard output and to the log, and the caller
			// gets null instead of an exception, so callers must check for null.
			return null;
		}
	}
	
	public byte[] encrypt(byte[] indata){
		ISecurity security = (ISecurity)PoolManager.getPoolManagerInstance().getInstance("ISecurity");
		SecurityResult sResult = security.encrypt(indata);
		if(sResult.isSuccess()){
			return sResult.getOutData();
		}else{
			System.out.println(new StringBuffer("encrypt数据失败[").append(sResult.getResultMsg()).append("]!").toString());
			log.error(new StringBuffer("encrypt数据失败[").append(sResult.getResultMsg()).append("]!").toString());
			return null;
		}
	}
	
	/**
	 * 得到当前要执行的COMMAND对象.
	 * 
	 * @return Clientcommand 当前要执行的COMMAND对象
	 */
	public Clientcommand getClientCommand(){
		return this.clientCommand;
	}
	
	/**
	 * 从当前要执行的COMMAND对象中获取执行时需要的输入参数.
	 * 
	 * @param paramName 输入参数名
	 * @return String 输入参数值,String格式
	 */
	public String getParam(String paramName) {
		Object obj = getClientCommand().getInputDataMap().get(paramName);
		String retn = "";
		// A missing key, or a key mapped to null, yields the empty string rather than null, so
		// callers cannot tell a missing parameter from one set to "".
		if (obj == null){
			return retn;
		}
		
		try{
			// If toString throws, the error is logged and the empty string is still returned.
			retn = obj.toString();
		} catch (Exception e){
			log.error("从clientcommand获取参数时转换成String出错!", e);
		}
		
		return retn;
	}
	
	/**
	 * 从当前要执行的COMMAND对象中获取执行时需要的输入参数.
	 * 
	 * @param paramName 输入参数名
	 * @return Object 输入参数值
	 */
	public Object getParamObject(String paramName) {
		// Unlike getParam, this hands back the command's value as it is, with no conversion to
		// String.
		return getClientCommand().getInputObject(paramName);
	}
	
	/**
	 * 设置当前要执行的COMMAND对象.
	 * 
	 * @param clientCommand COMMAND对象
	 */
	public void setClientCommand(Clientcommand clientCommand){
		this.clientCommand = clientCommand;
	}
}
