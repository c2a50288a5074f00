/*
 * Executes a service for a command. The control parameters for service id, user id, password and
 * global-transaction flag are removed from the command's input map. The remaining entries are
 * passed to SoaServiceManager as service arguments, and the returned map becomes the command's
 * output.
 */
package cn.com.lanbemex.foundation.architectures.command.receivers;

import cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Clientcommand;
import cn.com.lanbemex.foundation.architectures.soa.manager.SoaServiceManager;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.util.HashMap;

/**
 * 业务组件化(SOA)服务提交TaxService.
 * <p>
 * 提交TaxComand方式主要执行业务组件化服务，该类接收Command对象的执行，
 * 然后调用SoaServiceManager中的服务执行方法，最后把服务返回结果放置到Clientcommand
 * 的OutPutDataMap对象，以返回到前台.
 * 
 */
public class SoaReceiver extends BaseReceiver{
	public SoaReceiver(){
	}
	
	/**
	 * 执行指定的服务.
	 * <p>
	 * 接收CommandAction的clientCommand中存放的请求参数，
	 * 提交SoaServiceManager进行SOA组件化服务执行.<br/>
	 * <pre>
	 * 提交请求参数时,请求参数列表除服务定义需要的参数外(对应InputDataMap属性),还需要:<br/>
	 * _soa_serviceId: 需要执行的服务Id
	 * _soa_userId   : 当前的操作员Id
	 * _soa_password : 当前的操作员密码
	 * _soa_globalTransaction : 是否全局事务方式调用
	 * </pre>
	 * @return Clientcommand 处理结果
	 */
	public Clientcommand doService() {
		// Success is set to true up front and is not updated from the service result here.
		clientCommand.setSuccess(true);
		HashMap requestParameter = clientCommand.getInputDataMap();
		
		//取出来请求的服务id
		String serviceId = (String)requestParameter.remove("_soa_serviceId");
		String userId=(String)requestParameter.remove("_soa_userId");
		String password=(String)requestParameter.remove("_soa_password");
		LogMgr.debug(this.getClass(),new StringBuffer("\r\n系统通过COMMAND架构进入开始调用SOA服务构件[")
				.append(serviceId).append("]...").toString());

		// By this point all four control keys are gone, and requestParameter holds only the
		// service's own arguments.
		boolean globalTransaction = SysUtil.getBoolean((String)requestParameter.remove("_soa_globalTransaction"));
		
		//执行响应服务请求
	  HashMap servicenResult=SoaServiceManager.getInstance().doService(serviceId, requestParameter,userId,password,globalTransaction);
	  //把结果放置道clientCommand中
		clientCommand.setOutPutDataMap(servicenResult);
		return clientCommand;
	}
}
