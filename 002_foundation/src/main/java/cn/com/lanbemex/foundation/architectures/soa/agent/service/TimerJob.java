/*
 * Quartz stateful job that evaluates a Java source script stored under "script" in its job data
 * map. It does nothing until AppMgr reports that initialisation succeeded. It then records this
 * run's fire time and builds a fresh JavaSourceEval with fixed imports, evaluating the shared SOA
 * function script first and then the job script. Finally it writes "error" and "nextFireTime" back
 * into the map, which as a StatefulJob keeps those values between executions.
 */
package cn.com.lanbemex.foundation.architectures.soa.agent.service;

import cn.com.lanbemex.foundation.architectures.soa.manager.SoaServiceManager;
import cn.com.lanbemex.foundation.compiler.JavaSourceEval;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.startup.AppMgr;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;

public class TimerJob implements StatefulJob {
	protected static Log log = LogFactory.getLog(TimerJob.class.getName());

	public void execute(JobExecutionContext jex) throws JobExecutionException {

		// 判断系统是否初始化完成

		if (!AppMgr.isSystemInitSucess()) {

			log.debug("定时任务启动时，系统还没有初始化完成，本次任务不执行推出.....");

			return;

		}

		// 获取不到fire time,说明是第一次执行，先记录下一次执行时间
		if (!jex.getJobDetail().getJobDataMap().containsKey("fireTime")) {

			// getFireTimeAfter returns the trigger's next time after now, or null when the trigger
			// will not fire again.
			Date endDate = jex.getTrigger().getFireTimeAfter(new Date());

			jex.getJobDetail().getJobDataMap().put("nextFireTime", endDate);

		}

		Date startDate = jex.getFireTime();

		// 记录本次执行的启动时间
		jex.getJobDetail().getJobDataMap().put("fireTime", startDate);

		String script = (String) jex.getJobDetail().getJobDataMap().get("script");

		LogMgr.debug(this.getClass(), "********************************************************\r\nTimerService于时间[" + SysUtil.getSysDate24() + "]开始执行Job[" + jex.getJobDetail().getFullName() + "]...");

		JavaSourceEval eval = new JavaSourceEval();

		eval.addImport("org.apache.commons.logging.LogFactory");
		eval.addImport("org.apache.commons.logging.Log");
		eval.addImport("cn.com.lanbemex.foundation.log.LogMgr");
		eval.addImport("cn.com.lanbemex.foundation.logic.handlers.*");
		eval.addImport("cn.com.lanbemex.foundation.action.BaseVO");
		eval.addImport("cn.com.lanbemex.foundation.dao.*");
		eval.addImport("cn.com.lanbemex.foundation.architectures.soa.*");
		eval.addImport("cn.com.lanbemex.foundation.architectures.soa.agent.*");
		eval.addImport("cn.com.lanbemex.foundation.architectures.soa.manager.config.*");

		// 每次执行前重新加载公共函数脚本
		if (!StringUtil.isNullString(SoaServiceManager.soaFunctionScript)) {
			try {
				eval.eval(SoaServiceManager.soaFunctionScript);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		try {

			eval.eval(script);
			// An empty "error" after a successful run clears the message left by an earlier failed
			// run.
			jex.getJobDetail().getJobDataMap().put("error", "");

		} catch (Exception ex) {
			log.error("系统错误，错误信息", ex);
			ex.printStackTrace();

			jex.getJobDetail().getJobDataMap().put("error", ex.getMessage());

		}

		// This is recomputed after the script, so a long run yields the next fire time after it
		// finished.
		Date endDate = jex.getTrigger().getFireTimeAfter(new Date());

		jex.getJobDetail().getJobDataMap().put("nextFireTime", endDate);

		LogMgr.debug(this.getClass(), "\r\nJob[" + jex.getJobDetail().getFullName() + "]执行完毕!下一次的执行时间是: " + endDate + "\r\n");

	}

}
