/*
 * Quartz job that runs one script on each firing. It takes the "script" entry from the job's data
 * map and evaluates it with JavaSourceEval, after loading a fixed set of framework imports and the
 * shared SoaServiceManager.soaFunctionScript. It then writes the outcome back into the same data
 * map. TimerService puts the script into the map when scheduling, and the "error", "fireTime" and
 * "nextFireTime" entries written here describe the last run.
 */
package cn.com.lanbemex.foundation.architectures.soa.agent.service;

import cn.com.lanbemex.foundation.architectures.soa.manager.SoaServiceManager;
import cn.com.lanbemex.foundation.compiler.JavaSourceEval;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class TimerJob implements Job {
    protected static Log log = LogFactory.getLog(TimerJob.class.getName());
    /**
     * Quartz Job execute interface
     * @param jex 作业执行上下文
     * @throws JobExecutionException
     */
    public void execute(JobExecutionContext jex) throws JobExecutionException {
        String script = (String)jex.getJobDetail().getJobDataMap().get("script");
        LogMgr.debug(getClass(),"********************************************************\r\n" +
                        "TimerService于时间["+ SysUtil.getSysDate24()+"]开始执行Job["+jex.getJobDetail().getFullName()+"]...");

        //构造JavaSourceEval的执行环境
        JavaSourceEval eval = new JavaSourceEval();
        //import SOA框架需要的类包
        eval.addImport("org.apache.commons.logging.LogFactory");
        // These imports let the scheduled script name logging, DAO, handler and SOA classes
        // without package prefixes.
        eval.addImport("org.apache.commons.logging.Log");
        eval.addImport("cn.com.lanbemex.foundation.log.LogMgr");
        eval.addImport("cn.com.lanbemex.foundation.logic.handlers.*");
        eval.addImport("cn.com.lanbemex.foundation.action.BaseVO");
        eval.addImport("cn.com.lanbemex.foundation.dao.*");
        eval.addImport("cn.com.lanbemex.foundation.architectures.soa.*");
        eval.addImport("cn.com.lanbemex.foundation.architectures.soa.agent.*");
        eval.addImport("cn.com.lanbemex.foundation.architectures.soa.manager.config.*");

        // The shared function script is evaluated before the job script, so the job script can
        // call what it defines. A failure here is only printed, and the job script still runs.
        if(!StringUtil.isNullString(SoaServiceManager.soaFunctionScript))
            try {
                eval.eval(SoaServiceManager.soaFunctionScript);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        try{
            eval.eval(script);
            // An empty string marks a successful run and overwrites any failure message left by an
            // earlier firing.
            jex.getJobDetail().getJobDataMap().put("error","");
        } catch (Exception ex){
            log.error(ex);
            ex.printStackTrace();                
            jex.getJobDetail().getJobDataMap().put("error",ex.getMessage());
        }
        // Both times come from the current firing context, so after each run they show when this
        // run fired and when the next one is due.
        jex.getJobDetail().getJobDataMap().put("fireTime",jex.getFireTime());
        jex.getJobDetail().getJobDataMap().put("nextFireTime",jex.getNextFireTime());

        LogMgr.debug(getClass(),"\r\nJob["+jex.getJobDetail().getFullName()+"]执行完毕!下一次的执行时间是: "+jex.getNextFireTime() +"\r\n");
    }

}
