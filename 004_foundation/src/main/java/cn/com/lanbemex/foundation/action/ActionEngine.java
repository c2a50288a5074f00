package cn.com.lanbemex.foundation.action;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.monitor.MonitorCommandArchitecture;
import cn.com.lanbemex.foundation.pool.PoolManager;
import cn.com.lanbemex.foundation.pool.threadpool.AbstractTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Action的执行引擎。
 * 
 */

public class ActionEngine extends AbstractTask {
	
	private HashMap requestDataMap = null;

	private ActionElement actionElement = null;

	private BaseVO baseVo = null;

	public ActionEngine(ActionElement actionElement,BaseVO baseVo) {
		this.actionElement = actionElement;
		this.baseVo = baseVo;
	}
	
	public ActionEngine(ActionElement actionElement,HashMap requestDataMap) {
		this.actionElement = actionElement;
		this.requestDataMap = requestDataMap;
	}
	
	/**
	 * 执行ActionElement的startExecutor。
	 * @param startExecutorList ArrayList
	 * @param baseVO BaseVO
	 * @return boolean
	 */
	private boolean executeStartExecutors(ArrayList startExecutorList,BaseVO baseVO) {
		if(startExecutorList == null || startExecutorList.size() == 0)
			return true;
		
		boolean _result = true;
		ActionExecutorElement _aee = null;
		ActionExecutorEngine _aee2 = null;
		// Every start executor is attempted even after a failure; the overall result is true only
		// if all of them succeed.
		for(int _i=0;_i<startExecutorList.size();_i++) {
			if(( _aee = (ActionExecutorElement)(actionElement.getExecutorMap().get(startExecutorList.get(_i)))  ) == null)
			{
				/* 没有找到指定的ActionExecutor */
				LogMgr.debug(
					getClass(),
					new StringBuffer("找不到ActionExecutor[")
						.append(startExecutorList.get(_i))
						.append("]系统拒绝继续执行...").toString()
				);
				// A missing executor name marks the run as failed but does not stop the remaining
				// executors.
				_result = false;
			}else {
				if(actionElement.isEnableMonitor()) {
					/* 计入监控点 */
					MonitorCommandArchitecture.addMonitorPoint(
							new StringBuffer(String.valueOf(actionElement.getName()))
							.append("_StartExecutor_")
							.append(_aee.getName()).toString()
					);
				}
				_aee2 = new ActionExecutorEngine(actionElement,baseVO,_aee);
				_result = _result && _aee2.executeActionExecutor().isSuccess();
			}
		}
		return _result;
	}

	/**
	 * 执行Action。
	 * @return ActionExecuteResult
	 */
	public ActionExecuteResult executeAction() {
		ActionExecuteResult _aer = new ActionExecuteResult();
		if(actionElement == null) {
			LogMgr.debug(
				getClass(),
				new StringBuffer("找不到actionElement[")
					.append(actionElement)
					.append("]!").toString()
			);
			_aer.appendMsg(
				new StringBuffer("找不到actionElement[")
					.append(actionElement)
					.append("]!").toString()
			);
			_aer.setSuccess(false);
			return _aer;
		}
		/*
		 * 启动该Action的监控命令。
		 */
		boolean _startCommand = false;
		String _monitorId = null;
		if(actionElement.isEnableMonitor()) {
			// Only the outermost action opens a monitor command; nested actions just add a point,
			// and only the opener closes it in finally.
			if(MonitorCommandArchitecture.hasStartCommandMonitorInstance()) {
				MonitorCommandArchitecture.addMonitorPoint(
						new StringBuffer("StartAction_")
							.append(actionElement.getName()).toString()						
				);
			}else {
				_monitorId = MonitorCommandArchitecture.startMonitorCommandExecuteProcess(
						new StringBuffer("StartAction_")
							.append(actionElement.getName()).toString()
				);
				_startCommand = true;
			}
		}
		try {
			BaseVO _vo = null;
			// A supplied VO is used as is; otherwise one is created from the configured class and
			// given the request map.
			if(baseVo != null) {
				_vo = baseVo;
			}else {
				/* 创建一个VO。 */
				if(actionElement.isVoUsePool()) {
					_vo = (BaseVO)PoolManager.getPoolManagerInstance().getInstance(actionElement.getVo());
				}else {
					// The VO class needs a public no-argument constructor; a creation failure is
					// caught below and reported as a failed result.
					_vo = (BaseVO)Class.forName(actionElement.getVo()).newInstance();
				}
				_vo.setRequestDataMap(requestDataMap);
			}
			
			boolean _result = executeStartExecutors(actionElement.getStartExecutorList(),_vo);
			
			// The result map is the VO's own response map.
			_aer.setResultMap(_vo.getResponseDataMap());
			
			_aer.setSuccess(_result);
		}catch(Exception e) {
			e.printStackTrace();
			LogMgr.getLog(getClass()).error(e);
			_aer.appendMsg(new StringBuffer("执行失败[").append(e.getMessage()).append("]!").toString());
			_aer.setSuccess(false);
		}finally {
			// The monitor command is closed even when an exception occurred, so a failed run still
			// ends the process it opened.
			if(_startCommand)
				MonitorCommandArchitecture.endMonitorCommandExecuteProcess(_aer.getResultMsg(), _monitorId);
		}
		return _aer;
	}

	public void reset() {}

	public void run(Object o) {
		setResult(executeAction());
	}

}
