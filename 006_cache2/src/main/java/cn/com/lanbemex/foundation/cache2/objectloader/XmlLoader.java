/*
 * Serves cached objects read from an XML file of a configured class. Each load first runs
 * initXmlObjectMap, which parses the file with XStream and stores every object in the cache chosen
 * by the config's cache type. It then looks the requested key up in that same cache. Stored keys
 * are the concatenated values of the mapped getters followed by the class name; load rebuilds the
 * key from a String or an IKeyVO's getKey, so both must use that same concatenation.
 */
package cn.com.lanbemex.foundation.cache2.objectloader;

import cn.com.lanbemex.foundation.cache2.IKeyVO;
import cn.com.lanbemex.foundation.cache2.IObjectLoader;
import cn.com.lanbemex.foundation.cache2.client.CacheClient;
import cn.com.lanbemex.foundation.cache2.config.CachedObjectConfig;
import cn.com.lanbemex.foundation.cache2.core.Cache;
import cn.com.lanbemex.foundation.cache2.exception.ReloadException;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.FileUtil;

import com.thoughtworks.xstream.XStream;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class XmlLoader implements IObjectLoader {
	private String objectClassName;
	private String path;
	private String mapping;
	private String[] objectKeyProperties;
	private HashMap objectMap;
	private CachedObjectConfig config;
	private long duration;
	/**
	 * The mapping is split into key properties only here, so a later setMapping does not change
	 * them.
	 */
	public XmlLoader(CachedObjectConfig config){
		this.path = config.getReloaderConfig().getSrc();
		this.objectClassName = config.getObjectName();
		this.mapping = config.getReloaderConfig().getValue();
		this.config = config;
		this.duration=config.getDuration();
		initKeyProperties();
	}
	public Object load(Object keyObject) throws ReloadException {
		// The whole file is reparsed and every entry rewritten on each call, so edits to the file
		// show up at the next load.
		initXmlObjectMap();
		String key = "";
		// A key of any other type, or null, leaves the prefix empty, so only the class name is
		// looked up.
		if(keyObject instanceof String){
			key = (String)keyObject;
		}else if(keyObject instanceof IKeyVO){
			key = ((IKeyVO) keyObject).getKey();
		}
		// Example: key "A12" for class pkg.Item becomes "A12pkg.Item", matching an object whose
		// mapped values were "A1" and "2".
		key = key+getObjectClassName();
		String cacheType = config.getCacheType();
		Cache cache = CacheClient.getInstance().getCacheByType(cacheType);
		Object o = cache.get(key);
		if(o==null){
			throw new ReloadException("指定的配置文件"+getPath()+"里没有绑定KEY:"+key+"对应的对象!");
		}else{
			return o;
		}
	}
	
	public void initXmlObjectMap() throws ReloadException{
		XStream xStream = new XStream();
		String objectClassName = getObjectClassName();
		// The alias lets the XML use the simple class name, such as Item for pkg.Item, as its
		// element name.
		int pos = objectClassName.lastIndexOf(".");
		String className = objectClassName.substring(pos+1);
		Class objectClass = null;
		try {
			objectClass = Class.forName(objectClassName);
		} catch (ClassNotFoundException e) {
			LogMgr.error(this.getClass(), "获得缓存对象的Class出错："+e.getMessage());
			throw new ReloadException("找不到缓存对象的Class:"+e.getMessage());
		}
		xStream.alias(className,objectClass);
		String xmlStr = FileUtil.readFile(path);
		// The root element must deserialize to an ArrayList; otherwise the cast throws
		// ClassCastException.
		ArrayList objects = (ArrayList) xStream.fromXML(xmlStr);
		for(int i=0;i<objects.size();i++){
			String keyValue = makeObjectKey(objects.get(i));
			cacheObject(keyValue,objects.get(i));
		}
	}
	
	private void initKeyProperties(){
		String tempMaping = getMapping();
		// Example: " Code, Type " gives code and type. Lower-casing does not matter because getter
		// lookup ignores case.
		String mappings[] = tempMaping.split(",");
		objectKeyProperties = new String[mappings.length];
		for(int i=0;i<mappings.length;i++){
			objectKeyProperties[i] = mappings[i].trim().toLowerCase();
		}
	}
	
	private String makeObjectKey(Object xmlObject) throws ReloadException{
		String keyValue = "";
		// Values are appended in mapping order with no separator between them.
		for(int p=0;p<objectKeyProperties.length;p++){
			try {
				keyValue = keyValue + getFieldValue(objectKeyProperties[p], xmlObject);
			} catch (Exception e) {
				LogMgr.error(this.getClass(), "获取ＸＭＬ对象的　键值出错："+e.getMessage());
				throw new ReloadException("获取ＸＭＬ对象的　键值出错："+e.getMessage());
			}
		}
		keyValue = keyValue+getObjectClassName();
		return keyValue;
	}
	private void cacheObject(String key,Object xmlObject){
		String cacheType = config.getCacheType();
		Cache cache = CacheClient.getInstance().getCacheByType(cacheType);
		// A positive duration is passed to the cache with the entry; zero or a negative value
		// stores it without one.
		if(duration>0)
			cache.put(key,xmlObject,duration);
		else
			cache.put(key,xmlObject);
	}
	private String getFieldValue(String fieldName,Object keyObject) throws SecurityException, NoSuchFieldException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, ReloadException{
		Class keyClass = keyObject.getClass();
		Method ms[] = keyClass.getMethods();
		String needMethodName  = "get"+fieldName;
		Method neeMethod = null;
		for(int i=0;i<ms.length;i++){
			if(ms[i].getName().toLowerCase().equals(needMethodName.toLowerCase())){
				neeMethod = ms[i];
				break;
			}
		}
		if(neeMethod==null){
			throw new ReloadException("没有找到指定的属性："+fieldName+"的get方法");
		}
		Object param[] = {};
		Object result = neeMethod.invoke(keyObject, param);
		return result.toString();
	}
	public String getObjectClassName() {
		return objectClassName;
	}
	public void setObjectClassName(String objectClassName) {
		this.objectClassName = objectClassName;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getMapping() {
		return mapping;
	}
	public void setMapping(String mapping) {
		this.mapping = mapping;
	}
	public HashMap getObjectMap() {
		// Creates an empty map on first access, so this getter never returns null.
		if(objectMap==null){
			objectMap = new HashMap();
		}
		return objectMap;
	}
	public void setObjectMap(HashMap objectMap) {
		this.objectMap = objectMap;
	}
	public CachedObjectConfig getConfig() {
		return config;
	}
	public void setConfig(CachedObjectConfig config) {
		this.config = config;
	}
	
}
