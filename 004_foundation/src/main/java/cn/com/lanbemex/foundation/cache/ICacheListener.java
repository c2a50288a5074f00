package cn.com.lanbemex.foundation.cache;

import java.util.HashMap;

/**
 * 接口ICacheListener<br/>
 * 描述：所有的缓存监听器都必须实现的接口
 */
public interface ICacheListener
{
    //设置监听缓存容器
    void setCacheContainer(ICacheContainer cacheContainer);
    // 设置由配置文件中PARAM参数生成的参数对Map
    void setParamMap(HashMap paramMap);
    // 开始启动监听器
    void startListen();
}
