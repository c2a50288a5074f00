/*
 * Single shared helper that loads a properties file from a file system path. A failed open or
 * parse is printed and turned into a CacheException.
 */
package cn.com.lanbemex.foundation.cache2.common;

import cn.com.lanbemex.foundation.cache2.exception.CacheException;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Properties;

/**
 * used ot read the properties setting files.
 */
public class PropsHelper implements Serializable {

    private static PropsHelper props = null;

    private PropsHelper() {

    }

    public static PropsHelper getInstance() {
        if (props == null) {
            props = new PropsHelper();
        }
        return props;
    }

    /**
     * 获取指定properties文件
     *
     * @param path properties文件的路径
     * @return 返回properties对象实例
     */
    public Properties getProperties(String path) throws CacheException {
        // A new Properties object per call, so results from different paths never mix.
        Properties properties = new Properties();
        InputStream in = null;
        try {
		    in = new FileInputStream(path);
            properties.load(in);
            return properties;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a missing file, reaches the caller only as this CacheException,
            // with the cause printed.
            throw new CacheException("properties load failed！");

        } finally {
            try {
                // Runs on both paths; a close failure, or no stream when the open failed, is
                // ignored so the caller sees only the load result or the CacheException.
                in.close();
            } catch (Exception e) {
                //do nothing
            }
        }
    }
}
