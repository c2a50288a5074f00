package cn.com.lanbemex.foundation.cache2.jscache;

import java.util.Collection;

import net.sf.json.JSONArray;

/**
 * json工具:集合转为json数组(元素按bean属性转换)
 */
public class JsonUtil {
    public static JSONArray collectionToJson(Collection coll) {
        return JSONArray.fromObject(coll);
    }
}
