package cn.com.lanbemex.foundation.xml;

import java.io.Serializable;

/**
* <p>Title: WriteResult</p>
* <p>Description: 根据规则将数据写到文件中返回结果集</p>
*/

public class WriteResult implements Serializable {

	/**
	* 错误信息
	*/
	private StringBuffer errorMsgBuffer = new StringBuffer();
	
	/**
	* 是否成功
	*/
	private boolean success = true;

	/**
	* 写文件的XML字符串
	*/
	private String result;

	/**
	* appendErrorMsg
	* @param errorMsg 错误信息
	*/
	public void appendErrorMsg(String errorMsg)
	{
		// Each message ends with CRLF, so getError yields one message per line in the order they
		// were appended.
		errorMsgBuffer.append(errorMsg).append("\r\n");
	}

	/**
	* getError
	* @return String
	*/
	public String getError()
	{
		// Success and failure notes are both appended, so this text is non-empty even when the
		// write succeeded.
		return errorMsgBuffer.toString();
	}

	/**
	* getResult
	* @return String
	*/
	public String getResult()
	{
		return result;
	}

	/**
	* isSuccess
	* @return boolean
	*/
	public boolean isSuccess()
	{
		return success;
	}

	/**
	* setResult
	* @param resultString 设置结果字符串
	*/
	public void setResult(String resultString)
	{
		this.result = resultString;
	}

	/**
	* setSuccess
	* @param isSuccess 设置是否成功
	*/
	public void setSuccess(boolean isSuccess)
	{
		this.success = isSuccess;
	}

}
