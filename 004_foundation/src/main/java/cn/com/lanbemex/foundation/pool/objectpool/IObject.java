package cn.com.lanbemex.foundation.pool.objectpool;

/**
 * 对象池中可以存放的对象接口，对象池创建对象后及归还对象时调用reset()复位对象状态
 */
public interface IObject {
    /**
     * The pool calls this after creating and again on each return, so repeated calls must be
     * allowed.
     */
    public void reset();
}
