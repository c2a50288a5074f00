/*
 * Reads cache definitions from XML files and prepares a cache client for each one. init runs in a
 * fixed order: first the bridge loader, then a recursive walk of the config directory, then the
 * queued XML-backed objects, and last one CacheClientInvoker per registered name. Each
 * cache-object element becomes a CachedObjectConfig that is added to the shared
 * CachedObjectsConfig. Entries whose reloader type is "xml" are also held in a list and loaded
 * only after every file has been read.
 */
package cn.com.lanbemex.foundation.cache2;

import cn.com.lanbemex.foundation.cache2.config.CacheReloaderConfig;
import cn.com.lanbemex.foundation.cache2.config.CachedObjectConfig;
import cn.com.lanbemex.foundation.cache2.config.CachedObjectsConfig;
import cn.com.lanbemex.foundation.cache2.exception.DualFileException;
import cn.com.lanbemex.foundation.cache2.exception.ReloadException;
import cn.com.lanbemex.foundation.cache2.objectloader.XmlLoader;
import cn.com.lanbemex.foundation.cache2.startup.CacheBridgeLoader;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 通用缓存管理器
 *
 */
public class CacheManager {
    //配置文件类型,当前只支持xml类型
    private static final String CONFIGFILETYPE = "xml";

    /**
     * Uses the same per-name lookup that init calls at the end, so after init this returns an
     * invoker that was already created for each configured name.
     */
    public static CacheClientInvoker getCacheInstance(String CacheName) {
        return CacheClientInvoker.getInstance(CacheName);
    }

    /**
     * 初始化方法
     * @param params HashMap
     * @return boolean
     */
    public boolean init(HashMap params) {
        // Every stage returns false as soon as it fails, so a false result means the stages after
        // it never ran.
        LogMgr.info(getClass(), "开始初始化缓存对象配置......");
        // This parameter is optional; a null or empty value selects the default "Cache" folder
        // under the application config path.
        String configPath = (String) params.get("CacheObjectConfigPath");
        try {
            // The bridge loader runs before any config file is read; a false result or an
            // exception stops init here.
            CacheBridgeLoader loader = new CacheBridgeLoader();
            boolean result=loader.load(params);
            if(!result){
            	LogMgr.error(this.getClass(),"通用缓存初始化失败！");
            	return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LogMgr.error(this.getClass(),"通用缓存初始化失败！"+ex.getMessage());
            return false;
        }

        // No separator is inserted before a given path, so a value of "/my" gives configPath +
        // "/my/" while "my" gives configPath + "my/". The trailing "/" matters because readAllFile
        // joins entry names straight onto it.
        if (StringUtil.isNullString(configPath))
            configPath = AppEnv.getConfigFilePath() + "/Cache/";
        else
            configPath = AppEnv.getConfigFilePath() + configPath + "/";
        try {
            configPath = FileUtil.formatFilePath(configPath);
            // If the directory does not exist, File.list returns null, and readAllFile then throws
            // a NullPointerException that is caught here, so init returns false.
            initCachedObjects(configPath);
        } catch (Exception ex) {
            ex.printStackTrace();
            LogMgr.error(getClass(), "初始化缓存对象配置异常.."+ex.getMessage());
            return false;
        }
        try {

            // This must follow the directory walk, because initConfig fills
            // xmlTypeCachedObjectList while files are read.
            initXmlTypeCachedObject();
        } catch (Exception ex) {
            ex.printStackTrace();
            LogMgr.error(getClass(), "初始化缓存对象配置异常.."+ex.getMessage());
            return false;
        }

        LogMgr.info(getClass(), "初始化缓存对象配置完成,开始创建CacheClientInvoker实例......");

        // Creates an invoker for each name now in the shared config map, and does so only after
        // all files and XML objects have loaded.
        HashMap map = CachedObjectsConfig.getInstance().getCachedMap();
        Iterator i = map.keySet().iterator();
        while (i.hasNext()) {
            String name = (String) i.next();
            CacheClientInvoker.getInstance(name);
        }
        LogMgr.info(getClass(),"缓存初始化成功完成!");

        return true;
    }

    //此List用来存储XML方式生成的对象的CachedObjectConfig，在读取完全部配置后统一加载这类对象
    ArrayList xmlTypeCachedObjectList = new ArrayList();
    //用来处理xml类型的生成
    private void initXmlTypeCachedObject(){
        // A failing config is only logged, and the loop moves on to the rest, so this method never
        // stops init.
        LogMgr.info(this.getClass(),"正在初始化xml方式存储的对象。。。");
        //初始化xml方式生成的对象。
        for(int i=0;i<xmlTypeCachedObjectList.size();i++){

            CachedObjectConfig config = (CachedObjectConfig)this.xmlTypeCachedObjectList.get(i);
            LogMgr.debug(getClass(), "正在加载文件："+config.getReloaderConfig().getSrc()+"的对象.");
            XmlLoader loader = new XmlLoader(config);
            try {
                loader.initXmlObjectMap();
            } catch (ReloadException e) {
                LogMgr.error(getClass(), "XML方式加载文件："+config.getReloaderConfig().getSrc()+"的对象出错。"+e.getMessage());
            }
        }
    }


    private void initCachedObjects(String dir) {
            readAllFile(dir);
    }

    /**
     * Subdirectories are read recursively with '/' added. An exception from one entry, such as
     * DualFileException, is logged, and the other entries are still read.
     */
    public void readAllFile(String dir) {
        LogMgr.debug(getClass(), "正在初始化文件夹[" + dir + "]下的缓存配置文件...");
        String[] ls = new File(dir).list();
        for (int i = 0; i < ls.length; i++) {
            try {
                if (new File(dir + ls[i]).isDirectory())
                    readAllFile(dir + ls[i] + '/');
                else
                    initConfig(dir + ls[i]);
            } catch (Exception ex) {
                ex.printStackTrace();
                LogMgr.error(getClass(),
                             "文件[" + dir + ls[i] +
                             "]读取失败!:" + ex.getMessage());
            }
        }
    }

    /**
     * Files whose extension is not xml, and files without a cache-objects element, are skipped
     * without error.
     */
    public void initConfig(String filePath) throws DualFileException {
        if (!FileUtil.isValidExtendName(filePath, CONFIGFILETYPE)) {
            return;
        }
        String config = "";
        config = FileUtil.readFile(filePath);
        XmlNode xmlNode = XmlUtil.getFirstElementNode(config, "cache-objects");
        if (xmlNode == null)
            return;
        //处理缓存对象
        XmlNode[] nodes = XmlUtil.getElementNodeList(config, "cache-object");
        for (int i = 0; i < nodes.length; i++) {
            String name = nodes[i].getAttribute("name");
            String objectName = nodes[i].getAttribute("object");
            String keyObject = nodes[i].getAttribute("key");
            String cacheName = nodes[i].getAttribute("cacheType");
            String duration = nodes[i].getAttribute("duration");
            String cacheGroupName = nodes[i].getAttribute("cachegroup");

            //获取reloader配置
            String reloadStr = nodes[i].getNodeStr();
            // The search runs on this node's own text, so each cache-object picks up only its own
            // reloader element.
            XmlNode reloadNode = XmlUtil.getFirstElementNode(reloadStr,
                "reloader");

            // type stays "" when no reloader element is present, so such an entry is not queued
            // for XML loading.
            String type ="";
            CacheReloaderConfig reloadConfig = null;
            if (reloadNode != null) {
                type = reloadNode.getAttribute("type");
                String loaderClass = reloadNode.getAttribute("class");
                String src = reloadNode.getAttribute("src");
                if ("xml".equals(type)) {
                    // For xml reloaders, src is resolved under the config root, so "data/a.xml"
                    // becomes configPath + "/data/a.xml".
                    src = AppEnv.getConfigFilePath() + "/" + src;
                }
                String value = reloadNode.getValueStr();
                reloadConfig =
                        new CacheReloaderConfig(type, loaderClass, src, value);
            }
            boolean storeTrueKeyValue = SysUtil.getBoolean(nodes[i].
                getAttribute("storeTrueKeyValue"));

            //配置了缓存组时使用带缓存组的配置
            CachedObjectConfig objectConfig=null;
            // The group-aware constructor is used only when a cachegroup attribute is present.
            if(StringUtil.isNullString(cacheGroupName)){
                objectConfig = new CachedObjectConfig(name,objectName,keyObject,cacheName,duration,storeTrueKeyValue,reloadConfig);
            }else{
                objectConfig = new CachedObjectConfig(name,objectName,keyObject,cacheName,duration,storeTrueKeyValue,reloadConfig,cacheGroupName);
            }

            //type为xml的缓存对象单独记录，稍后统一加载
            if("xml".equals(type)){
                xmlTypeCachedObjectList.add(objectConfig);
            }

            // Names must be unique across all files. A duplicate throws, the remaining nodes of
            // this file are not processed, and the entries already registered from it stay in
            // place.
            CachedObjectConfig o = getObjectsConfig().getObjectConfig(objectConfig
                .getName());
            if (o != null)
                throw new DualFileException("存在多个[" +
                                            objectConfig.getName() +
                                            "]的配置");
            getObjectsConfig().appendCachedConfig(objectConfig);
            LogMgr.debug(getClass(), "初始化缓存配置文件" + filePath + " 的缓存对象" + name + "成功！");
        }
    }

    /**
     * This field is bound lazily to the shared singleton unless a config was injected earlier
     * through setObjectsConfig.
     */
    private CachedObjectsConfig objectsConfig = null;

    public CachedObjectsConfig getObjectsConfig() {
        if (objectsConfig == null) {
            objectsConfig = CachedObjectsConfig.getInstance();
        }
        return objectsConfig;
    }

    /**
     * init's final loop reads CachedObjectsConfig.getInstance() directly rather than this field.
     */
    public void setObjectsConfig(CachedObjectsConfig objectsConfig) {
        this.objectsConfig = objectsConfig;
    }


}
