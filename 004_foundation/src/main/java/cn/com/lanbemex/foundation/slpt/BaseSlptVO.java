package cn.com.lanbemex.foundation.slpt;

import cn.com.lanbemex.foundation.action.BaseVO;

/**
 * SLPT交易的VO:在BaseVO之上增加交易标识、处理结果、证书用户及数据目录等属性,
 * 各属性以其名称存于附加对象中(getParameter("uniqueHandleID")可取到)。
 */
public class BaseSlptVO extends BaseVO {

    private static final long serialVersionUID = 1L;

    /**
     * These values live in the object map, not the request or response maps. Getters return the
     * value's toString, or null when absent.
     */
    public String getUniqueHandleID() { return getParameter("uniqueHandleID"); }
    public void setUniqueHandleID(String v) { setObject("uniqueHandleID", v); }

    /**
     * Storing a non-HandleResult under "handleResult" through setObject makes this cast throw.
     */
    public HandleResult getHandleResult() { return (HandleResult) getObject("handleResult"); }
    public void setHandleResult(HandleResult v) { setObject("handleResult", v); }

    public String getSender() { return getParameter("sender"); }
    public void setSender(String v) { setObject("sender", v); }

    public String getClientCertUserID() { return getParameter("clientCertUserID"); }
    public void setClientCertUserID(String v) { setObject("clientCertUserID", v); }

    public String getServerCertUserID() { return getParameter("serverCertUserID"); }
    public void setServerCertUserID(String v) { setObject("serverCertUserID", v); }

    /**
     * There is no getter; read it through getParameter("clientVersion").
     */
    public void setClientVersion(String v) { setObject("clientVersion", v); }

    public String getRequestDataPath() { return getParameter("requestDataPath"); }
    public void setRequestDataPath(String v) { setObject("requestDataPath", v); }

    public String getResponseDataPath() { return getParameter("responseDataPath"); }
    public void setResponseDataPath(String v) { setObject("responseDataPath", v); }
}
