/*
 * Holds the settings of one action mapping as a plain bean of strings, lists, a map and two flags.
 * Each field is read and written only through its own getter and setter, with no checks or
 * defaults beyond Java's own null and false.
 */
package cn.com.lanbemex.foundation.webfaster;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>
 * Title: 请求地址与处理类的对应
 * </p>
 * 
 * <p>
 * Description: action请求参数对应处理类的定义
 * </p>
 * 
 */

public class ActionMapping {

	/**
	 * 请求名
	 */
	private String name;

	/**
	 * 路径参数名
	 */
	private String path;

	/**
	 * 
	 * 处理类
	 */
	private String handler;

	/**
	 * 数据范围
	 */
	private String scope;

	/**
	 * 成功时的转发页面
	 */
	private String successForward;

	/**
	 * 失败时的转发页面
	 */
	private String failForward;

	/**
	 * request参数转换
	 */
	private HashMap paramMap;

	/**
	 * Like every reference field here, this stays null until its setter is called; the getter
	 * supplies no fallback value.
	 */
	private String successAction;

	private String failAction;

	private ArrayList passedSessionAttributeList;

	/**
	 * Defaults to false until setSaveAttributeForward is called; showWaitingForward below behaves
	 * the same way.
	 */
	private boolean saveAttributeForward;

	/**
	 * Setters for these lists store the caller's list itself rather than a copy. A caller that
	 * changes the list afterwards changes this mapping too.
	 */
	private ArrayList saveRequestToSessionAttributeList;

	private ArrayList saveResponseToSessionAttributeList;

	private boolean showWaitingForward;

	public String getFailAction() {
		return failAction;
	}

	public String getFailForward() {
		return failForward;
	}

	public String getHandler() {
		return handler;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the stored map itself, so entries a caller adds or removes through it change the
	 * mapping.
	 */
	public HashMap getParamMap() {
		return paramMap;
	}

	public ArrayList getPassedSessionAttributeList() {
		return passedSessionAttributeList;
	}

	public String getPath() {
		return path;
	}

	public ArrayList getSaveRequestToSessionAttributeList() {
		return saveRequestToSessionAttributeList;
	}

	public ArrayList getSaveResponseToSessionAttributeList() {
		return saveResponseToSessionAttributeList;
	}

	public String getScope() {
		return scope;
	}

	public String getSuccessAction() {
		return successAction;
	}

	public String getSuccessForward() {
		return successForward;
	}

	/**
	 * The "is" prefix on boolean getters follows JavaBeans naming, so bean introspection finds
	 * this property as saveAttributeForward.
	 */
	public boolean isSaveAttributeForward() {
		return saveAttributeForward;
	}

	public boolean isShowWaitingForward() {
		return showWaitingForward;
	}

	public void setFailAction(String failAction) {
		this.failAction = failAction;
	}

	public void setFailForward(String failForward) {
		this.failForward = failForward;
	}

	public void setHandler(String handler) {
		this.handler = handler;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Keeps the caller's map by reference, so later changes to that map show up in this mapping.
	 */
	public void setParamMap(HashMap paramMap) {
		this.paramMap = paramMap;
	}

	public void setPassedSessionAttributeList(ArrayList passedSessionAttributeList) {
		this.passedSessionAttributeList = passedSessionAttributeList;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setSaveAttributeForward(boolean saveAttributeForward) {
		this.saveAttributeForward = saveAttributeForward;
	}

	public void setSaveRequestToSessionAttributeList(
			ArrayList saveRequestToSessionAttributeList) {
		this.saveRequestToSessionAttributeList = saveRequestToSessionAttributeList;
	}

	public void setSaveResponseToSessionAttributeList(
			ArrayList saveResponseToSessionAttributeList) {
		this.saveResponseToSessionAttributeList = saveResponseToSessionAttributeList;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public void setShowWaitingForward(boolean showWaitingForward) {
		this.showWaitingForward = showWaitingForward;
	}

	public void setSuccessAction(String successAction) {
		this.successAction = successAction;
	}

	public void setSuccessForward(String successForward) {
		this.successForward = successForward;
	}
}
