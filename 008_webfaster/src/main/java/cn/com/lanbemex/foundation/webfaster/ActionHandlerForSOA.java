package cn.com.lanbemex.foundation.webfaster;

import cn.com.lanbemex.foundation.architectures.soa.SoaServiceInvoker;

import java.util.HashMap;

/**
 * <p/>
 * <p>Title: 框架基础包</p>
 * <p/>
 * <p>Description: WebFaster提供Handler的基础包</p>
 *
 */
public class ActionHandlerForSOA implements IActionHandler {

    /**
     * 处理请求的主过程
     *
     * @param request 请求Map
     * @return response响应Map
     */
    public HashMap handle(HashMap request) {
        // The service id comes from the request map, so it can be a configured or a client
        // parameter. A missing id is passed on as null.
        String _jdlsSoaServiceId = (String) request.get("_jdlsSoaServiceId");
        return SoaServiceInvoker.getInstance().doService(_jdlsSoaServiceId, request);
    }
}
