package cn.com.lanbemex.foundation.cache2.config;

/**
 * 缓存对象的reloader配置:type(custom/db/xml)、class(自定义加载类)、src(db时为数据库名,xml时为文件路径)、
 * value(db时为SQL,xml时为对象键属性列表)
 */
public class CacheReloaderConfig {
    private String type;
    private String loaderClass;
    private String src;
    private String value;

    public CacheReloaderConfig(String type, String loaderClass, String src, String value) {
        this.type = type;
        this.loaderClass = loaderClass;
        this.src = src;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public String getLoaderClass() {
        return loaderClass;
    }

    public String getSrc() {
        return src;
    }

    public String getValue() {
        return value;
    }
}
