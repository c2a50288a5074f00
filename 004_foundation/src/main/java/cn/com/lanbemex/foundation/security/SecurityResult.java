/*
 * Mutable result carrier filled in by callers such as sendRequest, holding a success flag that
 * defaults to false, an accumulating message buffer, optional output bytes and the raw reply list.
 */
package cn.com.lanbemex.foundation.security;

import java.util.ArrayList;

public class SecurityResult {
	private boolean success = false;

	private StringBuffer resultMsg = new StringBuffer("");

	private byte[] outData;

	private ArrayList response;

	public boolean isSuccess() {
		return success;
	}

	public String getResultMsg() {
		return resultMsg.toString();
	}

	public void clearMsg() {
		this.resultMsg.delete(0, resultMsg.length());
	}

	/**
	 * Each call adds the text plus CRLF, so messages stack line by line; null is appended as
	 * "null".
	 */
	public void appendMsg(String msg) {
		this.resultMsg.append(new StringBuffer(String.valueOf(msg)).append("\r\n").toString());
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public ArrayList getResponse() {
		return response;
	}

	public void setResponse(ArrayList response) {
		this.response = response;
	}
	public byte[] getOutData() {
		return outData;
	}
	public void setOutData(byte[] outData) {
		this.outData = outData;
	}
}
