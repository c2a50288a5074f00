/*
 * Holds the details of one client token request for display in ClientMonitor: who asked, which
 * service, the request attributes, the result map, the success flag, the error text, the start
 * time and the elapsed time. The start time is taken from SysUtil when the object is constructed
 * unless setBeginTime replaces it.
 */
package cn.com.lanbemex.foundation.architectures.soa.uddi.server.clientmonitor;

import cn.com.lanbemex.foundation.util.SysUtil;

import java.util.HashMap;

public class ClientRequestInstance {
	
	
	private String clientName;
	private String password;
	private String serviceId;
	/**
	 * These three default to empty strings so the rendered table shows a blank cell, while fields
	 * without a default render as null.
	 */
	private String businessTypeValue="";
	private String dataSizeValue="";
	private String soaContainerVersion="";	
	private HashMap result;
	/**
	 * Defaults to false, so a record added without setSuccess(true) counts as a failure in
	 * ClientMonitor's failCount.
	 */
	private boolean success=false;	
	private String error;
	private String beginTime=SysUtil.getSysDate24();
	private long wasteTime;
	
	
	
	public void setClientName(String clientName) {
		this.clientName = clientName;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}
	
	public void setBusinessTypeValue(String businessTypeValue) {
		this.businessTypeValue = businessTypeValue;
	}
	public void setDataSizeValue(String dataSizeValue) {
		this.dataSizeValue = dataSizeValue;
	}
	public void setSoaContainerVersion(String soaContainerVersion) {
		this.soaContainerVersion = soaContainerVersion;
	}
	public void setResult(HashMap result) {
		this.result = result;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	/**
	 * Recording an error always clears success; a later setSuccess(true) would set it back, so the
	 * last of the two calls decides.
	 */
	public void setError(String error) {
		this.error = error;
		this.success=false;
	}
	public void setWasteTime(long wasteTime) {
		this.wasteTime = wasteTime;
	}
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	public String getClientName() {
		return clientName;
	}
	public String getPassword() {
		return password;
	}
	public String getServiceId() {
		return serviceId;
	}
	
	
	public String getBusinessTypeValue() {
		return businessTypeValue;
	}
	public String getDataSizeValue() {
		return dataSizeValue;
	}
	public String getSoaContainerVersion() {
		return soaContainerVersion;
	}
	public HashMap getResult() {
		return result;
	}
	public boolean isSuccess() {
		return success;
	}
	public String getError() {
		return error;
	}
	public String getBeginTime() {
		return beginTime;
	}
	public long getWasteTime() {
		return wasteTime;
	}
	
	
	
	

}
