package cn.com.lanbemex.foundation.service.sctp;

import java.io.Serializable;

/**
 * SCTP命令处理结果: 处理器返回后整体序列化发回客户端
 */
public class CommandHandleResult implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Defaults until the handler sets them: not successful, empty error, null result.
	 */
	private boolean success = false;
	private String error = "";
	private byte[] result;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public byte[] getResult() {
		return result;
	}

	public void setResult(byte[] result) {
		this.result = result;
	}
}
