/*
 * Runs a named logic unit on behalf of a command, or reinitializes the application when a flag
 * parameter is true. In the normal path the request map is wrapped in a BaseVO together with a
 * fresh response map, the VO is passed to LogicManager, and the VO's response map becomes the
 * command's output. Success follows the init result in one path and the "error" entry in the
 * other.
 */
package cn.com.lanbemex.foundation.architectures.command.receivers;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Clientcommand;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.logic.LogicManager;
import cn.com.lanbemex.foundation.startup.AppMgr;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.util.HashMap;

/**
 * 后台接收TaxCommand方式调用逻辑的接收对象.
 * <p>
 * 提交TaxComand方式主要执行逻辑，该类接收Command对象的初始化参数和客户端请求参数，
 * 然后打包成VO对象，调用LogicManager中的handle方法，最后把BaseVO中的responseDataMap
 * 放置到Clientcommand的OutPutDataMap对象，以返回到前台.
 */
public class LogicReceiver extends BaseReceiver {
	public LogicReceiver() {
	}

	/**
	 * 执行指定的逻辑处理.
	 * <p>
	 * 接收CommandAction的clientCommand中存放的请求参数，
	 * 封装成VO，然后提交LogicManager进行处理，并把处理结果返回到clientCommand中.<br/>
	 * <pre>
	 * 提交时的请求参数列表：
	 * logic-name:逻辑的名称
	 * </pre>
	 * <pre>
	 * 返回的结果参数列表：
	 * error:处理成功时为0，否则为非0的值
	 * </pre>
	 * 
	 * @return Clientcommand 处理结果
	 */
	public Clientcommand handle() {
		// Success is assumed and "error" is preset to "0", so a logic that leaves the response
		// untouched counts as successful.
		clientCommand.setSuccess(true);
		HashMap retn = new HashMap();
		retn.put("error", "0");

		HashMap requestParameter = clientCommand.getInputDataMap();
		String initialSystemPhrase = (String) requestParameter.get("init_config_lhy_809040_420197_329087");// 系统初始化短语
		// When this parameter reads true, no logic runs: only AppMgr.initApp is called. Its
		// boolean becomes the command's success, and on failure the message replaces "0" under
		// "error".
		if (SysUtil.getBoolean(initialSystemPhrase)) {// 如果系统初始化短语为真，系统须重新初始化CONFIG对象
			LogMgr.debug(this.getClass(),
					"\r\n系统正在重新初始化EJB层的CONFIG...");
			String message = "";
			boolean result = AppMgr.initApp();
			if (result) {
				message = "EJB层的CONFIG初始化成功!";
			} else {
				message = "EJB层的CONFIG初始化失败!";
				retn.put("error", message);
			}

			LogMgr.debug(this.getClass(), message);

			clientCommand.setSuccess(result);
			clientCommand.setOutPutDataMap(retn);
			return clientCommand;
		}

		BaseVO vo = new BaseVO();
		vo.setRequestDataMap(requestParameter);
		// The VO receives retn as its response map, so the preset "0" survives unless the logic
		// overwrites it.
		vo.setResponseDataMap(retn);

		// 从请求参数中取得逻辑名称，并调用LogicManager的handle方法处理
		String logicIid = (String) requestParameter.get("logic-name");
		LogicManager.getInstance().handle(logicIid, vo);
		// 取得处理结果中的error参数，然后返回到clientCommand对象
		clientCommand.setSuccess("0".equals(vo.getResponseParameter("error")));
		clientCommand.setOutPutDataMap(vo.getResponseDataMap());

		return clientCommand;
	}
}
