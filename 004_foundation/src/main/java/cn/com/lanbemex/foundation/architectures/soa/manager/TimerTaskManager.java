/*
 * Keeps the application's scheduled tasks in memory, keyed by task name, and mirrors them to an
 * XML file whose path comes from setTimerTaskFile. loadTask fills the map from that file and
 * starts tasks flagged for auto start. addTask, editTask and deleteTask change the map and then
 * rewrite the whole file through saveTask. The start, stop, pause and resume methods call named
 * services through SoaServiceInvoker and record the returned status and handle on the TimerTask.
 * getAllTask reports each task together with live fire times read from the Quartz scheduler that
 * TimerService holds for the task's handle.
 */
package cn.com.lanbemex.foundation.architectures.soa.manager;

import cn.com.lanbemex.foundation.architectures.soa.SoaServiceInvoker;
import cn.com.lanbemex.foundation.architectures.soa.agent.BaseServiceVO;
import cn.com.lanbemex.foundation.architectures.soa.agent.service.TimerService;
import cn.com.lanbemex.foundation.architectures.soa.manager.config.TimerTask;
import cn.com.lanbemex.foundation.log.LogMgr;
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

public class TimerTaskManager{

    /**
     * Created lazily on the first getInstance call and returned by every later call.
     */
    private static TimerTaskManager ttm = null;

    private String timerTaskFile;
    /**
     * Maps task name to TimerTask; the name is the only key, so every lookup except
     * getTimerTaskByUniqueHandleId is a direct get by name.
     */
    private HashMap taskMap = null;

    public TimerTaskManager() {
        this.taskMap = new HashMap();
    }

    public static TimerTaskManager getInstance(){
        if(ttm==null){
            ttm = new TimerTaskManager();
        }
        return ttm;
    }

    /**
     * Scans all tasks and returns the first whose handle matches ignoring case, or null if none
     * does. A null argument throws NullPointerException, and an empty argument can match a task
     * whose handle stopTask has reset to "".
     */
    public TimerTask getTimerTaskByUniqueHandleId(String uniqueHandleID){
        Iterator i = this.taskMap.keySet().iterator();
        while(i.hasNext()){
            TimerTask tt = (TimerTask)this.taskMap.get(i.next());
            if(uniqueHandleID.equalsIgnoreCase(tt.getUniqueHandleID())){
                return tt;
            }
        }
        return null;
    }

    public void loadTask(){
        // A missing file leaves the map unchanged rather than clearing it.
        if(FileUtil.exists(this.timerTaskFile)){
            LogMgr.debug(this.getClass(),"\r\n开始加载定时任务...");
            String xml = FileUtil.readFile(timerTaskFile);
            XmlNode[] nodes = XmlUtil.getElementNodeList(xml, "task");
            if(nodes!=null){
                for(int i=0;i<nodes.length;i++){
                    TimerTask tt = new TimerTask(nodes[i].getNodeStr());
                    LogMgr.debug(this.getClass(),"load timerTask "+ tt.getName() +"...");
                    // A name repeated in the file replaces the earlier entry in the map.
                    this.taskMap.put(tt.getName(), tt);
                    //处理自动启动任务
                    if(tt.isAutoStart()){
                       // A task that fails to start is only printed, so one bad task does not stop
                       // the rest of the file from loading.
                       try {
                           this.startTask(tt.getName());
                       }
                       catch (Exception ex) {
                           ex.printStackTrace();
                       }
                   }
                }
            }
        }
    }

    /**
     * Builds a root element holding one self-closing task element per map entry. Each text value
     * is passed through StringUtil.toEncodedXml before it is written as an attribute.
     */
    public String getAllTask(){
        StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"gb2312\"?>\r\n");
        sb.append("<root>\r\n");
        Iterator i = this.taskMap.keySet().iterator();
        while(i.hasNext()){
            TimerTask tt = (TimerTask)this.taskMap.get(i.next());
            sb.append("<task ");
            sb.append("name=\"").append(StringUtil.toEncodedXml(tt.getName())).append("\" ");
            sb.append("script=\"").append(StringUtil.toEncodedXml(tt.getScript())).append("\" ");
            sb.append("cronExpression=\"").append(StringUtil.toEncodedXml(tt.getCronExpression())).append("\" ");
            sb.append("autoStart=\"").append(tt.isAutoStart()).append("\" ");
            sb.append("description=\"").append(StringUtil.toEncodedXml(tt.getDescription())).append("\" ");
            sb.append("status=\"").append(StringUtil.toEncodedXml(tt.getStatus())).append("\" ");
            sb.append("uniqueHandleID=\"").append(StringUtil.toEncodedXml(tt.getUniqueHandleID())).append("\" ");
            //处理任务调度信息
            String fireTime = "";
            String nextFireTime = "";
            String error = "";
            // Only tasks with status "running" are looked up in the scheduler, so paused and
            // stopped tasks report empty fire times and error.
            if("running".equalsIgnoreCase(tt.getStatus())){
                // TimerService's job map is keyed by the handle that startTask stored, and the job
                // is read from group "TimerService" under that same handle.
                Scheduler sc = (Scheduler)TimerService.getJobMap().get(tt.getUniqueHandleID());
                try {
                    JobDetail jd = sc.getJobDetail(tt.getUniqueHandleID(),"TimerService");
                    if(jd.getJobDataMap().containsKey("fireTime")){
                        fireTime = this.getDate((java.util.Date)jd.getJobDataMap().get("fireTime"));
                    }
                    if(jd.getJobDataMap().containsKey("nextFireTime")){
                        nextFireTime = this.getDate((java.util.Date)jd.getJobDataMap().get("nextFireTime"));
                    }
                    if(jd.getJobDataMap().containsKey("error")){
                        error = (String)jd.getJobDataMap().get("error");
                    }
                }
                catch (Exception ex) {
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
     * Rewrites the whole file from the map, so the file always mirrors the map's current entries
     * in HashMap iteration order.
     */
    public void saveTask(){
        StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"gb2312\"?>\r\n");
        sb.append("<root>\r\n");
        Iterator i = this.taskMap.keySet().iterator();
        while(i.hasNext()){
            // Appends each TimerTask through its toString(); loadTask can only read the file back
            // if that string forms a task element.
            sb.append(this.taskMap.get(i.next()));
        }
        sb.append("</root>");
        FileUtil.writeFile(timerTaskFile,sb.toString());
    }

    /**
     * Rejects a duplicate name before creating anything.
     */
    public void addTask(String name,String script,String cronExpression,boolean autoStart,String description) throws Exception{
        if(this.taskMap.containsKey(name)){
            throw new Exception("定时任务["+name+"]已经存在,请更换名称!");
        }
        TimerTask tt = new TimerTask();
        tt.setName(name);
        tt.setScript(script);
        tt.setCronExpression(cronExpression);
        tt.setAutoStart(autoStart);
        tt.setDescription(description);
        // The task enters the map before it is started. If startTask throws, the task stays in
        // memory but saveTask is skipped, so the file does not list it.
        this.taskMap.put(name,tt);
        if(autoStart){
            this.startTask(name);
        }
        this.saveTask();
    }

    /**
     * The name selects the task and is not changed; an empty script, cron expression or
     * description keeps the stored value, while autoStart is always overwritten.
     */
    public void editTask(String name,String script,String cronExpression,boolean autoStart,String description) throws Exception{
        if(!this.taskMap.containsKey(name)){
            throw new Exception("定时任务["+name+"]不存在!");
        }
        TimerTask tt = (TimerTask)this.taskMap.get(name);
        // A running task must be stopped or paused before it can be edited.
        if("running".equalsIgnoreCase(tt.getStatus())){
            throw new Exception("定时任务["+name+"]正在运行!");
        }
        tt.setName(name);
        if(!StringUtil.isNullString(script)){
            tt.setScript(script);
        }
        if(!StringUtil.isNullString(cronExpression)){
            tt.setCronExpression(cronExpression);
        }
        tt.setAutoStart(autoStart);
        if(!StringUtil.isNullString(description)){
            tt.setDescription(description);
        }
        // startTask refuses any task that still holds a handle, which includes a paused one; in
        // that case the exception skips saveTask.
        if(autoStart){
            this.startTask(name);
        }
        this.saveTask();
    }

    public void deleteTask(String name) throws Exception{
        if(!this.taskMap.containsKey(name)){
            throw new Exception("定时任务["+ name +"]不存在!");
        }
        TimerTask tt = (TimerTask)this.taskMap.get(name);
        // Only a task with status "running" is blocked here; a paused task is stopped before it is
        // removed from the map, so its timer does not keep running without a handle.
        if("running".equalsIgnoreCase(tt.getStatus())){
            throw new Exception("定时任务["+ name +"]正在运行!");
        }
        if(!StringUtil.isNullString(tt.getUniqueHandleID())){
            this.stopTask(name);
        }
        this.taskMap.remove(name);
        this.saveTask();
    }

    /**
     * Whether a task has started is judged by its handle being non-empty, not by its status, so a
     * paused task, which keeps its handle, is refused here.
     */
    public void startTask(String taskName) throws Exception{
        TimerTask tt = (TimerTask)this.taskMap.get(taskName);
         if(tt==null){
             throw new Exception("没有找到定时任务["+ taskName +"]的配置!");
         }
         if(StringUtil.isNullString(tt.getUniqueHandleID())){
             LogMgr.debug(this.getClass(),"开始启动定时任务["+ tt.getName() +"]...");
             HashMap input = new HashMap();
             input.put("script", tt.getScript());
             input.put("cronExpression", tt.getCronExpression());
             // The service gets the script and cron expression and reports success through its
             // "error" entry, which BaseServiceVO.isSuccess checks.
             HashMap output = SoaServiceInvoker.getInstance().doService("jdls.soa.logic.timer.start", input);
             String error = (String)output.get("error");
             if(BaseServiceVO.isSuccess(error)){
                tt.setStatus("running");
                // The handle returned by the service is what stop, pause, resume and getAllTask
                // later use to address this scheduled job.
                tt.setUniqueHandleID((String)output.get("uniqueHandleID"));
                LogMgr.debug(this.getClass(),"启动定时任务["+ tt.getName() +"]成功!");
             }
             else{
                LogMgr.debug(this.getClass(),"启动定时任务["+ tt.getName() +"]失败,"+error);
                // On failure the status and handle are left as they were, so the task can be
                // started again.
                throw new Exception(error);
             }
         }
         else{
            LogMgr.debug(this.getClass(),"启动定时任务["+ tt.getName() +"]失败,该任务已经在运行!");
            throw new Exception("启动定时任务["+ tt.getName() +"]失败,该任务已经在运行!");
        }
    }

     /**
      * Accepts any task that holds a handle, both running and paused ones.
      */
     public void stopTask(String taskName) throws Exception{
         TimerTask tt = (TimerTask)this.taskMap.get(taskName);
         if(tt==null){
             throw new Exception("没有找到定时任务["+ taskName +"]的配置!");
         }
         if(!StringUtil.isNullString(tt.getUniqueHandleID())){
             LogMgr.debug(this.getClass(),"开始停止定时任务["+ tt.getName() +"]...");
             HashMap input = new HashMap();
             input.put("uniqueHandleID", tt.getUniqueHandleID());
             HashMap output = SoaServiceInvoker.getInstance().doService("jdls.soa.logic.timer.stop",input);
             String error = (String)output.get("error");
             if(BaseServiceVO.isSuccess(error)){
                tt.setStatus("stopped");
                // Clearing the handle is what lets startTask run this task again.
                tt.setUniqueHandleID("");
                LogMgr.debug(this.getClass(),"停止定时任务["+ tt.getName() +"]成功!");
             }
             else{
                LogMgr.debug(this.getClass(),"停止定时任务["+ tt.getName() +"]失败,"+error);
                throw new Exception(error);
             }
         }
         else{
            LogMgr.debug(this.getClass(),"定时任务["+ tt.getName() +"]没有启动!");
            throw new Exception("定时任务["+ tt.getName() +"]没有启动!");
        }
    }

    /**
     * Requires status "running". The handle is kept after pausing so that resumeTask, stopTask and
     * deleteTask can still address the job.
     */
    public void pauseTask(String taskName) throws Exception{
        TimerTask tt = (TimerTask)this.taskMap.get(taskName);
        if(tt==null){
            throw new Exception("没有找到定时任务["+taskName+"]的配置!");
        }
        if("running".equalsIgnoreCase(tt.getStatus())){
            LogMgr.debug(this.getClass(),"开始暂停定时任务["+ tt.getName() +"]...");
            HashMap input = new HashMap();
            input.put("uniqueHandleID", tt.getUniqueHandleID());
            HashMap output = SoaServiceInvoker.getInstance().doService("jdls.soa.logic.timer.pause", input);
            String error = (String)output.get("error");
            if(BaseServiceVO.isSuccess(error)){
               tt.setStatus("paused");
               LogMgr.debug(this.getClass(),"暂停定时任务["+ tt.getName() +"]成功!");
            }
            else{
                LogMgr.debug(this.getClass(),"暂停定时任务["+ tt.getName() +"]失败,"+error);
               throw new Exception(error);
            }
        }
        else{
            LogMgr.debug(this.getClass(),"定时任务["+ tt.getName() +"]没有处于运行中!");
            throw new Exception("定时任务["+ tt.getName() +"]没有处于运行中!");
        }
    }

    /**
     * Requires status "paused" and sends the stored handle; on success only the status changes
     * back to "running".
     */
    public void resumeTask(String taskName) throws Exception{
        TimerTask tt = (TimerTask)this.taskMap.get(taskName);
        if(tt==null){
            throw new Exception("没有找到定时任务["+taskName+"]的配置!");
        }
        if("paused".equalsIgnoreCase(tt.getStatus())){
            LogMgr.debug(this.getClass(),"开始暂停定时任务["+ tt.getName() +"]...");
            HashMap input = new HashMap();
            input.put("uniqueHandleID", tt.getUniqueHandleID());
            HashMap output = SoaServiceInvoker.getInstance().doService("jdls.soa.logic.timer.resume",input);
            String error = (String)output.get("error");
            if(BaseServiceVO.isSuccess(error)){
               tt.setStatus("running");
               LogMgr.debug(this.getClass(),"继续定时任务["+ tt.getName() +"]成功!");
            }
            else{
               LogMgr.debug(this.getClass(),"继续定时任务["+ tt.getName() +"]失败,"+error);
               throw new Exception(error);
            }
        }
        else{
           LogMgr.debug(this.getClass(),"定时任务["+ tt.getName() +"]没有处于暂停中!");
           throw new Exception("定时任务["+ tt.getName() +"]没有处于暂停中!");
       }
    }

    /**
     * Must be set before loadTask or saveTask; both read and write this path directly.
     */
    public void setTimerTaskFile(String timerTaskFile) {
        this.timerTaskFile = timerTaskFile;
    }

    public String getTimerTaskFile() {
        return timerTaskFile;
    }

    /**
     * Builds a new formatter on each call, so no formatter is shared between calls; the pattern
     * yields 19 characters, such as a 4-digit year through 2-digit seconds.
     */
    private String getDate(java.util.Date date){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(date);
    }

}
