package cn.com.lanbemex.foundation.architectures.command.commands;

import java.io.Serializable;
import java.util.HashMap;

/**
 * BaseClientCommand <br>
 * 
 */
public class BaseClientCommand implements Serializable {
	private HashMap inputDataMap;
	private HashMap outPutDataMap;
    private boolean success;
    /**
     * Starts empty, so getResultMsg returns "" before any append.
     */
    private StringBuffer resultMsg = new StringBuffer("");
	
    public void appendResultMsg(String msg){
    	// String.valueOf turns a null msg into the text "null", so appending never fails; each
    	// message ends with CRLF, so "a" then "b" gives "a\r\nb\r\n".
    	StringBuffer temp = new StringBuffer(String.valueOf(msg));
    	temp.append("\r\n");
    	this.resultMsg.append(temp);
    }
	/**
	 * @return the inputDataMap
	 */
	public HashMap getInputDataMap() {
		return inputDataMap;
	}
	
	/**
	 * Throws NullPointerException until setInputDataMap has been called with a map; a missing key
	 * returns null.
	 */
	public Object getInputObject(Object key) {
		return inputDataMap.get(key);
	}
	
	/**
	 * @return the outPutDataMap
	 */
	public HashMap getOutPutDataMap() {
		return outPutDataMap;
	}
	
	/**
	 * Same rule as getInputObject: needs setOutPutDataMap first, else NullPointerException.
	 */
	public Object getOutputObject(Object key) {
		return outPutDataMap.get(key);
	}
	
	/**
	 * @return the resultMsg
	 */
	public String getResultMsg() {
		return resultMsg.toString();
	}
	
	/**
	 * @return the success
	 */
	public boolean isSuccess() {
		return success;
	}
	/**
	 * @param inputData the inputDataMap to set
	 */
	public void setInputDataMap(HashMap inputData) {
		this.inputDataMap = inputData;
	}
	/**
	 * @param outPutData the outPutDataMap to set
	 */
	public void setOutPutDataMap(HashMap outPutData) {
		this.outPutDataMap = outPutData;
	}
	/**
	 * @param success the success to set
	 */
	public void setSuccess(boolean success) {
		this.success = success;
	}
}
