/*
 * Contract for turning a request map into a BaseSlptVO and for the filter and persistence hooks
 * applied to that VO.
 */
package cn.com.lanbemex.foundation.slpt;

import java.util.HashMap;

/**
 * @descs
 *         业务交易适配器，主要提供特殊的业务交易数据适配服务
 */
public interface IBusinessAdapter {
    public BaseSlptVO buildVO(HashMap request);//从servlet的request对象，创建BaseSlptVO对象

    public String doFilter(BaseSlptVO vo);//在处理用户请求之前的过滤操作，返回SUCCESS或错误码

    public void writeRequestInfoToDB(BaseSlptVO vo);//往数据库写请求日志信息

    public void writeRequestDealResultToDB(BaseSlptVO vo);//往数据库写请求处理结果信息


}
