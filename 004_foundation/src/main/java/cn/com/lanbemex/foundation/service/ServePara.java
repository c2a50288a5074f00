/*
 * Names a service with a type string and lends out instances from its ObjectPool. Pair each
 * getServeInstance with returnServeInstance so that the pool gets the instance back.
 */
package cn.com.lanbemex.foundation.service;

import cn.com.lanbemex.foundation.pool.objectpool.IObject;
import cn.com.lanbemex.foundation.pool.objectpool.ObjectPool;

public class ServePara{
    private String name=null;
    private String type;
    
    private ObjectPool pool;
    public ServePara(){
    }
    
    public ServePara(String name,String type,ObjectPool pool){
        this.name=name;
        this.type=type;
        this.pool=pool;
    }
	public void set(String name,String type,ObjectPool pool){
		this.name=name;
		this.type=type;
		this.pool=pool;
	}
    
    
    public String getType(){
        return type;
    }
    
    /**
     * pool stays null after the no-argument constructor until set is called.
     */
    public IObject getServeInstance(){
        return pool.getInstance();
    }
    public void returnServeInstance(IObject obj){
        pool.returnInstance(obj);
    }
    
    public String getName() {
        return name;
    }
}
