/*
 * Top-level cache settings: a total size limit, a per-block size limit, a default lifetime and the
 * per-cache BlockConfig map, all rendered together by toString.
 */
package cn.com.lanbemex.foundation.cache2.core.object;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** 配置缓存对象
 */
public class CommonCacheConfig implements Serializable {
    private int maxMemSize = 60; // 缓存对象总大小
    private int maxBlockSize = 10; // 缓存块最大长度
    // 缓存默认失效时间（秒）
    private long duration = 7 * 24 * 60 * 60;
    // 缓存块配置，键为缓存名，值为 BlockConfig
    private Map configMap = new HashMap();

    public void setDuration(long d) {
        duration = d;
    }

    public long getDuration() {
        return duration;
    }

    public void setMaxMemSize(int size) {
        maxMemSize = size;
    }

    public int getMaxMemSize() {
        return maxMemSize;
    }

    public void setMaxBlockSize(int size) {
        maxBlockSize = size;
    }

    public int getMaxBlockSize() {
        return maxBlockSize;
    }

    public void setConfigMap(Map map) {
        // Keeps the given map itself rather than a copy, so later changes by the caller show here;
        // toString needs every key to be a String and every value a BlockConfig.
        configMap = map;
    }

    public Map getConfigMap() {
        return configMap;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("\r\nmaxMemSize:" + getMaxMemSize())
                .append("\r\nmaxBlockSize:" + getMaxBlockSize())
                .append("\r\ndefaultDuraiotn:" + getDuration());
        // HashMap key order is unspecified, so the blocks may appear in any order in the text.
        Iterator i = configMap.keySet().iterator();
        while (i.hasNext()) {
            String key = (String) i.next();
            BlockConfig bc = (BlockConfig) configMap.get(key);
            buf.append("\r\n").append(bc.toString());
        }
        return buf.toString();
    }
}
