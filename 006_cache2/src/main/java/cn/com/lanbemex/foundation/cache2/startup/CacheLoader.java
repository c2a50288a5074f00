/*
 * Startup plug-in that resets the shared cached-objects configuration, creates a fresh
 * CacheManager from the load parameters and sets the MemCached client's log level from the debug
 * parameter. changeConfigFile works on the manager kept here, so load must run first.
 */
package cn.com.lanbemex.foundation.cache2.startup;

import cn.com.lanbemex.foundation.cache2.CacheManager;
import cn.com.lanbemex.foundation.cache2.config.CachedObjectsConfig;
import cn.com.lanbemex.foundation.cache2.exception.DualFileException;
import cn.com.lanbemex.foundation.startup.AbstractAppPlugIn;

import com.danga.MemCached.MemCachedClient;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * 提供对缓存组件的启动全初始化操作.
 */

public class CacheLoader extends AbstractAppPlugIn {
    private static final Logger log = Logger.getLogger(CacheLoader.class);

    private CacheManager manager;
    
    /**
     * 插拔组件加载器.
     * <br>
     * 此组件加载器需要请求参数<br>
     * CacheObjectConfigPath=IOC使用的配置文件路径<br>
     */
    public boolean load(HashMap params) {
        log.debug("通用缓存组件开始启动.......");
        // Emptied before the new manager initialises, so nothing from an earlier load carries
        // over.
        CachedObjectsConfig.getInstance().clear();
        manager = new CacheManager();
        boolean result = manager.init(params);
        String configPath = (String) params.get("CacheObjectConfigPath");
        super.setConfigFilePath(configPath);

        
        //设置MemCached Client的日志打印级别
        com.danga.MemCached.Logger logger = com.danga.MemCached.Logger.getLogger(MemCachedClient.class.getName());
        // Only the exact string "true" selects level 1; an absent or any other value gives 3, and
        // a non-String value throws ClassCastException.
        if("true".equals((String) params.get("debug"))){
        	logger.setLevel(1);
        }else{
        	logger.setLevel(3);
        }
        return result;
    }

    /**
     * 手工切换配置文件并加载.
     * @param configFileName 配置文件的全路径名
     */
    public void changeConfigFile(String configFileName) {
        try {
            manager.initConfig(configFileName);
        } catch (DualFileException ex) {
            // The error is logged and swallowed; callers get no signal that the switch failed.
            log.error(ex);
        }
    }

    public void unload() {

    }    
}
