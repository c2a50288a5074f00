/*
 * Holds the connection, manager, command word and service parameters passed from
 * AbstractBusinessHandle through the pool to BusinessServeJob, with no setters.
 */
package cn.com.lanbemex.foundation.service;

public class BusinessServeJobPara{
	private ConnectSession conn;
	private ServiceManager sm;
	private String head;
	private ServePara para;
	public BusinessServeJobPara(ConnectSession conn,ServiceManager sm,String head,ServePara para){
		this.conn = conn;
		this.sm = sm;
		this.head = head;
		this.para = para;
	}
	public ConnectSession getConn() {
		return conn;
	}
	public ServiceManager getSm() {
		return sm;
	}
	public String getHead() {
		return head;
	}
	public ServePara getPara() {
		return para;
	}
}
