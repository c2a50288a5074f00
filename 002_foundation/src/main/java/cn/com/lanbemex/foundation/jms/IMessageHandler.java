package cn.com.lanbemex.foundation.jms;

import cn.com.lanbemex.foundation.action.BaseVO;

/**
 * <p>
 * Title:报文处理器
 * </p>
 * <p>
 * Description:报文处理器
 * </p>
 */
public interface IMessageHandler {
    /**
     * Implementations need a public no-argument constructor, because JdlsMDBBean creates a new one
     * for every message.
     */
    public abstract void handle(BaseVO baseVO);
}
