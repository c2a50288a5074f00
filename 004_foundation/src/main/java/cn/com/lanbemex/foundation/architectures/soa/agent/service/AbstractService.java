/*
 * Abstract base for service components: gives subclasses a shared static log, a debug helper that
 * logs under the runtime subclass, and an empty reset hook.
 */
package cn.com.lanbemex.foundation.architectures.soa.agent.service;

import cn.com.lanbemex.foundation.architectures.soa.agent.IService;
import cn.com.lanbemex.foundation.log.LogMgr;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 服务构件抽象基类。
 * 
 */
public abstract class AbstractService implements IService{
	protected static Log log = LogFactory.getLog(AbstractService.class.getName()); 
	public void debug(String message){
		LogMgr.debug(this.getClass(), message);
	}
	public void reset(){		
	}
}
