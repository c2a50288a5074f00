/*
 * Passes a request to ActionControler. The action code comes from the configuration, or from the
 * request if the configuration has none. An unknown code is refused and an error message is stored
 * on the VO.
 */
package cn.com.lanbemex.foundation.logic.handlers;

import cn.com.lanbemex.foundation.action.ActionControler;
import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

/**
 * ActionDispatchHandler
 */
public class ActionDispatchHandler extends AbstractLogicHandler {

	public ActionDispatchHandler() {
		super();
	}
	
	/**
	 * <p>方法描述: 将请求转交给ActionControler执行对应的Action</p>
	 */
	public void handle(String xmlConfig, BaseVO vo) {
		XmlNode actionNameNode = null;
		String actionCode = "";
		// The <action-name> element in the config takes priority over the action_code request
		// parameter, which is used only when that element's value is blank.
		if ( (actionNameNode = XmlUtil.getFirstElementNode(xmlConfig, "action-name")) != null) {
			actionCode = actionNameNode.getValueStr();
		}
		if (StringUtil.isNullString(actionCode)) {
			actionCode = vo.getRequestParameter("action_code");
		}
		// For an unknown code, the error is logged and stored under "error", and the method
		// returns without running anything.
		if (!ActionControler.existAction(actionCode)) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("系统在ActionFramework的中找不到Action[code:");
			buffer.append(actionCode);
			buffer.append("]!系统拒绝继续执行!");
			LogMgr.debug(this.getClass(),buffer.toString());
			vo.setResponseObject("error", buffer.toString());
			return;
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append("正在调用ActionControler执行Action[code:");
		buffer.append(actionCode);
		buffer.append("]...");
		LogMgr.debug(this.getClass(), buffer.toString());
		ActionControler.getInstance().executeAction(actionCode, vo);
		LogMgr.debug(this.getClass(), "ActionControler处理正常完成!");
		return;
	}
}
