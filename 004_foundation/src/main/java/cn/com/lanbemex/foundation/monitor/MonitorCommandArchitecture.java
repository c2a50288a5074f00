/*
 * Tracks command execution per thread, keyed by the thread's name in the shared static map
 * monitorInstances. A start call creates a CommandMonitorInstance, registers it, starts it and
 * raises the running count. addMonitorPoint and getWasteTimeBetweenPoints then work on the calling
 * thread's instance, and the end call ends it, removes it and lowers the count. Start must come
 * before the other calls on the same thread, and a thread holds at most one instance at a time.
 * Every public entry does nothing, or returns "", -1 or false, when MonitorManager reports command
 * monitoring as switched off.
 */
package cn.com.lanbemex.foundation.monitor;

import cn.com.lanbemex.foundation.architectures.command.commands.BaseCommand;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 监控command架构中命令的执行过程.
 */
public class MonitorCommandArchitecture implements IMonitor {

    /**
     * 本类的Class对象,记录日志时使用
     */
    static Class monitorCommandArchitectureClass = null;

    /**
     * 当前正在执行的命令数量
     */
    private static int commandCount = 0;

    /**
     * monitorId放入InputDataMap时使用的key
     */
    private static final String MONITOR_ID_KEY = "_monitorId";

    /**
     * 线程名到监控实例的映射
     */
    private static HashMap monitorInstances = new HashMap();

    /**
     * 生成监控ID:yyyyMMddHHmmssSSS格式的时间串,加上"_"和传入的名称
     * @param logicHandlerName String
     * @return String
     */
    private static String createMonitorId(String logicHandlerName) {
        // The caller at the start path passes the thread name, so for thread "main" the id is the
        // 17-digit millisecond timestamp followed by "_main".
        StringBuffer sb = new StringBuffer();
        sb.append(SysUtil.getSysDate("yyyyMMddHHmmssSSS"));
        sb.append("_").append(logicHandlerName);
        
        return sb.toString();
    }

    /**
     * 判断一个List是否为空
     * @param list ArrayList
     * @return boolean
     */
    private static boolean isListEmpty(ArrayList list) {
        // Null and size 0 both count as empty; the start path treats an empty filter list as "no
        // filter".
        if (list == null || list.size() == 0) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * 当前正在执行的命令数量+1
     */
    synchronized private static void incrementCount() {
        // Both counter methods are static synchronized, so they share the class lock and cannot
        // interleave with each other.
        commandCount++;
    }

    /**
     * 当前正在执行的命令数量-1
     */
    synchronized private static void decrementCount() {
        commandCount--;
    }

    /**
     * 在当前线程的监控中添加一个监控点
     * @param pointName String
     */
    public static void addMonitorPoint(String pointName){
    	
        if (!MonitorManager.isMonitorCommandArchitecture()) {
            return ;
        }        
        String currentThreadName=Thread.currentThread().getName();
        // monitorInstances is a plain HashMap keyed by thread name; each thread only reads and
        // writes its own key, and every access to the map is guarded by synchronizing on the map.
        synchronized (monitorInstances) {
            // A point added on a thread that never started monitoring is dropped without any
            // message.
            if(monitorInstances.containsKey(currentThreadName)){
                CommandMonitorInstance cm=(CommandMonitorInstance)monitorInstances.get(currentThreadName);
                cm.addPoint(pointName);
            }
        }
        
    }
    /**
     * 按类名加载类
     * @param className String
     * @return Class
     */
    static Class loadClass(String className) {
        try {
            // Wraps the checked ClassNotFoundException in the unchecked NoClassDefFoundError so
            // the logging path needs no try block.
            return Class.forName(className);

        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    /**
     * 结束当前线程的command执行过程监控
     * @param monitorId String
     */
    public static void endMonitorCommandExecuteProcess(String monitorId){
        if(!MonitorManager.isMonitorCommandArchitecture()){
            return ;    
        }
        String currentThreadName=Thread.currentThread().getName();
        CommandMonitorInstance cm=null;
        synchronized (monitorInstances) {
            cm=(CommandMonitorInstance)monitorInstances.get(currentThreadName);
        }
        // cm is null when this thread never started or has already ended, so a second end call
        // leaves the count unchanged.
        if(cm!=null){
            cm.end(monitorId);
            cm=null;
            synchronized (monitorInstances) {
                // Removing the entry lets the same thread start a fresh monitor for its next
                // command.
                monitorInstances.remove(currentThreadName);
            }
            //执行中的命令数量-1
            decrementCount();
        }

    }

    /**
     * 实现IMonitor接口,返回当前正在执行的命令数量
     * @param itemId String
     * @param commonParam HashMap
     * @return String
     */
    public String getMonitorValue(String itemId, HashMap commonParam) {
        // The value is the number of starts minus the number of ends; itemId and commonParam play
        // no part.
        if(MonitorManager.isMonitorCommandArchitecture()){
            return String.valueOf(commandCount);    
        }else{
            LogMgr.debug(getClass(), "系统不支持command过程监控");
            // "-1" tells the caller that command monitoring is off, not that the count is
            // negative.
            return "-1";    
            
        }
        
    }
    


    
    /**
     * 取得两个监控点之间耗费的时间
     * @param startPointName String
     * @param endPointName String
     * @return long
     */
    public static long getWasteTimeBetweenPoints(String startPointName, String endPointName){
        if(MonitorManager.isMonitorCommandArchitecture()==false){
            return -1;    
        }
        
        String currentThreadName=Thread.currentThread().getName();
        CommandMonitorInstance cm = null;
        synchronized (monitorInstances) {
            cm = (CommandMonitorInstance) monitorInstances.get(currentThreadName);
        }
        // -1 covers both "monitoring off" and "no instance on this thread"; otherwise the instance
        // measures the time between the two named points.
        if (cm != null) {
            return cm.getWasteTimeBetweenPoints(startPointName,endPointName);
        }else{
            return -1;
        }
    }

    
    
    /**
     * 判断当前线程是否已经启动了command执行过程监控
     * @return boolean
     */
    public static boolean hasStartCommandMonitorInstance(){
        if(MonitorManager.isMonitorCommandArchitecture()==false){
            return false;
        }
        String currentThreadName = Thread.currentThread().getName();
        synchronized (monitorInstances) {
            // The lookup is done inside the lock so that it does not read the map while another
            // thread is adding or removing its own entry.
            return monitorInstances.containsKey(currentThreadName);
        }
    }
    
    /**
     * 测试方法
     * @param args String[]
     */
    public static void main(String[] args){
        for (int i=0;i<100;i++){
        // Prints the current time at second resolution 100 times to standard output; no monitoring
        // state is touched.
        System.out.println(SysUtil.getSysDate("yyyyMMddHHmmss"));    
        }
    
    }
    /**
     * 启动command的执行过程监控
     * @param command BaseCommand
     */
    public static void startMonitorCommandExecuteProcess(BaseCommand command){
    	
        if (!MonitorManager.isMonitorCommandArchitecture()) {
            return ;
        }
        // The logic name comes from the client command's "logic-name" input and passes through
        // StringUtil.nvl before the filters below use it.
        String logicName = StringUtil.nvl( (String)command.
                                          getClientCommand().getInputObject(
                "logic-name"));
        //statistical不需要监控
        if ("statistical".equals(logicName)) {
            return;
        }

        //只监控指定的logic
        if (!StringUtil.isNullString(logicName) && !isListEmpty(MonitorManager.getMonitorCommand_LogicList())) {
            if (!MonitorManager.getMonitorCommand_LogicList().contains(logicName)) {
                return ;
            }
        }
        //只监控指定的action
        if (!isListEmpty(MonitorManager.getMonitorCommand_ActionList())) {
            if (!MonitorManager.getMonitorCommand_ActionList().contains(command.
                    getActionName())) {
                return ;
            }
        }
        String monitorId = null;
        //生成监控ID
        monitorId = startMonitorCommandExecuteProcess(logicName,
        		 command.getActionName(), command.getName(),
        		 command.getReceiver(), command.getMethod(),
        		 command.getTarget());
        // An empty id means this thread already had a running monitor, so the command is not
        // tagged with an id.
        if (StringUtil.isNullString(monitorId)) {
            return;

        }
        // The id goes both onto the command and into its input data map under "_monitorId", so
        // later code can find it either way.
        command.setMonitorId(monitorId);
        //将监控ID放入InputDataMap
        command.getClientCommand().getInputDataMap().put(MONITOR_ID_KEY,
                monitorId);
    }

    /**
     * 启动一个command执行过程监控
     * @param logicName String
     * @return String
     */
    public static String startMonitorCommandExecuteProcess(String logicName) {
        // The action, command, receiver, method and target fields are recorded as empty strings.
        return startMonitorCommandExecuteProcess(logicName, "", "", "", "", "");
    }
    /**
     * 启动一个command执行过程监控,当前线程已启动时返回空串
     * @param logicName String
     * @param actionName String
     * @param commandName String
     * @param receiver String
     * @param method String
     * @param target String
     * @return String
     */
    public static String startMonitorCommandExecuteProcess( String logicName, String actionName,
                                                    String commandName,String receiver, String method,String target) {

        if (!MonitorManager.isMonitorCommandArchitecture()) {
            return "";
        }

        String currentThreadName = Thread.currentThread().getName();
        boolean started;
        synchronized (monitorInstances) {
            started = monitorInstances.containsKey(currentThreadName);
        }
        // A second start on the same thread logs a message and returns "", leaving the first
        // instance running untouched.
        if (started) {

            // The Class object used for logging is loaded by name on first use and cached in the
            // static field.
            if (monitorCommandArchitectureClass == null) {
                monitorCommandArchitectureClass = loadClass(
		                        "cn.com.lanbemex.foundation.monitor.MonitorCommandArchitecture");
            }
            LogMgr.debug(monitorCommandArchitectureClass,
                         new StringBuffer().append("当前线程[").append(currentThreadName).
                         append("]上的COMMAND执行过程监控已经启动!").toString());
            return "";
        }
        else {
            String monitorId = createMonitorId(currentThreadName);

            // All descriptive fields are set before the instance is registered, so any later
            // lookup from this thread sees a complete instance.
            CommandMonitorInstance instance = new CommandMonitorInstance();
            instance.setMonitorId(monitorId);
            instance.setThreadName(currentThreadName);
            instance.setLogicName(logicName);
            instance.setActionName(actionName);
            instance.setCommandName(commandName);
            instance.setReceiver(receiver);
            instance.setMethod(method);
            instance.setTarget(target);

            synchronized (monitorInstances) {
                monitorInstances.put(currentThreadName, instance);
            }
            // The instance is started after it is put in the map, and the count rises only on this
            // path, which pairs it with the single decrement in the end call.
            instance.start();
            //执行中的命令数量+1
            incrementCount();
            return monitorId;
        }
    }


}
