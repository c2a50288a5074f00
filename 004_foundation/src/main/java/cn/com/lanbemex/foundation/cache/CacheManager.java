/*
 * Loads cache definitions from XML, either one file or every xml file in a directory, into a
 * static map from cache name to CacheElement. It creates container and listener classes by
 * reflection, then sends get, put and refresh by cache name to the element's container. The
 * instance lives in a static field: getInstance() creates it on first use from CacheConfig.xml
 * beside this class, while getInstance(path) always builds a new one. Unknown cache names are
 * logged, and the call then returns null or does nothing.
 */
package cn.com.lanbemex.foundation.cache;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>Title: 缓存管理器</p>
 * <p>Description: 基础平台公共模块</p>
 * <p>管理所有的缓存，使用单例模式。
 * 所有缓存在使用之前，必须填加在配置文件中!</p>
 */
public class CacheManager {
    /**
     * 配置文件的名字
     */
    private static final String CONFIG_FILE_NAME = "CacheConfig.xml";
    /**
     * 缓存管理器配置文件的路径
     */
    private static String configPath = null;
    /**
     * 缓存元素Map
     */
    private static HashMap elementMap;
    /**
     * 单例模式，唯一实例
     */
    private static CacheManager instance = null;
    
    /**
     * Replaces the static map before loading, so caches from an earlier instance are dropped. With
     * a null path the CacheConfig.xml resource must exist, because getPath is called on the lookup
     * result directly.
     */
    private CacheManager(String configPath){
        CacheManager.elementMap = new HashMap();
        if(configPath==null){
            CacheManager.configPath = this.getClass().getResource(CacheManager.CONFIG_FILE_NAME).getPath();
        }else{
            CacheManager.configPath = configPath;
        }
        loadConfig();
    }

    /**
     * 加载配置文件
     */
    private void loadConfig() {
        /**
         * 读取缓存配置文件
         */
        File file = new File(configPath);
        // A missing path leaves the map empty, yet isInited still reports true because the
        // instance is assigned.
        if (!file.exists()) {
            return;
        }
        /**
         * 如果是目录
         */
        if (file.isDirectory()) {
            // Each directory entry is loaded in turn. For duplicate names across files, the later
            // file wins, and File.list gives no guaranteed order.
            String files[] = file.list();
            for (int i = 0; i < files.length; i++) {
                loadConfigFile(FileUtil.formatFilePath(configPath) + files[i]);
            }
        } else {
            loadConfigFile(configPath);
        }
    }
    
    /**
     * 加载配置文件，文件文件名可任意取
     * @param configPath
     */
    private void loadConfigFile(String configPath) {
        /**
         * 如果不是xml文件，不加载
         */
        if (!FileUtil.isValidExtendName(configPath, "xml")) {
            return;
        }
        String configStr = FileUtil.readFile(configPath);
        if(StringUtil.isNullString(configStr)){return;}
        
        XmlNode[] cacheNodes = XmlUtil.getElementNodeList(configStr,"CACHE");
        if(cacheNodes==null){return;}

        for(int i=0;i<cacheNodes.length;i++){
            String cacheNodeStr = cacheNodes[i].getValueStr();
            XmlNode enable = XmlUtil.getFirstElementNode(cacheNodeStr,"ENABLE");
            // A missing ENABLE means enabled; only a value that SysUtil.getBoolean reads as false
            // skips the cache.
            if (enable != null && !SysUtil.getBoolean(enable.getValueStr())) {
                continue;
            }
            CacheElement element = new CacheElement();
            
            // NAME, CACHE_OBJECT and DESCRIPTION nodes are required, because getValueStr is called
            // on each lookup result directly.
            element.setName(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(cacheNodeStr,"NAME").getValueStr()));

            element.setCacheObject(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(cacheNodeStr,"CACHE_OBJECT").getValueStr()));

            XmlNode cacheContainerNode = XmlUtil.getFirstElementNode(cacheNodeStr,"CACHE_CONTAINER");
            String cacheContainerType = cacheContainerNode.getAttribute("type");
            // This parse runs outside the try, so a missing or non-numeric capacity escapes
            // loadConfigFile and the constructor, and later caches are not loaded.
            long cacheContainerCapacity = Long.parseLong(cacheContainerNode.getAttribute("capacity"));
            try{
                // The type attribute is a full class name that must have an accessible no-arg
                // constructor. On failure the error is logged and the element is still registered
                // with no container.
                ICacheContainer cc = (ICacheContainer)Class.forName(cacheContainerType).newInstance();
                cc.setCapacity(cacheContainerCapacity);
                cc.setParamMap(parseParams(cacheContainerNode.getValueStr()));
                element.setCacheContainer(cc);
            }catch(Exception ex){
                LogMgr.error(this.getClass(),ex.getMessage());
                ex.printStackTrace();
            }

            XmlNode cacheListenerNode = XmlUtil.getFirstElementNode(cacheNodeStr,"CACHE_LISTENER");
            if(cacheListenerNode!=null){
                String cacheListenerType = cacheListenerNode.getAttribute("type");
                try{
                    // The listener receives its params and this element's container before
                    // startListen runs, so it never starts unbound. If container creation failed,
                    // it gets null.
                    ICacheListener listener = (ICacheListener)Class.forName(cacheListenerType).newInstance();
                    listener.setParamMap(parseParams(cacheListenerNode.getValueStr()));
                    listener.setCacheContainer(element.getCacheContainer());
                    element.setCacheListener(listener);
                    listener.startListen();//打开监听
                }catch(Exception ex){
                    LogMgr.error(this.getClass(),ex.getMessage());
                    ex.printStackTrace();
                }
            }
            element.setDescription(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(cacheNodeStr,"DESCRIPTION").getValueStr()));
            // A duplicate name is only logged; put then replaces the earlier element.
            if(elementMap.containsKey(element.getName())){
                LogMgr.debug(getClass(),new StringBuffer("严重警告::系统发现CacheName[").append(element.getName()).append("]有重复的配置,系统自动覆盖前面的!请详细检查配置信息!").toString());
            }
            elementMap.put(element.getName(),element);
            LogMgr.debug(getClass(),new StringBuffer("缓存[NAME：").append(element.getName()).append("，DESCRIPTION：").append(element.getDescription()).append("]已经成功运行...").toString());
        }
    }
    /**
     * 解析PARAM节点为参数Map
     */
    private HashMap parseParams(String xml){
        // With no PARAM nodes the map stays empty. With repeated names the last wins: name="a"
        // value="1" followed by name="a" value="2" gives {a=2}.
        HashMap paramMap = new HashMap();
        XmlNode[] nodes = null;
        if((nodes = XmlUtil.getElementNodeList(xml,"PARAM"))==null){return paramMap;}
        for(int i=0;i<nodes.length;i++){
            paramMap.put(nodes[i].getAttribute("name"),nodes[i].getAttribute("value"));
        }
        return paramMap;
    }
    /**
     * 检查缓存是否存在
     * @param cacheName String
     * @return boolean
     */
    public static boolean existCache(String cacheName) {
        // Returns false before any getInstance call and does not trigger loading.
        if (!CacheManager.isInited() || elementMap == null || elementMap.containsKey(cacheName) == false) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 从缓存中取出对象
     * @param cacheName String
     * @param key String
     * @return ICacheObject
     */
    public ICacheObject get(String cacheName,String key) {
        // An unknown cache and a cache miss both return null, so callers cannot tell them apart
        // from the result.
        CacheElement ce = (CacheElement)elementMap.get(cacheName);
        
        if(ce==null){LogMgr.debug(this.getClass(),new StringBuffer("不存在缓存[").append(cacheName).append("]！").toString());return null;}
        
        ICacheContainer cc = ce.getCacheContainer();

        ICacheObject bo = cc.get(key);

        if (bo != null) {
            /**
             * 直接命中缓存
             */
            LogMgr.debug(this.getClass(),new StringBuffer("\r\n------直接从缓存容器[").append(ce.getName()).append("]中获取缓存对象[").append(key).append("]!").toString());
        }
        return bo;
    }

    public CacheElement getCacheElement(String cacheName){
        CacheElement ce = (CacheElement)elementMap.get(cacheName);
        if(ce==null){LogMgr.debug(this.getClass(),new StringBuffer("不存在缓存[").append(cacheName).append("]！").toString());return null;}
        return ce;
    }

    /**
     * 获取缓存管理器
     * @return CacheManager
     */
    public static CacheManager getInstance() {
        // The first call loads from the class-relative config file; later calls reuse the same
        // instance.
        if (CacheManager.instance == null) {
            return getInstance(null);
        } else {
            return CacheManager.instance;
        }
    }

    /**
     * 获取缓存管理器
     * @param configPath String
     * @return CacheManager
     */
    public static CacheManager getInstance(String configPath) {
        // Every call builds a new manager, reloads configuration and replaces the shared instance
        // and map, so previously cached objects become unreachable through the manager.
        CacheManager.instance = new CacheManager(configPath);
        return CacheManager.instance;
    }

    /**
     * 获取缓存对象。
     * @param cacheName String
     * @param bo ICacheObject
     * @return ICacheObject
     */
    public ICacheObject getObjectInstance(String cacheName,ICacheObject bo){
        // On a hit the cached object is returned and the argument is discarded. On a miss the
        // argument is refreshed, stored and returned; refresh's boolean result is not checked.
        ICacheObject ncom = get(cacheName,bo.getKey());
        if(ncom==null){
            bo.refresh();
            put(cacheName,bo);
            ncom = bo;
        }
        return ncom;
    }

    /**
     * 检查Cache是否已经进行了初始化
     * @return boolean
     */
    public static boolean isInited() {
        return CacheManager.instance == null ? false : true;
    }

    /**
     * 向缓存放入对象
     * @param cacheName String
     * @param bo ICacheObject
     */
    public void put(String cacheName,ICacheObject bo) {
        CacheElement ce = (CacheElement)elementMap.get(cacheName);

        if(ce==null){LogMgr.debug(this.getClass(),new StringBuffer("不存在缓存[").append(cacheName).append("]！").toString());return;}

        
        ICacheContainer cc = ce.getCacheContainer();
        // Locking the container serialises puts to the same cache. get does not take this lock.
        synchronized(cc){
            // Flushes repeatedly until the container reports it has room, then stores the object.
            while (cc.isFull()) {
                /**
                 * 如果缓存已经满了
                 */
                cc.flush(); //刷新容器
            }
            cc.put(bo);
        }
        // getSize is read after the lock is released, so the logged count may include other
        // threads' puts.
        LogMgr.debug(this.getClass(),new StringBuffer("\r\n------放入缓存对象[").append(bo.getKey()).append("]到缓存容器[").append(ce.getName()).append("]中，现在还总共有[").append(cc.getSize()).append("]个对象在缓存里...").toString());
    }

    /**
     * 刷新缓存中的对象
     * @param cacheName String
     */
    public void refresh(String cacheName) {
        CacheElement ce = (CacheElement)elementMap.get(cacheName);

        if(ce==null){LogMgr.debug(this.getClass(),new StringBuffer("不存在缓存[").append(cacheName).append("]！").toString());return;}

        LogMgr.debug(this.getClass(),new StringBuffer("\r\n------于当前时间[").append(SysUtil.getSysDate24()).append("],开始刷新缓存容器[").append(ce.getName()).append("]中的全部缓存对象...").toString());
        ICacheContainer cc = ce.getCacheContainer();
        // Refreshes every object in the container. The overload below limits the refresh to the
        // listed keys.
        cc.refresh();
    }

    /**
     * 刷新数组中的对象
     * @param cacheName String
     * @param keyList ArrayList
     */
    public void refresh(String cacheName,ArrayList keyList){
        CacheElement ce = (CacheElement)elementMap.get(cacheName);

        if(ce==null){LogMgr.debug(this.getClass(),new StringBuffer("不存在缓存[").append(cacheName).append("]！").toString());return;}

        LogMgr.debug(this.getClass(),new StringBuffer("\r\n------于当前时间[").append(SysUtil.getSysDate24()).append("],开始刷新缓存容器[").append(ce.getName()).append("]中的缓存对象").append(keyList).append("...").toString());
        ICacheContainer cc = ce.getCacheContainer();
        cc.refresh(keyList);
    }
}
