/*
 * Default adapter that turns a request map into a BaseSlptVO carrying a generated handle ID, a
 * fresh HandleResult and identity fields taken from the sender. Its filter reports no error and
 * its database hooks do nothing.
 */
package cn.com.lanbemex.foundation.slpt;

import cn.com.lanbemex.foundation.util.SysUtil;

import java.util.HashMap;

/**
 * @descs IBusinessAdapter的缺省实现
 * @see cn.com.lanbemex.foundation.slpt.IBusinessAdapter
 */
public class DefaultBusinessAdapterImpl implements IBusinessAdapter {

    //从servlet的request对象，创建BaseSlptVO对象
    public BaseSlptVO buildVO(HashMap request) {
        BaseSlptVO vo = new BaseSlptVO();
        vo.setRequestDataMap(request);

        // Computed after setRequestDataMap because getUniqueHandleID reads sender and action_code
        // back through the VO's request parameters.
        vo.setUniqueHandleID(getUniqueHandleID(vo));
        vo.setHandleResult(new HandleResult());

        vo.setSender(vo.getRequestParameter("sender"));//设置Sender属性
        // The client certificate user is the sender itself, the server side is fixed to "default",
        // and the client version is taken from the reserve field.
        vo.setClientCertUserID(vo.getSender());//设置ClientCertUserID属性
        vo.setServerCertUserID("default");//设置ServerCertUserID属性
        vo.setClientVersion(vo.getRequestParameter("reserve"));//设置ClientVersion属性
        return vo;
    }

    //通过BaseSlptVO对象，得到本笔交易的唯一HandleID
    public String getUniqueHandleID(BaseSlptVO vo) {
        // Joins sender, action code, a millisecond timestamp and four random characters with
        // underscores, so two requests from one sender for one action in the same millisecond
        // still differ by the random suffix.
        String id = new StringBuffer().append(vo.getRequestParameter("sender"))
                                    .append("_")
                                    .append(vo.getRequestParameter("action_code"))
                                    .append("_")
                                    .append(SysUtil.getSysDate("yyyyMMddHHmmssSSS"))
                                    .append("_")
                                    .append(SysUtil.getRandomStr(4))
                                    .toString();
        return id;
    }

    //在处理用户请求之前的过滤操作，缺省返回空串
    public String doFilter(BaseSlptVO vo) {
        // Returns an empty string, never an error code.
        return "";
    }

    //缺省情况下,不往数据库写请求日志信息
    public void writeRequestInfoToDB(BaseSlptVO vo) {
        //nothing,子类可以进行重写此方法
    }

    //缺省情况下,不往数据库写请求处理结果信息
    public void writeRequestDealResultToDB(BaseSlptVO vo) {
        //nothing,子类可以进行重写此方法
    }
}
