package cn.com.dalderix.zhns.jcpt.common.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 业务交易VO:业务流水号、口令、业务报文及附带的内容文件,经SOA服务整体传送。
 */
public class BusinessVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String businessID;

	private String password;

	private String businessXml;

	/**
	 * Starts empty, never null, and the getter returns this same list, so callers add files to it
	 * directly.
	 */
	private ArrayList contentFileList = new ArrayList();

	public String getBusinessID() {
		return businessID;
	}

	public String getPassword() {
		return password;
	}

	public String getBusinessXml() {
		return businessXml;
	}

	public ArrayList getContentFileList() {
		return contentFileList;
	}
}
