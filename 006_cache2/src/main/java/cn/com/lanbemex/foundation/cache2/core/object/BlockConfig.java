/*
 * Holds one cache block's settings: its name, handler class name, enabled, division and default
 * flags, description and config file path, plus a map from method keys to method names. Instances
 * are Serializable and are kept as the values of CommonCacheConfig's configMap, keyed by cache
 * name.
 */
package cn.com.lanbemex.foundation.cache2.core.object;

import java.io.Serializable;
import java.util.HashMap;

/** 配置缓存块对象
 */
public class BlockConfig implements Serializable {
    private String name; // 键名

    private String clazz; // 处理类名

    private boolean enabled = true; // 是否启用开关

    private boolean division = true; // 是否使用缓存块 开关

    private String description = ""; // 缓存块描述

    private String configpath = null; // 配置文件路径

    private boolean first = false; // 是否是默认实现缓存

    // 是否是default
    public boolean isDefault() {
        return first;
    }

    // 设置缓存是否是default
    public void setDefault(boolean d) {
        first = d;
    }

    // 设置缓存名
    public void setCacheName(String name) {
        this.name = name;
    }

    public String getCacheName() {
        return name;
    }

    // 设置缓存的处理类
    public void setCacheClass(String clazz) {
        this.clazz = clazz;
    }

    public String getCacheClass() {
        return clazz;
    }

    // 设置当前缓存的是否使用
    public void setCacheEnabled(boolean e) {
        enabled = e;
    }

    public boolean isCacheEnabled() {
        return enabled;
    }

    // 设置当前缓存中是否使用分块
    public void setCacheDivision(boolean d) {
        division = d;
    }

    public boolean isCacheDivision() {
        return division;
    }

    public void setCacheDescription(String des) {
        description = des;
    }

    public String getCacheDescription() {
        return description;
    }

    // 设置配置文件路径
    public void setCacheConfigPath(String path) {
        configpath = path;
    }

    public String getCacheConfigPath() {
        return configpath;
    }

    public BlockConfig() {
        // The map is created here rather than at its declaration; the declaration's "= null" runs
        // before this constructor body, so it does not undo this assignment.
        cacheMethods = new HashMap();
    }

    // ----------------------------------------------------扩展方法定义---------------------------------------------
    private HashMap cacheMethods = null;

    /**
     * Stores value under name; adding the same name again replaces the earlier value.
     */
    public void addCacheMothedNames(String name, String value) {
        cacheMethods.put(name, value);
    }

    public String getCacheMethodName(String name) {
        // A name that was never added makes get return null, so the toString call throws
        // NullPointerException instead of returning null.
        return cacheMethods.get(name).toString();
    }

    /**
     * Each field goes on its own CRLF-prefixed line; the method-name map is left out.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("\r\nname:" + name)
                .append("\r\nclass:" + clazz)
                .append("\r\nenable:" + enabled)
                .append("\r\ndivision:" + division)
                .append("\r\ndefault:" + first)
                .append("\r\npath:" + configpath)
                .append("\r\ndescription:" + description);
        return buf.toString();
    }
}
