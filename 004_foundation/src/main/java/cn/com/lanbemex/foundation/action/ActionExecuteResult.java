package cn.com.lanbemex.foundation.action;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Action执行结果的表示。
 * 
 */

public class ActionExecuteResult implements Serializable{

	/**
	 * Defaults to false, so a result that is never updated reads as failure.
	 */
	private boolean success = false;
	
	/**
	 * Messages accumulate; each appended message ends with CRLF.
	 */
	private StringBuffer resultMsg = new StringBuffer("");

	/**
	 * Stays null unless the engine reached the point of reading the VO's response map.
	 */
	private HashMap resultMap = null;
	
	public void appendMsg(String msg) {
		resultMsg.append(msg).append("\r\n");
	}
	
	/**
	 * 
	 * @return HashMap
	 */
	public HashMap getResultMap() {
		return resultMap;
	}
	
	/**
	 * 
	 * @return String
	 */
	public String getResultMsg() {
		return resultMsg.toString();
	}
	
	/**
	 * 
	 * @return boolean
	 */
	public boolean isSuccess() {
		return success;
	}
	
	/**
	 * 
	 * @param resultMap HashMap
	 */
	public void setResultMap(HashMap resultMap) {
		this.resultMap = resultMap;
	}
	
	/**
	 * 
	 * @param success boolean
	 */
	public void setSuccess(boolean success) {
		this.success = success;
	}
	
}
