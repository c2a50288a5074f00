package cn.com.lanbemex.foundation.xml;

import java.io.Serializable;

/**
 * Xml解析处理结果
 * 
 *  
 */
public class XmlTranslatorResult implements Serializable {

	/**
	 * False until set; translate sets it to true first, then to false on any error.
	 */
	private boolean success;

	/**
	 * Messages are joined with CRLF, one per appendMsg call.
	 */
	private StringBuffer resultMsg = new StringBuffer("");

	private String content;

	private String name;

	public void appendMsg(String msg) {
		resultMsg.append(msg + "\r\n");
	}

	/**
	 * @return Returns the content.
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return Returns the resultMsg.
	 */
	public String getResultMsg() {
		return resultMsg.toString();
	}

	/**
	 * @return Returns the success.
	 */
	public boolean isSuccess() {
		return success;
	}

	/**
	 * @param content
	 *            The content to set.
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * @param name
	 *            The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param success
	 *            The success to set.
	 */
	public void setSuccess(boolean success) {
		this.success = success;
	}

}
