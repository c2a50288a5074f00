package cn.com.lanbemex.foundation.webfaster;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p/>
 * <p>Title: 框架基础包</p>
 * <p/>
 * <p>Description: WebFaster中ACTION的配置信息</p>
 *
 */
public class ActionMapping {
	
	/**ACTION的名称*/
    private String name;
    
    /**ACTION的路径*/
    private String path;
    
    /**ACTION对应的HANDLER*/
    private String handler;
    
    /**ACTION的有效域*/
    private String scope;
    
    /**成功FORWARD名称*/
    private String successForward;
    
    /**失败FORWARD名称*/
    private String failForward;
    
    /**参数Map*/
    private HashMap paramMap;
    
    /**成功FORWARD为空时跳转的ACTION路径*/
    private String successAction;
    
    /**失败FORWARD为空时跳转的ACTION路径*/
    private String failAction;
    
    /**需要传递的SESSION参数列表*/
    private ArrayList passedSessionAttributeList;
    
    /** 强制将参数回填到转发页面的字段中*/
    private boolean saveAttributeForward;
    
    /** 强制保存REQUEST变量到SESSION变量中*/
    private ArrayList saveRequestToSessionAttributeList;
    
    /**强制保存响应客户端的数据到SESSION中*/
    private ArrayList saveResponseToSessionAttributeList;
    
    /**是否需要显示等待转发画面*/
    private boolean showWaitingForward;

    /**
     * 读取该Action名称。
     *
     * @return String
     */
    public String getName() {
        return name;
    }

    /**
     * 设置该Action名称。
     *
     * @param name String
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 用于获取action的完整路径。
     *
     * @return String
     */
    public String getPath() {
        return path;
    }

    /**
     * 用于设置当前action的路径。
     *
     * @param path String
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * 用于获取当前action所对应的handler。
     *
     * @return String
     */
    public String getHandler() {
        return handler;
    }

    /**
     * 用于设置当前action所对应的handler。
     *
     * @param handler String
     */
    public void setHandler(String handler) {
        this.handler = handler;
    }

    /**
     * scope：定义此Action的有效范围。
     * 为session时，handler返回的数据保存到SESSION中。
     * @return String
     */
    public String getScope() {
        // The servlet compares this with "session" case-insensitively. Any other value, including
        // null, keeps handler output out of the session.
        return scope;
    }

    /**
     * 设置Action的Scope
     *
     * @param scope String
     */
    public void setScope(String scope) {
        this.scope = scope;
    }

    /**
     * 返回成功的forward的名称
     *
     * @return String
     */
    public String getSuccessForward() {
        // A null or empty value makes the servlet fall back to successAction as a redirect path. A
        // value containing "[%" is translated before lookup.
        return successForward;
    }

    /**
     * 设置成功Forward名称
     *
     * @param successForward String
     */
    public void setSuccessForward(String successForward) {
        this.successForward = successForward;
    }

    /**
     * 返回失败的FORWARD名称
     *
     * @return String
     */
    public String getFailForward() {
        return failForward;
    }

    /**
     * 设置失败Forward名称
     *
     * @param failForward String
     */
    public void setFailForward(String failForward) {
        this.failForward = failForward;
    }

    /**
     * 取参数Map
     *
     * @return HashMap
     */
    public HashMap getParamMap() {
        // The servlet clones this map on every request, so it must be non-null. Its entries are
        // the lowest-priority request values.
        return paramMap;
    }

    /**
     * 设置参数Map
     *
     * @param paramMap 参数Map
     */
    public void setParamMap(HashMap paramMap) {
        this.paramMap = paramMap;
    }

    /**
     * 取成功跳转的Action路径
     *
     * @return String
     */
    public String getSuccessAction() {
        // Used only when the success forward is empty. It is translated as a template before the
        // redirect.
        return successAction;
    }

    /**
     * 设置成功跳转的Action路径
     *
     * @param successAction 成功跳转的Action路径
     */
    public void setSuccessAction(String successAction) {
        this.successAction = successAction;
    }

    /**
     * 取失败跳转的Action路径
     *
     * @return String
     */
    public String getFailAction() {
        return failAction;
    }

    /**
     * 设置失败跳转的Action路径
     *
     * @param failAction 失败跳转的Action路径
     */
    public void setFailAction(String failAction) {
        this.failAction = failAction;
    }

    /**
     * 取得需要传递的SESSION参数列表
     *
     * @return ArrayList
     */
    public ArrayList getPassedSessionAttributeList() {
        // The servlet reads this without a null check, so it must be non-null. Its names never
        // override request values.
        return passedSessionAttributeList;
    }

    /**
     * 设置需要传递的SESSION参数列表
     *
     * @param passedSessionAttributeList ArrayList
     */
    public void setPassedSessionAttributeList(ArrayList passedSessionAttributeList) {
        this.passedSessionAttributeList = passedSessionAttributeList;
    }

    /**
     * 是否强制将参数回填到转发页面的字段中
     *
     * @return boolean
     */
    public boolean isSaveAttributeForward() {
        return saveAttributeForward;
    }

    /**
     * 设置是否强制将参数回填到转发页面的字段中
     *
     * @param saveAttributeForward boolean
     */
    public void setSaveAttributeForward(boolean saveAttributeForward) {
        this.saveAttributeForward = saveAttributeForward;
    }

    /**
     * 取得强制保存REQUEST变量到SESSION变量中
     *
     * @return ArrayList
     */
    public ArrayList getSaveRequestToSessionAttributeList() {
        // Applied only on success, after the handler. The list must be non-null.
        return saveRequestToSessionAttributeList;
    }

    /**
     * 设置强制保存REQUEST变量到SESSION变量中
     *
     * @param saveRequestToSessionAttributeList 强制保存REQUEST变量到SESSION变量中
     */
    public void setSaveRequestToSessionAttributeList(ArrayList saveRequestToSessionAttributeList) {
        this.saveRequestToSessionAttributeList = saveRequestToSessionAttributeList;
    }

    /**
     * 取得强制保存响应客户端的数据到SESSION中
     *
     * @return ArrayList
     */
    public ArrayList getSaveResponseToSessionAttributeList() {
        // Applied only on success. A key missing from the response stores a null attribute. The
        // list must be non-null.
        return saveResponseToSessionAttributeList;
    }

    /**
     * 设置强制保存响应客户端的数据到SESSION中
     *
     * @param saveResponseToSessionAttributeList 强制保存响应客户端的数据到SESSION中
     */
    public void setSaveResponseToSessionAttributeList(ArrayList saveResponseToSessionAttributeList) {
        this.saveResponseToSessionAttributeList = saveResponseToSessionAttributeList;
    }

    /**
     * 是否需要显示等待转发画面
     *
     * @return boolean
     */
    public boolean isShowWaitingForward() {
        // Takes effect only when a handler is set and a "webfaster-waiting" forward exists.
        return showWaitingForward;
    }

    /**
     * 设置是否需要显示等待转发画面
     *
     * @param showWaitingForward boolean
     */
    public void setShowWaitingForward(boolean showWaitingForward) {
        this.showWaitingForward = showWaitingForward;
    }

}
