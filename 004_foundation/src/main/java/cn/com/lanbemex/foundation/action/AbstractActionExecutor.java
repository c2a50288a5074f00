package cn.com.lanbemex.foundation.action;

import cn.com.lanbemex.foundation.architectures.soa.agent.BaseServiceVO;
import cn.com.lanbemex.foundation.architectures.soa.agent.IService;
import cn.com.lanbemex.foundation.pool.threadpool.AbstractTask;

/**
 * ActionExecutor抽象类。
 * 
 * 
 */

public abstract class AbstractActionExecutor extends AbstractTask implements IService {
	
	public void doService(BaseServiceVO vo) {
		
		// The BaseVO must be put in the service context as the global parameter "vo"; without it
		// the call sets an error and returns without executing.
		Object _baseVo = vo.getServiceContext().getGlobalParam("vo");
		
		if(_baseVo == null) {
			vo.setError("ServiceContext中没有发现全局的BaseVO类型输入参数vo,系统拒绝执行!");
			return;
		}
		
		BaseVO _vo = (BaseVO)_baseVo;
		
		try {
			
			// The private object is always null on this path, so subclasses must tolerate a null
			// second argument.
			ExecutorResult _er = execute(_vo,null);
			vo.setResponseObject("success",new Boolean(_er.isSuccess()));
		}catch(Exception e) {
			vo.setError(new StringBuffer("未知错误：").append(e).toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * 子类必须实现的执行方法。
	 * 
	 * @return ExecutorResult
	 * @param o Object
	 * @param vo BaseVO
	 */
	public abstract ExecutorResult execute(
		final BaseVO vo,
		Object o
	);
	
	public void reset() {}
	
	/**
	 * Anything other than an ActionExecutorParam is ignored and no result is set.
	 */
	public void run(Object o) {
		if (  o instanceof   ActionExecutorParam ) {
			ActionExecutorParam _ap = (ActionExecutorParam)o;
			setResult(execute(_ap.getBaseVO(),_ap.getPrivateObject()) );
			o = null;
		}
	}
	
}
