/*
 * Static facade that sends and receives JMS messages through pooled JmsMessageSender and
 * JmsMessageReceiver objects held by PoolManager. Each call looks up an ObjectPool by name,
 * usually the queue name plus "_pool", borrows one object and uses it. In a finally step it
 * returns the object to the pool if it still reports open, or discards it through the reflective
 * releaseObject helper. The BaseVO and Serializable sends retry up to three times, borrowing a
 * sender anew each time, while receiving and the String send make a single attempt and rethrow
 * failures.
 */
package cn.com.lanbemex.foundation.jms;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.pool.PoolManager;
import cn.com.lanbemex.foundation.pool.PoolPara;
import cn.com.lanbemex.foundation.pool.objectpool.IObject;
import cn.com.lanbemex.foundation.pool.objectpool.ObjectPool;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Method;

import javax.jms.JMSException;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JmsManagerExt {

    private static Log log = LogFactory.getFactory().getInstance(JmsManagerExt.class);

    /**
     * Default wait for receiveObjectMessage(String): 5 * 1000 = 5000 milliseconds.
     */
    private static final long VALUE_JMS_RECEIVE_MESSAGE_TIMEOUT = 5 * 1000;

    public static Object receiveObjectMessage(String parName) throws JMSException, NamingException {
        return receiveObjectMessage(parName, VALUE_JMS_RECEIVE_MESSAGE_TIMEOUT);
    }

    /**
     * 带超时时间的报文接收
     *
     * @param jmsName 队列名称
     * @param timeout 等待时间
     * @return 接收结果
     */
    public static Object receiveObjectMessage(String jmsName, long timeout) throws JMSException, NamingException {
        log.info("信息接收开始。");
        // Pools are keyed by queue name plus "_pool", so for a queue named orderQueue the pool
        // must be registered as orderQueue_pool.
        String opname = jmsName + "_pool";
        ObjectPool op = PoolManager.getPoolManagerInstance().getObjectPool(opname);
        if (null == op) {
            throw new NullPointerException("没有找到名称为[" + opname + "]的对象池");
        }
        IObject o = op.getInstance();
        // The cast requires every object in this pool to be a JmsMessageReceiver; whether the
        // result is an object payload or text depends on which receiver subclass the pool holds.
        JmsMessageReceiver jmr = (JmsMessageReceiver) o;
        // A borrowed receiver that already reports closed is discarded instead of being returned,
        // and the call fails without attempting a receive.
        if (jmr.isClosed()) {
            try {
                releaseObject(op, jmr);
            } catch (IOException e) {
                log.error("系统错误，错误信息", e);
            }
            throw new JMSException("Jms链接已关闭");
        }
        try {
            // Yields null when nothing arrives within timeout or the message is not of the type
            // the receiver subclass handles.
            Object message = jmr.reveiveMessage(jmsName, timeout);
            log.info("信息接收结束。");
            return message;
        } catch (NamingException e) {
            log.error("系统错误，错误信息", e);
            throw e;
        } catch (JMSException e) {
            log.error("系统错误，错误信息", e);
            throw e;
        } finally {
            // Runs on success and on failure alike: an open receiver goes back to the pool, and a
            // closed one is released instead of being handed to the next caller.
            if (!jmr.isClosed()) {
                //还回对象池
                op.returnInstance(o);
            } else {
                try {
                    releaseObject(op, jmr);
                } catch (IOException e) {
                    log.error("系统错误，错误信息", e);
                }
            }
        }
    }

    /**
     * 使用队列名称对应的缺省对象池发送信息
     *
     * @param jmsName 队列名称
     * @param baseVO  消息对象
     */
    public static void sendMessage(String jmsName, BaseVO baseVO) throws JMSException, NamingException {
        // Routes the BaseVO to the retrying Serializable overload, using the queue's default pool.
        String opname = jmsName + "_pool";
        sendMessage(opname, jmsName, baseVO);
    }

    public static void sendMessage(String jmsName, Serializable message) throws JMSException, NamingException {
        String opname = jmsName + "_pool";

        sendMessage(opname, jmsName, message);
    }

    /**
     * @param poolName 对象池名称
     * @param jmsName  队列名称
     * @param message  消息对象
     */
    private static void sendMessage(String poolName, String jmsName, Serializable message) throws JMSException,
            NamingException {
        ObjectPool op = PoolManager.getPoolManagerInstance().getObjectPool(poolName);
        if (null == op) {
            throw new NullPointerException("没有找到[" + poolName + "]对应的对象池");
        }
        // downed marks a successful send and counter counts attempts; each pass of the loop
        // borrows a sender from the pool anew.
        boolean downed = false;
        int counter = 0;
        while (downed == false) {

            JmsMessageSender elt = getSender(op);

            if (elt == null) {
                log.error("获取Jms消息发送对象失败");
                throw new JMSException("获取Jms消息发送对象失败");
            }

            try {
                log.debug("开始第" + (counter + 1) + "次发送");
                elt.sendMessage(jmsName, message);
                downed = true;
            } catch (NamingException e) {
                log.error("往队列" + jmsName + "发送消息失败", e);
            } catch (JMSException e) {
                log.error("往队列" + jmsName + "发送消息失败", e);
            } finally {
                // A sender closed by a failed attempt is released, while an open one is returned
                // for reuse.
                if (elt != null && !elt.isClosed()) {
                    // 还回对象池
                    op.returnInstance(elt);
                } else {
                    // 已关闭的对象直接释放
                    try {
                        releaseObject(op, elt);
                    } catch (IOException e) {
                        log.error("系统错误，错误信息", e);
                    }
                }
            }
            counter++;
            // Trace with three failures: counter becomes 1, 2, then 3, and the third pass throws.
            // A success on any pass sets downed and ends the loop.
            if (!downed && counter >= 3) {
                log.debug("end sendMessage");
                throw new JMSException("消息发送失败");
            }
        }
    }

    /**
     * 从对象池中获取jms发送对象
     *
     * @param op 对象池
     * @return JmsMessageSender
     */
    private static JmsMessageSender getSender(ObjectPool op) {
        // max is the pool's configured maximum, used to cap how many instances are drawn while
        // skipping closed ones.
        int max = getPoolMax(op);
        int count = 1;
        IObject o = op.getInstance();
        JmsMessageSender jms = (JmsMessageSender) o;

        // Replaces closed senders until an open one appears or count reaches max. With max 3, at
        // most three instances are drawn, and the last may still be closed because the loop stops
        // on the count. A null from the pool also stops the loop and is returned.
        while (jms != null && jms.isClosed() && count < max) {
            try {
                releaseObject(op, jms);
            } catch (IOException e) {
                log.error("系统错误，错误信息", e);
            }
            jms = null;
            o = op.getInstance();
            jms = (JmsMessageSender) o;
            count++;
        }
        return jms;
    }

    private static int getPoolMax(ObjectPool op) {
        PoolPara pp = op.getPoolPara();
        int max = pp.getMax();
        return max;
    }

    // 通过反射调用对象池非公开的releaseObject方法释放对象
    private static void releaseObject(ObjectPool op, Object obj) throws IOException {
        Class poolClass = ObjectPool.class;

        Class[] parameters = new Class[]{IObject.class};

        try {
            // Any lookup, access or invocation failure is caught as Throwable and only logged, so
            // callers carry on after a failed release.
            Method method = poolClass.getDeclaredMethod("releaseObject", parameters);
            method.setAccessible(true);
            method.invoke(op, new Object[]{obj});

        } catch (Throwable t) {
            log.error("系统错误，错误信息", t);
        }
    }

    /**
     * Sends a String through an explicitly named pool in a single attempt with no retry. Naming
     * and JMS failures are logged and rethrown after the sender has been returned or released.
     */
    public static void sendMessage(String poolname, String jmsName, String message) throws JMSException,
            NamingException {

        ObjectPool op = PoolManager.getPoolManagerInstance().getObjectPool(poolname);
        if (null == op) {
            throw new NullPointerException("没有找到名称为[" + poolname + "]的对象池");
        }
        IObject o = op.getInstance();
        JmsMessageSender elt = (JmsMessageSender) o;
        if (elt.isClosed()) {
            try {
                releaseObject(op, elt);
            } catch (IOException e) {
                log.error("系统错误，错误信息", e);
            }
            throw new JMSException("Jms链接已关闭");
        }
        try {
            elt.sendMessage(jmsName, message);
        } catch (NamingException e) {
            log.error("系统错误，错误信息", e);
            throw e;
        } catch (JMSException e) {
            log.error("系统错误，错误信息", e);
            throw e;
        } finally {
            if (!elt.isClosed()) {
                // 还回对象池
                op.returnInstance(o);
            } else {
                try {
                    releaseObject(op, elt);
                } catch (IOException e) {
                    log.error("系统错误，错误信息", e);
                }
            }
        }
    }
}
