/*
 * Gives subclasses a shared static commons-logging Log, a debug helper that forwards messages to
 * LogMgr under the runtime subclass, and an empty reset that subclasses may override.
 */
package cn.com.lanbemex.foundation.architectures.soa.agent.service;

import cn.com.lanbemex.foundation.architectures.soa.agent.IService;
import cn.com.lanbemex.foundation.log.LogMgr;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>服务基类</p>
 *
 */

public abstract class AbstractService implements IService{
	/**日志对象*/
	protected static Log log = LogFactory.getLog(AbstractService.class.getName());

	public void debug(String msg){
		// this.getClass() is used rather than AbstractService, so messages are tagged with the
		// concrete service that logged them.
		LogMgr.debug(this.getClass() , msg);
	}
	public void reset() {
	}
}
