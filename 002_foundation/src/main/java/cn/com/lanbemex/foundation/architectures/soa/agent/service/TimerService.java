/*
 * Runs scripts on a cron schedule through Quartz and lets callers stop, pause or resume them
 * later. start checks the script and cron expression, wraps the script in a TimerJob detail named
 * by the caller's unique handle ID, schedules it with a cron trigger, starts the scheduler and
 * records it in the shared jobMap under that ID. stop, pause and resume read the same ID from the
 * uniqueHandleID request parameter, look the scheduler up in jobMap and act on the job of that
 * name in the TimerService group. Every failure sets an error on the service VO instead of
 * throwing.
 */
package cn.com.lanbemex.foundation.architectures.soa.agent.service;

import cn.com.lanbemex.foundation.architectures.soa.agent.BaseServiceVO;
import cn.com.lanbemex.foundation.architectures.soa.manager.ServiceContext;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.util.Date;
import java.util.HashMap;

import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

/**
 * 
 * <B>业务描述：</B><br>
 * 时间服务
 * 
 */
public class TimerService extends BaseService {
	private static String DEFAULT_GROUP = "TimerService";
	private static String TRIGGER_PREFIX = "Trigger_";
	/**
	 * Shared by all instances: maps a handle ID to the Scheduler holding its job; an entry is
	 * added only after a successful start and removed only by a successful stop.
	 */
	private static HashMap jobMap = new HashMap();// 存放运行的定时任务

	public static HashMap getJobMap() {
		return jobMap;
	}

	
	/**
	 * 
	 * 启动定时服务
	 *
	 * @param serviceVO
	 */
	public void start(BaseServiceVO serviceVO) {
		String script = serviceVO.getRequestParameter("script");
		if (StringUtil.isNullString(script)) {
			serviceVO.setError("定时脚本script不能为空");
			return;
		}

		String cronExpression = serviceVO.getRequestParameter("cronExpression");
		if (StringUtil.isNullString(cronExpression)) {
			serviceVO.setError("轮循周期表达式cronExpression不能为空");
			return;
		}
		// The handle ID is the job name and the jobMap key, so callers must pass this same value
		// as uniqueHandleID to stop, pause or resume.
		String timerId = serviceVO.getServiceContext().getUniqueHandleID();

		JobDetail jobDetail = new JobDetail(timerId, DEFAULT_GROUP, TimerJob.class);
		// The script reaches the job through its data map under the key "script".
		jobDetail.getJobDataMap().put("script", script);

		try {
			// 创建触发器，按cronExpression触发
			CronTrigger cTrigger = new CronTrigger(TRIGGER_PREFIX + timerId, DEFAULT_GROUP, timerId, DEFAULT_GROUP, cronExpression);

			// 创建任务执行计划
			Scheduler scheduler = new StdSchedulerFactory().getScheduler();
			// 使用调度器设置JobDetial和Trigger
			Date date = scheduler.scheduleJob(jobDetail, cTrigger);

			// scheduleJob returns the trigger's first fire time, which is kept in this JobDetail's
			// data map and printed by the debug line below.
			jobDetail.getJobDataMap().put("nextFireTime", date);

			debug(jobDetail.getFullName() + " 将在以下时刻执行: " + date + ",并且依据以下约定被重复: " + cTrigger.getCronExpression());

			// 启动调度器
			scheduler.start();
			// The scheduler is stored only after start succeeds, so a failed start leaves nothing
			// for stop, pause or resume to find.
			jobMap.put(timerId, scheduler);

		} catch (Exception e) {
			serviceVO.setError("定时服务执行发生错误：" + e);
			log.error("系统错误，错误信息", e);
			e.printStackTrace();
		}
	}

	public void stop(BaseServiceVO serviceVO) {

		String uniqueHandleID = serviceVO.getRequestParameter("uniqueHandleID");
		if (StringUtil.isNullString(uniqueHandleID)) {
			serviceVO.setError("时间服务实例的uniqueHandleID不能为空");
			return;
		}

		if (!jobMap.containsKey(uniqueHandleID)) {
			serviceVO.setError("没有发现时间服务实例[" + uniqueHandleID + "]");
			return;
		}

		Scheduler scheduler = (Scheduler) jobMap.get(uniqueHandleID);
		try {
			scheduler.deleteJob(uniqueHandleID, DEFAULT_GROUP);
			// The entry is removed only after deleteJob returns; if it throws, the ID stays in
			// jobMap.
			jobMap.remove(uniqueHandleID);
			debug("服务实例[" + uniqueHandleID + "]已经停止!");
		} catch (Exception e) {
			serviceVO.setError("定时服务执行发生错误：" + e);
			log.error("系统错误，错误信息", e);
			e.printStackTrace();
		}

	}

	public void pause(BaseServiceVO serviceVO) {
		String uniqueHandleID = serviceVO.getRequestParameter("uniqueHandleID");
		if (StringUtil.isNullString(uniqueHandleID)) {
			serviceVO.setError("时间服务实例的uniqueHandleID不能为空");
			return;
		}

		if (!jobMap.containsKey(uniqueHandleID)) {
			serviceVO.setError("没有发现时间服务实例[" + uniqueHandleID + "]");
			return;
		}

		Scheduler scheduler = (Scheduler) jobMap.get(uniqueHandleID);
		try {
			// Pausing keeps the jobMap entry so resume can find the same scheduler.
			scheduler.pauseJob(uniqueHandleID, DEFAULT_GROUP);

			debug("服务实例[" + uniqueHandleID + "]已经暂停!");
		} catch (Exception e) {
			serviceVO.setError("定时服务执行发生错误：" + e);
			log.error("系统错误，错误信息", e);
			e.printStackTrace();
		}

	}

	public void resume(BaseServiceVO serviceVO) {
		String uniqueHandleID = serviceVO.getRequestParameter("uniqueHandleID");
		if (StringUtil.isNullString(uniqueHandleID)) {
			serviceVO.setError("时间服务实例的uniqueHandleID不能为空");
			return;
		}

		if (!jobMap.containsKey(uniqueHandleID)) {
			serviceVO.setError("没有发现时间服务实例[" + uniqueHandleID + "]");
			return;
		}

		Scheduler scheduler = (Scheduler) jobMap.get(uniqueHandleID);
		try {
			scheduler.resumeJob(uniqueHandleID, DEFAULT_GROUP);

			debug("服务实例[" + uniqueHandleID + "]已经恢复执行!");
		} catch (Exception e) {
			serviceVO.setError("定时服务执行发生错误：" + e);
			log.error("系统错误，错误信息", e);
			e.printStackTrace();
		}

	}

	/**
	 * Demo that schedules a print statement under the handle ID "demo" to fire every ten minutes,
	 * then prints the VO's response data.
	 */
	public static void main(String[] args) {
		TimerService s = new TimerService();
		AppEnv.setDebug(true);
		BaseServiceVO vo = new BaseServiceVO();
		ServiceContext ctx = new ServiceContext();
		ctx.setUniqueHandleID("demo");
		vo.setServiceContext(ctx);
		vo.setRequestObject("script", "System.out.println(\"33333333\");");
		vo.setRequestObject("cronExpression", "0 0/10 0-23 * * ?");
		s.start(vo);
		System.out.println(vo.getResponseDataMap());
	}
}
