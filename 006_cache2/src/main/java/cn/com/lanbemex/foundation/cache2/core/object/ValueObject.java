/*
 * One cached entry: its key, the stored value, the time it entered the cache and a lifetime, each
 * with a getter and setter; nothing in this class checks expiry.
 */
package cn.com.lanbemex.foundation.cache2.core.object;

import java.io.Serializable;
import java.util.Date;

/** 缓存中数据模型
 */
public class ValueObject implements Serializable {
    /**
     * Fixed so that serialized instances stay readable after the class is recompiled, as long as
     * the fields stay compatible.
     */
    private static final long serialVersionUID = -408170466269703763L;
    private Object key = null; // 关键字
    private Date inDate = null; // 缓存时间
    private long duration = 0; // 缓存有效期
    private Object value = null; // 缓存的数值

    /**
     * The parameter order is key, value, inDate, duration; because value is an Object, passing the
     * date second still compiles, so callers must keep this order.
     */
    public ValueObject(Object key, Object value, Date inDate, long duration) {
        this.key = key;
        this.inDate = inDate;
        this.duration = duration;
        this.value = value;
    }

    public void setKey(Object key) {
        this.key = key;
    }

    public Object getKey() {
        return key;
    }

    public void setInDate(Date d) {
        inDate = d;
    }

    public Date getIndate() {
        return inDate;
    }

    /**
     * 设置缓存对象有效期长
     */
    public void setDuration(long d) {
        duration = d;
    }

    public long getDuration() {
        return duration;
    }

    public void setValue(Object obj) {
        value = obj;
    }

    public Object getValue() {
        return value;
    }

    public String toString() {
        return "key:" + key + "  inDate:" + inDate + "  duration:" + duration
                + " value:" + value;
    }
}
