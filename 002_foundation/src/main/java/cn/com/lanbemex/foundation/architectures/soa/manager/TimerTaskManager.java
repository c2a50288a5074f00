/*
 * Keeps an in-memory registry of timer task definitions keyed by name, loaded from and saved back
 * to an XML file, and drives each task's lifecycle through SOA service calls. loadTask reads the
 * configured file and importTask turns each "task" element into a TimerTask, replacing duplicates
 * and starting auto-start tasks. addTask, editTask and deleteTask change the registry and then
 * rewrite the file through saveTask. startTask, stopTask, pauseTask and resumeTask call the
 * "jdls.soa.logic.timer.*" services and, on success, update the task's status and uniqueHandleID,
 * the shared state the other methods check before acting. setTimerTaskFile must be called before
 * loadTask or saveTask so the file path is known.
 */
package cn.com.lanbemex.foundation.architectures.soa.manager;

import cn.com.lanbemex.foundation.architectures.soa.SoaServiceInvoker;
import cn.com.lanbemex.foundation.architectures.soa.agent.BaseServiceVO;
import cn.com.lanbemex.foundation.architectures.soa.agent.service.TimerService;
import cn.com.lanbemex.foundation.architectures.soa.manager.config.TimerTask;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.quartz.JobDetail;
import org.quartz.Scheduler;

public class TimerTaskManager  {
	/**
	 * Shared instance, created on the first getInstance call; the public constructor still lets
	 * callers build separate managers with their own task maps.
	 */
	private static TimerTaskManager ttm = null;

	/**
	 * Path of the XML file that loadTask reads and saveTask overwrites; it stays null until
	 * setTimerTaskFile is called.
	 */
	private String timerTaskFile;
	// 定时任务集合
	private HashMap taskMap = null;

	public TimerTaskManager() {
		taskMap = new HashMap();
	}

	public static TimerTaskManager getInstance() {
		if (ttm == null) {
			ttm = new TimerTaskManager();
		}
		return ttm;
	}

	/**
	 * Scans every task and compares handles case-insensitively, returning the first match or null;
	 * uniqueHandleID must be non-null whenever the map is non-empty, since equalsIgnoreCase is
	 * called on it.
	 */
	public TimerTask getTimerTaskByUniqueHandleId(String uniqueHandleID){
		Iterator i = taskMap.keySet().iterator();
		while(i.hasNext()){
			TimerTask tt = (TimerTask) taskMap.get(i.next());
			if(uniqueHandleID.equalsIgnoreCase(tt.getUniqueHandleID())){
				return tt;
			}
		}
		return null;
	}
	/**
	 * 加载定时任务步骤
	 */
	public void loadTask() {
		// A missing file is skipped silently, leaving the task map as it was.
		if (FileUtil.exists(timerTaskFile)) {
			LogMgr.debug(getClass(), "\r\n开始加载定时任务...");
			String xml = FileUtil.readFile2(timerTaskFile);
			importTask(xml);
		}
	}

	/**
	 * 根据模板文件导入定时任务
	 * 
	 * @param xml
	 *            定时任务模板文件
	 */
	public void importTask(String xml) {
		// A null node list means the XML held no task elements, so nothing is imported.
		XmlNode[] nodes = XmlUtil.getElementNodeList(xml, "task");
		if (nodes != null) {
			for (int i = 0; i < nodes.length; i++) {
				TimerTask tt = new TimerTask(nodes[i].getNodeStr());
				LogMgr.debug(getClass(), "load timerTask " + tt.getName() + "...");
				// For a duplicate name, the earlier definition is stopped if it holds a handle, so
				// its scheduled job ends before its map entry is replaced; a failed stop is only
				// logged and the import goes on.
				if (taskMap.containsKey(tt.getName())) {
					LogMgr.debug(getClass(), "严重警告::系统发现timerTask[" + tt.getName()
							+ "]有重复的配置,系统自动覆盖前面的!请详细检查配置信息!");
					try {
						TimerTask tt2 = (TimerTask) taskMap.get(tt.getName());
						if (tt2 != null && !StringUtil.isNullString(tt2.getUniqueHandleID())) {
							stopTask(tt2.getName());
						}
					} catch (Exception ex) {
						LogMgr.error(getClass(), "stopTask[" + tt.getName() + "]失败!",
								ex);
					}
				}
				
				// The put replaces any earlier entry, so with two nodes both named "a" only the
				// second survives. A failed auto-start is printed and the loop moves to the next
				// node.
				taskMap.put(tt.getName(), tt);
				if (tt.isAutoStart()) {
					try {
						startTask(tt.getName());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 导出任务
	 * 
	 * @param name
	 *            任务名称
	 * @return 返回指定任务
	 */
	public String exportTask(String name) {
		// The name must exist in the map; an unknown name leaves tt null and the toString call
		// throws NullPointerException.
		TimerTask tt = (TimerTask) taskMap.get(name);
		return "<?xml version=\"1.0\" encoding=\"gb2312\"?>\r\n" + tt.toString();
	}

	/**
	 * 获得所有的任务列表
	 * 
	 * @return 返回所有的任务XML格式
	 */
	public String getAllTask() {
		// Builds a root element with one self-closing task element per entry, each attribute
		// passed through toEncodedXml so quotes and angle brackets cannot break the markup.
		StringBuffer sb = new StringBuffer(
				"<?xml version=\"1.0\" encoding=\"gb2312\"?>\r\n");
		sb.append("<root>\r\n");
		Iterator i = taskMap.keySet().iterator();
		while (i.hasNext()) {
			TimerTask tt = (TimerTask) taskMap.get(i.next());
			sb.append("<task ");
			sb.append("name=\"").append(StringUtil.toEncodedXml(tt.getName()))
					.append("\" ");
			sb.append("script=\"").append(
					StringUtil.toEncodedXml(tt.getScript())).append("\" ");
			sb.append("cronExpression=\"").append(
					StringUtil.toEncodedXml(tt.getCronExpression())).append(
					"\" ");
			sb.append("autoStart=\"").append(tt.isAutoStart()).append("\" ");
			sb.append("description=\"").append(
					StringUtil.toEncodedXml(tt.getDescription())).append("\" ");
			sb.append("status=\"").append(
					StringUtil.toEncodedXml(tt.getStatus())).append("\" ");
			sb.append("uniqueHandleID=\"").append(
					StringUtil.toEncodedXml(tt.getUniqueHandleID())).append(
					"\" ");
			String fireTime="";
			String nextFireTime="";
			String error="";
			// Only running tasks query the scheduler: it is found in TimerService's job map by
			// handle, the job detail is read from group "TimerService", and fireTime, nextFireTime
			// and error are taken from its data map when present. Paused and stopped tasks, or any
			// lookup failure, leave all three empty.
			if("running".equalsIgnoreCase(tt.getStatus())){
				Scheduler sc = (Scheduler)TimerService.getJobMap().get(tt.getUniqueHandleID());
				try{
					JobDetail jd = sc.getJobDetail(tt.getUniqueHandleID(), "TimerService");
					if(jd.getJobDataMap().containsKey("fireTime")){
						fireTime = getDate((Date)jd.getJobDataMap().get("fireTime"));
					}
					if(jd.getJobDataMap().containsKey("nextFireTime")){
						nextFireTime = getDate((Date)jd.getJobDataMap().get("nextFireTime"));
					}
					if(jd.getJobDataMap().containsKey("error")){
						error = (String)jd.getJobDataMap().get("error");
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			sb.append("fireTime=\"").append(StringUtil.toEncodedXml(fireTime)).append("\" ");
			sb.append("nextFireTime=\"").append(StringUtil.toEncodedXml(nextFireTime)).append("\" ");
			sb.append("error=\"").append(StringUtil.toEncodedXml(error)).append("\" ");
			
			sb.append("/>");
		}
		sb.append("</root>");
		return sb.toString();
	}

	/**
	 * 保存定时任务模板
	 */
	public void saveTask() {
		StringBuffer sb = new StringBuffer(
				"<?xml version=\"1.0\" encoding=\"gb2312\"?>\r\n");
		sb.append("<root>\r\n");
		Iterator i = taskMap.keySet().iterator();
		while (i.hasNext()) {
			// Appending the object uses TimerTask's toString, the same task element that
			// exportTask emits and importTask parses back, so the saved file round-trips.
			sb.append(taskMap.get(i.next()));
		}
		sb.append("</root>");
		FileUtil.writeFile(timerTaskFile, sb.toString());
        // The local copy is rewritten only when that file already exists; saveTask never creates
        // it.
        String localTimerConfigFile = AppEnv.getLocalConfigFilePath()+
                  "WEB-INF/SoaContainer/database/soaTimerTask.xml";
		if(FileUtil.exists(localTimerConfigFile)){
			FileUtil.writeFile(localTimerConfigFile, sb.toString());
		}
	}

	/**
	 * 增加定时任务
	 * 
	 * @param name
	 *            任务名称
	 * @param script
	 *            脚本名称
	 * @param cronExpression
	 *            定时样式
	 * @param autoStart
	 *            是否自动启动
	 * @param description
	 *            任务描述
	 * @throws Exception
	 *             抛出的异常
	 */
	public void addTask(String name, String script, String cronExpression,
			boolean autoStart, String description) throws Exception {
		// A duplicate name is rejected before anything in the map changes.
		if (taskMap.containsKey(name)) {
			throw new Exception("定时任务[" + name + "]已经存在,请更换名称!");
		}
		TimerTask tt = new TimerTask();
		tt.setName(name);
		tt.setScript(script);
		tt.setCronExpression(cronExpression);
		tt.setAutoStart(autoStart);
		tt.setDescription(description);
		// The task must be in the map before startTask, which looks it up by name. If starting
		// throws, the task stays in memory but saveTask is skipped, so the file is not updated.
		taskMap.put(name, tt);
		if (autoStart) {
			startTask(name);
		}
		saveTask();
	}

	/**
	 * 修改定时任务
	 * 
	 * @param name
	 *            定时任务名称
	 * @param script
	 *            脚本名称
	 * @param cronExpression
	 *            定时样式
	 * @param autoStart
	 *            是否自动启动
	 * @param description
	 *            任务描述
	 * @throws Exception
	 *             抛出的异常
	 */
	public void editTask(String name, String script, String cronExpression,
			boolean autoStart, String description) throws Exception {
		if (!taskMap.containsKey(name)) {
			throw new Exception("定时任务[" + name + "]不存在!");
		}
		TimerTask tt = (TimerTask) taskMap.get(name);
		// Only a running task is refused; a paused task passes this check even though it still
		// holds a handle.
		if ("running".equalsIgnoreCase(tt.getStatus())) {
			throw new Exception("定时任务[" + name + "]正在运行!");
		}
		tt.setName(name);
		// Blank script, cron expression or description keep the old values, while autoStart is
		// always overwritten.
		if (!StringUtil.isNullString(script)) {
			tt.setScript(script);
		}
		if (!StringUtil.isNullString(cronExpression)) {
			tt.setCronExpression(cronExpression);
		}
		tt.setAutoStart(autoStart);
		if (!StringUtil.isNullString(description)) {
			tt.setDescription(description);
		}
		// startTask throws when the task already holds a handle, as a paused one does; the edits
		// then remain in memory but saveTask is not reached.
		if (autoStart) {
			startTask(name);
		}
		saveTask();
	}

	/**
	 * 删除定时任务
	 * 
	 * @param name
	 *            定时任务名称
	 * @throws Exception
	 *             抛出的异常
	 */
	public void deleteTask(String name) throws Exception {
		if (!taskMap.containsKey(name)) {
			throw new Exception("定时任务[" + name + "]不存在!");
		}
		TimerTask tt = (TimerTask) taskMap.get(name);
		// A paused task gets past this check and is stopped below before removal; if that stop
		// throws, the task stays in the map and the file is unchanged.
		if ("running".equalsIgnoreCase(tt.getStatus())) {
			throw new Exception("定时任务[" + name + "]正在运行!");
		}
		if (!StringUtil.isNullString(tt.getUniqueHandleID())) {
			stopTask(name);
		}
		taskMap.remove(name);
		saveTask();
	}

	/**
	 * 开始执行任务
	 * 
	 * @param taskName
	 *            定时任务名称
	 * @throws Exception
	 *             抛出的异常
	 */
	public void startTask(String taskName) throws Exception {
		// An unknown name throws here, which is why callers such as addTask store the task first.
		TimerTask tt = (TimerTask) taskMap.get(taskName);
		if (tt == null) {
			throw new Exception("没有找到定时任务[" + taskName + "]的配置!");
		}
		// An empty handle is what marks a task as not started; a task with any handle, running or
		// paused, is refused below.
		if (StringUtil.isNullString(tt.getUniqueHandleID())) {
			LogMgr.debug(getClass(), "开始启动定时任务[" + tt.getName() + "]...");

			// 准备输入参数
			HashMap input = new HashMap();
			input.put("script", tt.getScript());
			input.put("cronExpression", tt.getCronExpression());

			// 调用服务启动定时任务
			HashMap output = SoaServiceInvoker.getInstance().doService(
					"jdls.soa.logic.timer.start", input);
			// BaseServiceVO.isSuccess decides from the service's "error" entry; only on success
			// are status and handle written, so a failed start leaves the task unchanged.
			String error = (String) output.get("error");

			// 判断服务调用是否成功
			if (BaseServiceVO.isSuccess(error)) {
				tt.setStatus("running");
				tt.setUniqueHandleID((String) output.get("uniqueHandleID"));
				LogMgr.debug(getClass(), "启动定时任务[" + tt.getName() + "]成功!");
			} else {
				LogMgr.debug(getClass(), "启动定时任务[" + tt.getName() + "]失败,"
						+ error);
				throw new Exception(error);
			}
		} else {
			LogMgr.debug(getClass(), "启动定时任务[" + tt.getName() + "]失败,该任务已经在运行!");
			throw new Exception("启动定时任务[" + tt.getName() + "]失败,该任务已经在运行!");
		}
	}

	/**
	 * Stops every task that holds a handle, paused ones included; each failure is logged and the
	 * loop continues with the next name. stopTask only changes the task's fields, never the map's
	 * keys, so iterating keySet here stays valid.
	 */
	public void stopAllTask() {
		Iterator i = taskMap.keySet().iterator();
		while (i.hasNext()) {
			String taskName = (String) i.next();
			try {
				if (taskMap.get(taskName) != null) {
					TimerTask tt = (TimerTask) taskMap.get(taskName);
					if (!StringUtil.isNullString(tt.getUniqueHandleID())) {
						stopTask(taskName);
					}
				}
			} catch (Exception e) {
				LogMgr.error(getClass(), e.getMessage(), e);
			}
		}
	}

	/**
	 * 停止任务
	 * 
	 * @param taskName
	 *            定时任务名称
	 * @throws Exception
	 *             抛出的异常
	 */
	public void stopTask(String taskName) throws Exception {
		TimerTask tt = (TimerTask) taskMap.get(taskName);
		if (tt == null) {
			throw new Exception("没有找到定时任务[" + taskName + "]的配置!");
		}
		// Stopping requires a handle, not a "running" status, so paused tasks can also be stopped.
		if (!StringUtil.isNullString(tt.getUniqueHandleID())) {
			LogMgr.debug(getClass(), "开始停止定时任务[" + tt.getName() + "]...");

			// 准备输入参数
			HashMap input = new HashMap();
			input.put("uniqueHandleID", tt.getUniqueHandleID());

			// 调用服务停止定时任务
			HashMap output = SoaServiceInvoker.getInstance().doService(
					"jdls.soa.logic.timer.stop", input);
			String error = (String) output.get("error");

			// 判断服务调用是否成功
			if (BaseServiceVO.isSuccess(error)) {
				// Clearing the handle to an empty string is what lets startTask launch this task
				// again later.
				tt.setStatus("stopped");
				tt.setUniqueHandleID("");
				LogMgr.debug(getClass(), "停止定时任务[" + tt.getName() + "]成功!");
			} else {
				LogMgr.debug(getClass(), "停止定时任务[" + tt.getName() + "]失败,"
						+ error);
				throw new Exception(error);
			}
		} else {
			LogMgr.debug(getClass(), "定时任务[" + tt.getName() + "]没有启动!");
			throw new Exception("定时任务[" + tt.getName() + "]没有启动!");
		}
	}

	/**
	 * 暂停定时任务
	 * 
	 * @param taskName
	 *            定时任务名称
	 * @throws Exception
	 *             抛出的异常
	 */
	public void pauseTask(String taskName) throws Exception {
		TimerTask tt = (TimerTask) taskMap.get(taskName);
		if (tt == null) {
			throw new Exception("没有找到定时任务[" + taskName + "]的配置!");
		}
		// Pausing depends on the "running" status rather than on the handle.
		if ("running".equalsIgnoreCase(tt.getStatus())) {
			LogMgr.debug(getClass(), "开始暂停定时任务[" + tt.getName() + "]...");

			// 准备输入参数
			HashMap input = new HashMap();
			input.put("uniqueHandleID", tt.getUniqueHandleID());

			// 调用服务暂停定时任务
			HashMap output = SoaServiceInvoker.getInstance().doService(
					"jdls.soa.logic.timer.pause", input);
			String error = (String) output.get("error");

			// 判断服务调用是否成功
			if (BaseServiceVO.isSuccess(error)) {
				// The handle is kept so that resumeTask and stopTask can still address the paused
				// job.
				tt.setStatus("paused");
				LogMgr.debug(getClass(), "暂停定时任务[" + tt.getName() + "]成功!");
			} else {
				LogMgr.debug(getClass(), "暂停定时任务[" + tt.getName() + "]失败,"
						+ error);
				throw new Exception(error);
			}
		} else {
			LogMgr.debug(getClass(), "定时任务[" + tt.getName() + "]没有处于运行中!");
			throw new Exception("定时任务[" + tt.getName() + "]没有处于运行中!");
		}
	}

	/**
	 * 继续定时任务
	 * 
	 * @param taskName
	 *            定时任务名称
	 * @throws Exception
	 *             抛出的异常
	 */
	public void resumeTask(String taskName) throws Exception {
		TimerTask tt = (TimerTask) taskMap.get(taskName);
		if (tt == null) {
			throw new Exception("没有找到定时任务[" + taskName + "]的配置!");
		}
		// Only a paused task can be resumed; on success its status returns to "running" with the
		// same handle.
		if ("paused".equalsIgnoreCase(tt.getStatus())) {
			LogMgr.debug(getClass(), "开始暂停定时任务[" + tt.getName() + "]...");

			// 准备输入参数
			HashMap input = new HashMap();
			input.put("uniqueHandleID", tt.getUniqueHandleID());

			// 调用服务继续定时任务
			HashMap output = SoaServiceInvoker.getInstance().doService(
					"jdls.soa.logic.timer.resume", input);
			String error = (String) output.get("error");

			// 判断服务调用是否成功
			if (BaseServiceVO.isSuccess(error)) {
				tt.setStatus("running");
				LogMgr.debug(getClass(), "继续定时任务[" + tt.getName() + "]成功!");
			} else {
				LogMgr.debug(getClass(), "继续定时任务[" + tt.getName() + "]失败,"
						+ error);
				throw new Exception(error);
			}
		} else {
			LogMgr.debug(getClass(), "定时任务[" + tt.getName() + "]没有处于暂停中!");
			throw new Exception("定时任务[" + tt.getName() + "]没有处于暂停中!");
		}
	}

	/**
	 * 设置定时任务模板路径
	 * 
	 * @param timerTaskFile
	 *            设置定时任务的配置文件
	 */
	public void setTimerTaskFile(String timerTaskFile) {
		this.timerTaskFile = timerTaskFile;
	}

	/**
	 * 获得定时任务配置文件路径
	 * 
	 * @return 返回定时任务配置文件路径
	 */
	public String getTimerTaskFile() {
		return timerTaskFile;
	}
	
	private String getDate(Date date) {
		// A fresh formatter per call gives a 24-hour "yyyy-MM-dd HH:mm:ss" string without sharing
		// a SimpleDateFormat instance between callers.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(date);
	}
}
