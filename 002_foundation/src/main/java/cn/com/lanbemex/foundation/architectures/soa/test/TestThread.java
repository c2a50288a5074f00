/*
 * A thread-pool task that times one script evaluation. It gives a new service VO a fresh
 * ServiceContext, runs ScriptParser.freeEval on it, and stores the elapsed milliseconds as a
 * string with setResult.
 */
package cn.com.lanbemex.foundation.architectures.soa.test;

import cn.com.lanbemex.foundation.architectures.soa.agent.BaseServiceVO;
import cn.com.lanbemex.foundation.architectures.soa.manager.ServiceContext;
import cn.com.lanbemex.foundation.architectures.soa.manager.choreography.ScriptParser;
import cn.com.lanbemex.foundation.pool.threadpool.AbstractTask;

class TestThread extends AbstractTask {

	public TestThread() {
		super();
	}

	/* 处理单元重置时，调用此方法,将复位的方法写在这里。
	 * @see cn.com.lanbemex.foundation.pool.threadpool.AbstractTask#reset()
	 */
	@Override
	public void reset() {
	}

	@Override
	public void run(Object obj) {
		try {
			BaseServiceVO serviceVO = new BaseServiceVO();
			ServiceContext serviceContext = new ServiceContext();
			serviceVO.setServiceContext(serviceContext);

			long s = System.currentTimeMillis();
			ScriptParser sp = new ScriptParser(serviceVO);
			sp.freeEval();
			long waste = System.currentTimeMillis()-s;
			// The result is the elapsed time as a decimal string, such as "15"; if anything above
			// throws, setResult is skipped for this run.
			super.setResult(""+waste);
		} catch (Exception ex) {
			// Exceptions are only printed, so the pool sees a normal return.
			ex.printStackTrace();
		}
	}
}
