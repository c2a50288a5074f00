/*
 * Runs a command through ActionHandlerForCommand. It requires the "mapping-action-name" request
 * parameter, passes the whole request map to a new handler and makes the handler's map the
 * response.
 */
package cn.com.lanbemex.foundation.architectures.soa.agent.service;

import cn.com.lanbemex.foundation.architectures.soa.agent.BaseServiceVO;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.webfaster.ActionHandlerForCommand;

import java.util.HashMap;

/**
 * 命令过程调用类，采用命令模式的服务构件类<br>
 * <service id="doCommand" desc="调用命令动作"><br>
		<implementation-class>cn.com.lanbemex.foundation.architectures<br>
		.soa.agent.service.CommandService</implementation-class><br>
	</service><br>
<br>
 * 请求参数格式如下：<br>
 * <br>
 * requestData=<br>
 * <root><br>
	<command-id></command-id><br>
	<parameterName1>value11</parameterName1><br>
	<parameterName2>value22</parameterName2><br>
   </root>
 * 
 */
public class CommandService extends AbstractService {
	
	/**
	 * 执行服务。
	 * 
	 * @param serviceVO
	 */
	public void doService(BaseServiceVO serviceVO) {
		String commandId = serviceVO.getRequestParameter("mapping-action-name");
		// An empty command name fails the request before any handler is created.
		if (StringUtil.isNullString(commandId)){
			serviceVO.setError("mapping-action-name参数不能为空!");
			return;
		}
		ActionHandlerForCommand actionHandler=new ActionHandlerForCommand();
		HashMap resMap=actionHandler.handle(serviceVO.getRequestDataMap());
		// The handler's map replaces the response map as a whole, so anything set earlier in the
		// response is dropped.
		serviceVO.setResponseDataMap(resMap);
	}
}
