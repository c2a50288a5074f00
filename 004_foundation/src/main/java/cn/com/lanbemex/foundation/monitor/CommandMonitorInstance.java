/*
 * Records timing for one command execution and writes it as one row of the xt_command table. A
 * caller sets the descriptive fields, calls start() to stamp the start time and the "start" point,
 * may call addPoint() at intermediate steps, and calls end() once to add the "end" point and
 * insert the row. Phase and total durations come from the millisecond times stored per point name.
 * The database name, DAO, lock and table-created flag are static, so every instance shares them.
 */
package cn.com.lanbemex.foundation.monitor;

import cn.com.lanbemex.foundation.dao.DAOFactory;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.dao.IDAO;
import cn.com.lanbemex.foundation.dao.SqlFormat;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class CommandMonitorInstance {
	private String logicName; // 交易名称
	private String actionName; // 动作名称
	private String commandName; // 命令名称
	private String receiver; // 接收者
	private String method; // 方法
	private String target; // 目标
	private String startDate; // 起始时间
	private String endDate; // 结束时间
	private String threadName; // 线程名称
	private String monitorId; // 监控ID

	// 按顺序存放监测点名称
	private ArrayList pointSeqList = new ArrayList();
	/**
	 * Maps each point name to the Long millisecond time of its latest addPoint call, while
	 * pointSeqList keeps every call in order, duplicates included.
	 */
	private HashMap pointTimeMap = new HashMap();
	/**
	 * Overwritten by every constructor call with MonitorManager's current database name, and used
	 * by start() and end() of all instances.
	 */
	private static String databaseName = "";
	private static Object lock = new Object();
	private static IDAO dao = DAOFactory.getInstance().getDao();
	/**
	 * Set once the xt_command table is found or created. It is read and written under lock, so
	 * after success later start() calls skip the table query. A failed primary-key step leaves it
	 * false, so a later start() tries again.
	 */
	private static boolean tableCreated = false;

	/**
	 * Description:构造函数
	 */
	public CommandMonitorInstance() {
		databaseName = MonitorManager.getInstance().getDatabaseName();
	}

	/**
	 * Description:添加监测点
	 */
	public void addPoint(String point) {
		// A repeated name adds a second list entry but replaces the map time, so every phase
		// ending at that name is measured to its latest time. For example, "a" added at 100 and
		// again at 160 makes the pair (a, a) yield 0.
		pointSeqList.add(point);
		pointTimeMap.put(point, new Long(System.currentTimeMillis()));
	}

	/**
	 * Description:结束监控
	 */
	public void end(String error) {
		String success = "0";
		String sql = "";
		String phase_waste = "";
		DAOResult result;
		// Adding "end" before the loop makes the last phase run up to now.
		addPoint("end");
		setEndDate(SysUtil.getSysDate("yyyyMMddHHmmss"));
		// The success flag is "1" when StringUtil.isNullString(error) holds and "0" otherwise.
		if (StringUtil.isNullString(error))
			success = "1";
		StringBuffer sb = new StringBuffer("");
		// Each consecutive pair yields "endName=millis;". For example, start at 1000, db at 1250
		// and end at 1300 give "db=250;end=50;", and total_waste is 300.
		for (int i = 1; i < pointSeqList.size(); i++) {
			String startPoint = (String) pointSeqList.get(i - 1);
			String endPoint = (String) pointSeqList.get(i);
			sb.append(new StringBuffer(String.valueOf(endPoint)).append("=").append(
					getWasteTimeBetweenPoints(startPoint, endPoint)).append(
					";").toString());
		}
		phase_waste = sb.toString();
		// Text fields go through SqlFormat.analyseString. The dates go through to_date with a
		// pattern matching the yyyyMMddHHmmss strings from SysUtil. total_waste is -1 when start()
		// was never called.
		sql = new StringBuffer(
				"    insert into xt_command(id, thread_name,logic_name,action_name,command_name, receiver, method, target, start_date, end_date, total_waste, phase_waste,error,success) values('")
				.append(SqlFormat.analyseString(getMonitorId())).append("','")
				.append(SqlFormat.analyseString(getThreadName())).append("','")
				.append(SqlFormat.analyseString(getLogicName())).append("','")
				.append(SqlFormat.analyseString(getActionName())).append("','")
				.append(SqlFormat.analyseString(getCommandName())).append("','")
				.append(SqlFormat.analyseString(getReceiver())).append("','")
				.append(SqlFormat.analyseString(getMethod())).append("','")
				.append(SqlFormat.analyseString(getTarget())).append(
						"', to_date('").append(getStartDate()).append(
						"','yyyyMMddhh24miss'), to_date('").append(getEndDate())
				.append("','yyyyMMddhh24miss'), ").append(
						getWasteTimeBetweenPoints("start", "end")).append(",'")
				.append(SqlFormat.analyseString(phase_waste)).append("','")
				.append(SqlFormat.analyseString(StringUtil.nvl(error))).append(
						"','").append(success).append("')").toString();
		// A failed insert is only logged at debug level, and end() neither throws nor retries.
		if (!(result = dao.executeUpdateSqlClauseByDatabase(databaseName, "",
				sql)).isSuccess()) {
			LogMgr.debug(getClass(), result.getError());
		}
	}

	public String getActionName() {
		return actionName;
	}

	public String getCommandName() {
		return commandName;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getLogicName() {
		return logicName;
	}

	public String getMethod() {
		return method;
	}

	/**
	 * Description:监控ID
	 */
	public String getMonitorId() {
		return monitorId;
	}

	/**
	 * Description:取监测点记录的时间(毫秒)
	 */
	public long getPointCurrentTimeMillis(String point) {
		// The point must already have been added. For an absent name the map returns null and the
		// unboxing throws NullPointerException, which getWasteTimeBetweenPoints avoids by checking
		// containsKey first.
		return ((Long) pointTimeMap.get(point)).longValue();
	}

	/**
	 * Description:返回监测点顺序列
	 */
	public ArrayList getPointSeqList() {
		// Returns the field itself, so changes made through it change the phases end() writes.
		return pointSeqList;
	}

	public String getReceiver() {
		return receiver;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getTarget() {
		return target;
	}

	public String getThreadName() {
		return threadName;
	}

	/**
	 * Description:返回两点之间的差(毫秒)
	 */
	public long getWasteTimeBetweenPoints(String startPoint, String endPoint) {
		// 判断开始点是否存在
		if (!pointTimeMap.containsKey(startPoint)) {
			LogMgr.debug(getClass(), new StringBuffer("MonitorPoint[").append(
					startPoint).append("]不存在!").toString());
			// -1 marks a missing point, and end() writes it into phase_waste or total_waste as is.
			return -1;
		}
		// 判断结束点是否存在
		if (!pointTimeMap.containsKey(endPoint)) {
			LogMgr.debug(getClass(), new StringBuffer("MonitorPoint[").append(
					endPoint).append("]不存在!").toString());
			return -1;
		}
		// 计算时间
		return getPointCurrentTimeMillis(endPoint)
				- getPointCurrentTimeMillis(startPoint);
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public void setCommandName(String commandName) {
		this.commandName = commandName;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setLogicName(String logicName) {
		this.logicName = logicName;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	/**
	 * Description:设置监控ID
	 */
	public void setMonitorId(String monitorId) {
		this.monitorId = monitorId;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public void setThreadName(String threadName) {
		this.threadName = threadName;
	}

	/**
	 * Description:开始监控
	 */
	public void start() {
		setStartDate(SysUtil.getSysDate("yyyyMMddHHmmss"));
		addPoint("start");
		// Only the table check runs under the shared lock. The start time and the "start" point
		// belong to this instance and are set before it.
		synchronized (lock) {
			if (!tableCreated) {
				DAOResult result;
				// A failed select count(1) is taken to mean the table is absent, so any failure of
				// this query leads to the create path.
				if (!(result = dao.executeSelectSqlClauseByDatabase(
						databaseName, "",
						"select count(1) from xt_command")).isSuccess()) {
					// 创建数据库表
					dao.executeUpdateSqlClauseByDatabase(
									databaseName,
									"",
									"  create table XT_COMMAND (   ID           VARCHAR2(120) not null,   THREAD_NAME  VARCHAR2(100),   LOGIC_NAME  VARCHAR2(50),   ACTION_NAME  VARCHAR2(50),   COMMAND_NAME VARCHAR2(50),   RECEIVER     VARCHAR2(100),   METHOD       VARCHAR2(50),   TARGET       VARCHAR2(50),   START_DATE   DATE,   END_DATE     DATE,   TOTAL_WASTE  NUMBER,   PHASE_WASTE  VARCHAR2(1000),   ERROR        VARCHAR2(255),    SUCCESS      CHAR(1) )");
					DAOResult result2;
					if (!(result2 = dao.executeUpdateSqlClauseByDatabase(
									databaseName,
									"",
									"alter table XT_COMMAND add constraint PK_XT_COMMAND primary key (ID)")).isSuccess()) {
						LogMgr.debug(getClass(), result2.getError());
						return;
					}
					tableCreated = true;
				} else
					tableCreated = true;
			}
		}
	}
}
