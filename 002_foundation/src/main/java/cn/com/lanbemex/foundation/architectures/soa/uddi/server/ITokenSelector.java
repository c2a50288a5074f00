package cn.com.lanbemex.foundation.architectures.soa.uddi.server;

import cn.com.lanbemex.foundation.architectures.soa.uddi.server.domain.ClientDomain;

import java.util.LinkedList;

/**
 * <p>Description: 该方法定义一个令牌选择器的接口,用以实现定义多种令牌选择的算法</p>
 */

public interface ITokenSelector {

    /**
     * 定义一个从候选令牌中选择令牌的方法
     * @param operationName      操作名称
     * @param tmpTokenList       候选令牌列表
     * @return Token             返回选择成功后的令牌，否则为null
     */
    Token select(String operationName,LinkedList tmpTokenList, ClientDomain cd, String serviceName, String cllibackAddress,
           String requestNo, boolean async);
}
