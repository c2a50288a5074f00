package cn.com.lanbemex.foundation.pool.objectpool;

/**
 * 对象池释放时需要释放自身资源的对象接口
 */
public interface IReleasableObject {
    /**
     * Called when the pool itself is released, not on each return.
     */
    public void releaseObject();
}
