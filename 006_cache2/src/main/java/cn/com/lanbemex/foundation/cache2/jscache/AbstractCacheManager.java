/*
 * Base for page-cache managers, giving subclasses a shared log, the folder for generated scripts,
 * and a converter from raw code rows to LabelValueBean lists.
 */
package cn.com.lanbemex.foundation.cache2.jscache;

import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** 缓存代理抽象类，提供一些共用方法
 */
public abstract class AbstractCacheManager {
    /**
     * abstractCacheManagerClass is still null at this point, so loadClass fills it in; that field
     * has no initializer, so it keeps the stored value.
     */
    protected static Log log = LogFactory.getFactory().getInstance(
            (AbstractCacheManager.abstractCacheManagerClass != null) ? AbstractCacheManager.abstractCacheManagerClass
                    : (AbstractCacheManager.abstractCacheManagerClass = loadClass("cn.com.lanbemex.foundation.cache2.jscache.AbstractCacheManager")));

    static Class abstractCacheManagerClass;

    /**
     * 所有初始化数据脚本存放路径
     * @return
     */
    protected String getTempScriptDir() {
        String appFilePath = AppEnv.getAppFilePath();
        if (StringUtil.isNullString(appFilePath)) {
            log.error("无法得到项目跟路径");
            throw new RuntimeException("无法得到项目跟路径");
        }
        // Drops the last eight characters of the path, then appends the script folder and the
        // separator; a path shorter than eight characters throws StringIndexOutOfBoundsException.
        return appFilePath.substring(0, appFilePath.length() - 8)
                + PageCacheConstants.SCRIPT_DIR
                + System.getProperty("file.separator");
    }

    /**
     * 检查代码集合，为null返回null，长度为0返回空列表；否则返回 LabelValueBean 列表对象（code，name，yxbz)
     * @param coll List coll=["dm","mc","yxbz"]
     * @param dmName String
     * @return
     */
    protected List checkUseable(List coll, String dmName, int yxbzIndex) {
        if (coll == null) {
            log.error(dmName + "为null");
            return null;
        }
        if (coll.size() == 0) {
            log.error(dmName + "长度为0");
            return new ArrayList();
        }
        List list = new ArrayList();
        // Each row must be an ArrayList holding three or more Strings; for example, ["01","A","Y"]
        // yields a LabelValueBean built from "01", "A" and "Y".
        for (int i = 0; i < coll.size(); i++) {
            ArrayList item = (ArrayList) coll.get(i);
            list.add(new LabelValueBean((String) item.get(0),
                    (String) item.get(1), (String) item.get(2)));
        }
        return list;
    }

    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(
            Throwable throwable) throws T {
        // The unchecked generic cast throws any Throwable without declaring it; the
        // RuntimeException return type only lets callers write throw rethrow(t).
        throw (T) throwable;
    }

}
