/*
 * Records timing for one run of a command. start stamps the start time and a "start" point, and
 * checks under a class-wide lock that the XT_COMMAND table exists, creating it when a count query
 * fails. Callers may add named points in between with addPoint. end adds an "end" point, computes
 * the time between each adjacent pair and inserts one row with the identifying fields, both dates,
 * total milliseconds, per-phase times and the error text. The database name, DAO and table flag
 * are static and shared by all instances.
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

/**
 * 命令模式监控类,记录一个模块执行一次的情况
 * 每一次调用end会在监控数据库的xt_command表中插入一条记录
 */
public class CommandMonitorInstance {
    
    //goal
    private String receiver;
    private String method;
    private String target;
    
    //source
    private String commandName;
    private String actionName;
    
    private String monitorId;

    /**
     * Point names in the order they were added; end walks adjacent pairs of this list.
     */
    private ArrayList pointSeqList = new ArrayList();
    
    /**
     * Maps each point name to its millisecond timestamp; a repeated name overwrites the earlier
     * time but appears twice in the sequence list.
     */
    private HashMap pointValueMap = new HashMap();
    
    private String startDate;
    
    /**
     * Static, so each new instance's constructor overwrites it for every instance.
     */
    private static String databaseName = "";
    
    private static IDAO dao = DAOFactory.getInstance().getDao();
    
    /**
     * Once set, later start calls skip the table check; read and written only inside the lockObj
     * block.
     */
    private static boolean exists_table = false;
    
    private String threadName;
    
    private String endDate;
    
    /**
     * Class-wide lock so only one thread at a time checks or creates the table.
     */
    private static Object lockObj = new Object();
    
    //逻辑分类
    private String logicName;
    
    /**
     * Reads the database name that the DAO calls in start and end are run against.
     */
    public CommandMonitorInstance() {
    	databaseName = MonitorManager.getInstance().getDatabaseName();
    }
    
    public void setTarget(String targetName) {
        this.target = targetName;
    }
    
    public String getTarget() {
        return this.target;
    }
    
    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }
    
    public String getReceiver() {
        return this.receiver;
    }
    
    public void setMethod(String method) {
        this.method = method;
    }
    
    public String getMethod() {
        return this.method;
    }
    
    public String getCommandName() {
        return commandName;
    }
    
    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }
    
    public String getActionName() {
        return actionName;
    }
    
    public void setActionName(String actionName) {
        this.actionName = actionName;
    }
    
    public String getMonitorId() {
        return monitorId;
    }
    
    public void setMonitorId(String monitorId) {
        this.monitorId = monitorId;
    }
    

    
    public void start() {
        // Fourteen-digit timestamp matching the to_date pattern yyyyMMddhh24miss used in end.
        setStartDate(SysUtil.getSysDate("yyyyMMddHHmmss"));
    	addPoint("start");
    	
    	/**
    	 * 自己检查自己的环境
    	 */
    	synchronized(lockObj){
	        if(!exists_table){
		    	// A failed count query is taken to mean the table is missing.
		    	DAOResult drs = dao.executeSelectSqlClauseByDatabase(databaseName,"", "select count(1) from xt_command");
		    	if(!drs.isSuccess()){
		    		drs = dao.executeUpdateSqlClauseByDatabase(databaseName,"", 
		    		  "  create table XT_COMMAND"+
					  " (   ID           VARCHAR2(250) not null,"+
					  "   THREAD_NAME  VARCHAR2(200),"+
					  "   LOGIC_NAME  VARCHAR2(50),"+
					  "   ACTION_NAME  VARCHAR2(50),"+
					  "   COMMAND_NAME VARCHAR2(50),"+
					  "   RECEIVER     VARCHAR2(100),"+
					  "   METHOD       VARCHAR2(50),"+
					  "   TARGET       VARCHAR2(50),"+
					  "   START_DATE   DATE,"+
					  "   END_DATE     DATE,"+
					  "   TOTAL_WASTE  NUMBER,"+
					  "   PHASE_WASTE  VARCHAR2(1000),"+
					  "   ERROR        VARCHAR2(255), "+
				      "   SUCCESS      CHAR(1) )");
		    		
		    		// Only the result of the primary-key statement is checked; on failure the flag
		    		// stays false and the next start tries again.
		    		drs = dao.executeUpdateSqlClauseByDatabase(databaseName,"", "alter table XT_COMMAND add constraint PK_XT_COMMAND primary key (ID)");
		    		if(!drs.isSuccess()){
		    			LogMgr.debug(this.getClass(), drs.getError());
		    			return;
		    		}
		    		exists_table = true;
		    	}else{
		    		exists_table = true;
		    	}
	        }
    	}
    	
    }
    
    public void addPoint(String name) {
        pointSeqList.add(name);
        pointValueMap.put(name,new Long(System.currentTimeMillis()));
    }
    
    public long getPointCurrentTimeMillis(String name) {
        // An unknown name yields null from the map and fails on unboxing, so callers check
        // membership first, as getWasteTimeBetweenPoints does.
        return ((Long)pointValueMap.get(name)).longValue();
    }
    
    public ArrayList getPointSeqList() {
        return pointSeqList;
    }
    
    /**
     * Returns milliseconds from the first point to the second, or -1 when either name was never
     * recorded.
     */
    public long getWasteTimeBetweenPoints(String pointName1,String pointName2) {
        if(!pointValueMap.containsKey(pointName1)) {
            LogMgr.debug(this.getClass(),"MonitorPoint["+pointName1+"]不存在!");
            return -1;
        }
        if(!pointValueMap.containsKey(pointName2)) {
            LogMgr.debug(this.getClass(),"MonitorPoint["+pointName2+"]不存在!");
            return -1;
        }        
        return getPointCurrentTimeMillis(pointName2) - getPointCurrentTimeMillis(pointName1);
    }

    public void end(String error){
        addPoint("end");
        
    	setEndDate(SysUtil.getSysDate("yyyyMMddHHmmss"));
    	
    	// Marked "1" only when StringUtil.isNullString accepts the error text; otherwise "0".
    	String success = "0";
    	if(StringUtil.isNullString(error)){
    		success = "1";
    	}
    	StringBuffer phase_waste = new StringBuffer("");
    	
    	// With start at 1000, load at 1250 and end at 1400 this builds "load=250;end=150;"; each
    	// phase is named by its later point.
    	for(int i=1;i<this.pointSeqList.size();i++){
    		String pointName1 = (String)this.pointSeqList.get(i-1);
    		String pointName2 = (String)this.pointSeqList.get(i);
    		phase_waste.append(pointName2+"="+getWasteTimeBetweenPoints(pointName1,pointName2)+";");
    	}
    	
    	
    	
    	//插入记录
    	DAOResult drs = dao.executeUpdateSqlClauseByDatabase(databaseName,"", 
    	    "    insert into xt_command(id, thread_name,logic_name,action_name,command_name, receiver, method, target, start_date, end_date, total_waste, phase_waste,error,success) "
    		+ "values('"
    		+ SqlFormat.analyseString(getMonitorId())
    		+ "','"
    		+ SqlFormat.analyseString(getThreadName())
    		+ "','"
    		+ SqlFormat.analyseString(getLogicName())
    		+ "','"
    		+ SqlFormat.analyseString(getActionName())
    		+ "','"
    		+ SqlFormat.analyseString(getCommandName())
    		+ "','"
    		+ SqlFormat.analyseString(getReceiver())
    		+ "','"
    		+ SqlFormat.analyseString(getMethod())
    		+ "','"
    		+ SqlFormat.analyseString(getTarget())
    		+ "', to_date('"
    		+ getStartDate()
    		+ "','yyyyMMddhh24miss'), to_date('"
    		+ getEndDate()
    		+ "','yyyyMMddhh24miss'), "
    		+ getWasteTimeBetweenPoints("start","end")
    		+ ",'"
    		+ SqlFormat.analyseString(phase_waste.toString())
    		+ "','"
    		+ SqlFormat.analyseString(StringUtil.nvl(error))
    		+ "','"
    		+ success
    		+ "')"
    	);
    	
        // A failed insert is logged at debug level and not rethrown.
        if(!drs.isSuccess()){
        	LogMgr.debug(this.getClass(),drs.getError());
        }
    }

	public String getThreadName() {
		return threadName;
	}

	public void setThreadName(String threadName) {
		this.threadName = threadName;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getLogicName() {
		return logicName;
	}

	public void setLogicName(String logicName) {
		this.logicName = logicName;
	}
}
