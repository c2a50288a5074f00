package cn.com.lanbemex.foundation.cache2;

/**
 * <p>Title: VO帮工</p>
 * <p>Description: 缓存键值接口</p>
 *
 */
public interface IKeyVO {

    /**
     * 获取缓存唯一键值
     *
     * @return 返回缓存唯一键值
     */
    public abstract String getKey();

}
