/*
 * Pools instances of one class, which are loaded by name and built reflectively, and hands them
 * out through getInstance and takes them back through returnInstance. The pool keeps the total and
 * idle counts, while the idle objects sit in the queue owned by the PoolPara, whose initial, min,
 * max, max_idle and step_idle settings drive growth and shrinking. In singleton mode one object is
 * built and returned to every caller, and returns are ignored. getInstance blocks in wait() while
 * nothing is idle and total has reached max, and the notify() in returnInstance wakes one such
 * waiter.
 */
package cn.com.lanbemex.foundation.pool.objectpool;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.pool.PoolPara;

public class ObjectPool extends cn.com.lanbemex.foundation.monitor.AbstractMonitor {
    /**
     * 池名,同时作为监控别名
     */
    public void setName(String name) {
        setAlias(name);
    }

    /**
     * 池的监控值:名称、总数、空闲数、并发数及池参数
     */
    public java.util.Map getMonitorDatas(java.util.Map context) {
        return cn.com.lanbemex.foundation.pool.PoolPara.monitorDatas(getAlias(), getTotal(), getIdle(), getConcurrent(), getPoolPara());
    }

    private String className = null;

    private PoolPara poolPara = null;

    private int total = 0;

    private int idle = 0;

    private boolean debug = false;
    
    private boolean singleton = false;
    
    private IObject singletonObject = null;

    /**
     * Builds a non-singleton pool and fills it to the initial size at once; pp must be non-null
     * because initPool reads it.
     */
    public ObjectPool(String className, PoolPara pp) {
        this.poolPara = pp;
        this.className = className;
        initPool();
    }
    
    /**
     * In singleton mode poolPara stays null and the single object is built eagerly; otherwise a
     * default PoolPara is used and the pool is filled to its initial size.
     */
    public ObjectPool(String className, boolean isSingleton) {
        this.className = className;
        this.singleton = isSingleton;
        if (singleton) createSingletonObject();
        else {
        	this.poolPara = new PoolPara();
        	initPool();
        }
    }

    /**
     * Uses the no-arg constructor, resets the object and counts it as total 1; on any exception it
     * only prints, leaving singletonObject null, so getInstance retries creation on its next call.
     */
    private void createSingletonObject() {
    	try {
    		Class clazz = Class.forName(className);
    		singletonObject = (IObject)clazz.newInstance();
    		singletonObject.reset();
    		total = 1;
    		debug("created a singletonObject!");
    	} catch (Exception e) {
    		System.out.println("createSingletonObject Exception: " + e);
			e.printStackTrace();
    	}
    }
    
    /**
     * Each new object goes through returnInstance, so it is reset and queued with idle++; an
     * object that returnInstance rejects has already been counted down by releaseObject, so the
     * total++ after it leaves total unchanged for that object.
     */
    private void createObjects(int num_create) {
    	IObject oIObject = null;
		try {
			Class clazz = Class.forName(className);
			for (int i = 0; i < num_create; i++) {
				oIObject = (IObject)clazz.newInstance();
				returnInstance(oIObject);
				total++; 
			}
			debug("Object created " + num_create);				
		} catch (Exception e) {
			System.out.println("createNewObject Exception: " + e);
			e.printStackTrace();
		}       
    }

    /**
     * Tops the pool up to getInitial(); for example, initial 5 with total 2 creates 3, and nothing
     * is created once total meets or exceeds initial.
     */
    private void initPool() {
        int toCreate = 0;
        if ((toCreate = poolPara.getInitial() - total) > 0) {
            createObjects(toCreate);
        } else {
        	debug("pool has total_objects:" + total);
        }
    }

    /**
     * Returns true when no object is idle.
     */
    public boolean busy() {
        if (getIdle() > 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Writes to both stdout and LogMgr, only while debug is on.
     */
    protected void debug(Object o) {
        if (debug) {
            System.out.println("ObjectPool[" + className + "]" + poolPara.toString() + "current status:[idle:" + idle + "/total:" + total + "]" + o);
            LogMgr.debug(this.getClass(), "ObjectPool[" + className + "]" + poolPara.toString() + "current status:[idle:" + idle + "/total:" + total + "]" + o);
        }
    }

    public String getClassName() {
        return className;
    }

    /**
     * Objects currently handed out and not yet returned.
     */
    public int getConcurrent() {
        return getTotal() - getIdle();
    }
   
    public int getIdle() {
        return idle;
    }

    public synchronized IObject getInstance() {
    	if (singleton) {
    		if (singletonObject == null) {
    			createSingletonObject();
    		}
    		return singletonObject;
    	}
        try {
            // Waits only when there is nothing to hand out and no room to grow; an exception while
            // waiting makes the call return null.
            while (this.idle == 0 && this.total >= poolPara.getMax()) {
                debug("has exceed max");
                wait();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Grows by min(step_idle, max - total, max_idle - idle); for example, max 10, total 8,
        // step_idle 5, max_idle 4, idle 0 gives 2, so two objects are created.
        if (this.idle == 0 && total < poolPara.getMax()) {
            int num_create = 0;
            if ((num_create = poolPara.getMax() - total) >= poolPara.getStep_idle()) {
                num_create = poolPara.getStep_idle();
            }
            int tmp = 0;
            if ((tmp = poolPara.getMax_idle() - idle) < num_create) {
            	num_create = tmp;
            }
            createObjects(num_create);
        }
        // At or below min, the pool is refilled to the initial size before an object is taken.
        if (this.total <= poolPara.getMin()) {
            initPool();
        }
        // Takes the oldest idle object from the shared queue and counts it as no longer idle.
        IObject oIObject = (IObject) poolPara.getPool_queue().removeFirst();
        idle--;
        debug("removed idle object (job scheduled)");
        return oIObject;
    }

    public PoolPara getPoolPara() {
        return poolPara;
    }

    public int getTotal() {
        return total;
    }

    /**
     * True only when total is exactly max and nothing is idle.
     */
    public boolean noSpace() {
        if (getTotal() == poolPara.getMax() && getIdle() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Decrements only total, because the object was never queued; objects implementing
     * IReleasableObject get their own releaseObject callback.
     */
    protected void releaseObject(IObject oIObject) {
        total--;
        if (oIObject instanceof IReleasableObject) ((IReleasableObject) oIObject).releaseObject();
        oIObject = null;
    }

    public void releasePool() {
        // A singleton pool has no PoolPara to reset.
        if (!singleton) poolPara.reset();
        
        total = 0;
        idle = 0;

        className = null;
        debug = false;
        
        singleton = false;
        singletonObject = null;
    }

    public synchronized void returnInstance(IObject oIObject) { 
    	if (singleton) return;
        // Rejects null and any object whose runtime class name differs from className, so subclass
        // instances are dropped without counting.
        if (oIObject == null || !(oIObject.getClass().getName().equals(className))) return;        
        // The object is reset before the decision, so even a discarded object has been reset.
        oIObject.reset();
        // Discards the object instead of queueing it when idle has reached max_idle, or when total
        // is at max while another object is already idle.
        if (idle >= poolPara.getMax_idle()) {
            releaseObject(oIObject);
            debug("Telling object to exit (too many idle)");
            return;
        }
        if (total >= poolPara.getMax() && idle != 0) {
            releaseObject(oIObject);
            debug("Telling object to exit (has exceed max!)");
            return;
        }
        poolPara.getPool_queue().add(oIObject);
        idle++;
        // Wakes one caller blocked in getInstance.
        notify();
        debug("added idle object");
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setPoolPara(PoolPara ppara) {
        // The new parameters take effect at once, and the pool is topped up to their initial size.
        poolPara = ppara;
        initPool();
    }

    public String toString() {
        return "ObjectPool" + (singleton ? "[singleton]" : poolPara.toString()) + "current status:[idle:" + idle + "/total:" + total + "]";
    }
}
