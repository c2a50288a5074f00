/*
 * Carries a command's data between caller and receiver: an input map, an output map, a success
 * flag and an accumulated result message. The constructor gives every field a non-null value, but
 * the map setters accept any map, including null.
 */
package cn.com.lanbemex.foundation.architectures.command.commands;

import java.io.Serializable;
import java.util.HashMap;

@SuppressWarnings("rawtypes")
public class BaseClientCommand implements Serializable {

    private static final long serialVersionUID = 1729959230109288927L;

	private HashMap inputDataMap;

    private HashMap outPutDataMap;
    
    // 返回结果描述
    private StringBuffer resultMsg;
    
    // 是否成功
    private boolean success;

    public BaseClientCommand() {
        super();
        this.inputDataMap = new HashMap();
        this.outPutDataMap = new HashMap();
        // Starting empty lets appendResultMsg append without a null check.
        this.resultMsg = new StringBuffer("");
    }
    
    public HashMap getOutPutDataMap() {
		return outPutDataMap;
	}

	public void setOutPutDataMap(HashMap resultDataMap) {
		this.outPutDataMap = resultDataMap;
	}
	
    public String getResultMsg() {
		return resultMsg.toString();
	}

	public HashMap getInputDataMap() {
        return inputDataMap;
    }

    public void setInputDataMap(HashMap clientData) {
    	this.inputDataMap = clientData;
    }

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
	
    /**
     * Throws NullPointerException once setInputDataMap(null) has been called, as BaseCommand does
     * on the command a receiver returns.
     */
    public Object getInputObject(Object key) {
        return this.inputDataMap.get(key);
    }
    
    public Object getOutputObject(Object key) {
        return this.outPutDataMap.get(key);
    }
    
    /**
     * Each message ends with CRLF, so appending "a" then "b" makes getResultMsg return
     * "a\r\nb\r\n".
     */
    public void appendResultMsg(String msg) {
    	this.resultMsg.append(msg+"\r\n");
    }
}
