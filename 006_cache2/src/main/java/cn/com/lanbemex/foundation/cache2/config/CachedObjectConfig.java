/*
 * Holds the settings of one cached object as read from configuration: its name, source object
 * name, key, cache type, lifetime, group and reloader. Both full constructors take the duration as
 * text and parse it to a long, so a bad number fails at construction. Instances are stored by name
 * in CachedObjectsConfig.
 */
package cn.com.lanbemex.foundation.cache2.config;

public class CachedObjectConfig {
    private String name;
    //原始对象名称
    private String objectName;
    //对象主键
    private String keyObject;
    //对象的缓存类型
    private String cacheType;
    //duration = -1 forever
    private long duration;
    //This parameter is means the element is belong to one section. the properties that belong to every one 
    //section is -- named in xml file :   cache-group. 
    private String cacheGroupName = "";
    /**
     * Reloader settings for this object, passed in by the constructors; may be null when the
     * object has none.
     */
    private CacheReloaderConfig reloaderConfig;
    //to decide the element, while this value is true : there will get the key'value in xml,
    //Or need the reloader can get data.
    private boolean storeTrueKeyValue;

    /**
     * Leaves duration 0, storeTrueKeyValue false and the group as the empty string; fields are
     * then set through setters.
     */
    public CachedObjectConfig() {
    }

    /**
     * Does not touch the group, so cacheGroupName stays the empty string.
     */
    public CachedObjectConfig(String name, String objectName, String keyObject,
                              String cacheType, String duration, boolean storeTrueKeyValue, CacheReloaderConfig reloaderConfig) {
        this.name = name;
        this.objectName = objectName;
        this.keyObject = keyObject;
        this.cacheType = cacheType;
        this.reloaderConfig = reloaderConfig;
        // Long.parseLong throws NumberFormatException for null or non-numeric text; for example
        // "3600" becomes 3600 and "-1" becomes -1.
        this.duration = Long.parseLong(duration);
        this.storeTrueKeyValue = storeTrueKeyValue;
    }
	
    /**
     * Same as the seven-argument constructor but also sets the group name.
     */
    public CachedObjectConfig(String name, String objectName, String keyObject,
                              String cacheType, String duration, boolean storeTrueKeyValue, CacheReloaderConfig reloaderConfig, String cacheGroup) {
        this.name = name;
        this.objectName = objectName;
        this.keyObject = keyObject;
        this.cacheType = cacheType;
        this.reloaderConfig = reloaderConfig;
        this.duration = Long.parseLong(duration);
        this.storeTrueKeyValue = storeTrueKeyValue;
		// Overwrites the empty default; a null group argument is stored as null.
		this.cacheGroupName = cacheGroup;
    }


    public String getKeyObject() {
        return keyObject;
    }

    public void setKeyObject(String keyObject) {
        this.keyObject = keyObject;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }


    public CacheReloaderConfig getReloaderConfig() {
        return reloaderConfig;
    }

    public void setReloaderConfig(CacheReloaderConfig reloaderConfig) {
        this.reloaderConfig = reloaderConfig;
    }

    public String getCacheType() {
        return cacheType;
    }

    public void setCacheType(String cacheType) {
        this.cacheType = cacheType;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isStoreTrueKeyValue() {
        return storeTrueKeyValue;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setStoreTrueKeyValue(boolean storeTrueKeyValue) {
        this.storeTrueKeyValue = storeTrueKeyValue;
    }

    public String getCacheGroupName() {
        return cacheGroupName;
    }

    public void setCacheGroupName(String cacheGroupName) {
        this.cacheGroupName = cacheGroupName;
    }
}
