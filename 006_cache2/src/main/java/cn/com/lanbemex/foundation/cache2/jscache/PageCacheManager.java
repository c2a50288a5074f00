/*
 * Lazily created single entry point that routes content requests and reloads to a cache manager
 * chosen by the resource's Version type. Only the select type is wired in, through a static
 * SelectCacheManager created on the first getInstance call.
 */
package cn.com.lanbemex.foundation.cache2.jscache;

import cn.com.lanbemex.foundation.cache2.jscache.comp.SelectCacheManager;

import java.util.Map;

/**
 * 缓存管理类
 */
public class PageCacheManager {
    private static PageCacheManager pm = null;
    private Map errorMap;

    private PageCacheManager() {
    };

    /**
     * 反回缓存代理入口
     * @return
     */
    public static PageCacheManager getInstance() {
        if (pm == null) {
            pm = new PageCacheManager();
            // The constructor is private, so every instance comes through here, and select is set
            // before any instance method runs.
            init(); // 初始化各个缓存实现类
        }
        return pm;
    }

    private static SelectCacheManager select = null;

    /**
     * 解析版本获得内容
     * @param resource
     * @return
     */
    public String getContent(String resource) {
        // A null version makes getType throw inside the try, so the method returns null, as it
        // does for any other failure.
        Version version = VersionManager.getInstance().getVersion(resource); // 获取版本号
        try {
            // Only VERSION_TYPE_SELECT produces content; every other type gives "", and any
            // exception gives null.
            switch (version.getType()) {
                case PageCacheConstants.VERSION_TYPE_SELECT :
                    return select.getJson(version.getResource());
                default:
                    return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // 重新加载缓存
    public void reloadContent(Version version) {
        try {
            // Types other than VERSION_TYPE_SELECT are ignored, and a failing reload is only
            // printed, never reported to the caller.
            switch (version.getType()) {
                case PageCacheConstants.VERSION_TYPE_SELECT :
                    select.reLoad(version);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void init() {
        select = new SelectCacheManager();
    }

    public Map getErrorMap() {
        return errorMap;
    }

    public void setErrorMap(Map errorMap) {
        this.errorMap = errorMap;
    }

}
