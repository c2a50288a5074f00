/*
 * Runs the timed sampling for static monitoring items. The constructor gives each static item
 * whose timer type is "0" a seconds counter starting at 0. Items of other types get no counter and
 * are never sampled here. run wakes about once a second and calls checkTimers, which advances
 * every counter. When a counter reaches the item's configured interval, it resets to 0, and
 * collectMonitorValue asks the item's IMonitor for a value and inserts rows through the shared
 * static DAO.
 */
package cn.com.lanbemex.foundation.monitor;

import cn.com.lanbemex.foundation.dao.DAOFactory;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.dao.IDAO;
import cn.com.lanbemex.foundation.log.LogMgr;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 静态监控的定时采集线程
 */
public class MonitorListener extends Thread {
    
    /**
     * 各静态监控指标已经过的秒数
     */
    private HashMap elapsedCounts;
    /**
     * 保存监控数据使用的DAO
     */
    public static IDAO dao =(IDAO) DAOFactory.getInstance().getDao("IDAO");
    
    
    
    /**
     * 构造函数
     */
    public MonitorListener() {
        // Counters are created only here, so static items added to the manager after construction
        // are not sampled by this thread.
        this.elapsedCounts = new HashMap();
        // 获取所有的静态监控指标列表
        Iterator itor=MonitorManager.getInstance().getStaticMonitorItemMap().keySet().iterator();
        String monitorItemId="";
        while(itor.hasNext()){
            monitorItemId=(String)itor.next();
            if(MonitorManager.getInstance().getMonitorItemDomain(monitorItemId).getStaticMonitorType().equals("0")){ // 只支持定时器模式"0"
                this.elapsedCounts.put(monitorItemId, new Integer(0));                
            }
        }
    }

    
    /**
     * 线程启动
     */
    public synchronized void run(){
        // The loop never ends; an exception from one item is logged and the remaining items in
        // that tick are still handled.
        while(true){
            try{
                // Each tick is one second of sleep plus the time checkTimers takes, so real
                // intervals stretch by the processing time.
                Thread.sleep(1000);  // 休眠1秒钟
                checkTimers(); // 检查定时点
            }catch(Exception e){
                LogMgr.debug(getClass(),new StringBuffer().append("检查定时点时出现错误![").append(e).append("]").toString());
            }
        }
    }

    private void checkTimers() {
        Iterator itor=elapsedCounts.keySet().iterator();
        String monitorItemId="";
        while(itor.hasNext()){
            monitorItemId=(String)itor.next();
            Integer count;
            // Example with timer "5": the ticks store 1, 2, 3 and 4, and on the fifth tick val is
            // 5, which matches, so the value is sampled and the counter goes back to 0. A timer of
            // 0 or below never matches because val starts at 1.
            int val = ( (Integer) elapsedCounts.get(monitorItemId)).intValue() + 1;
            try{
                // The interval string is parsed on every tick. A non-numeric value throws before
                // any put, so that counter stays where it is and the error is logged on each tick.
                if (new Integer(MonitorManager.getInstance().getMonitorItemDomain(monitorItemId).getStaticMonitorTimer()).intValue() == val) {// 达到定时点
                    count = new Integer(0);
                    // Replacing the value of an existing key is not a structural change, so the
                    // keySet iterator stays valid. The reset happens before collection, so a
                    // failed collection still waits a full interval before the next try.
                    this.elapsedCounts.put(monitorItemId, count); // 重置计数
                    collectMonitorValue(MonitorManager.getInstance().getMonitorItemDomain(monitorItemId));
                }else{
                    count = new Integer(val);
                    this.elapsedCounts.put(monitorItemId, count); // 计数加1
                    
                }
            }catch(Exception e){
                LogMgr.debug(getClass(),new StringBuffer().append("采集监控数据时出现错误![").append(monitorItemId).append("][").append(e).append("]").toString());
            }
        }
    }

    /**
     * 采集监控点数据并保存
     * @param monitorItem MonitorItemDomain
     */
    private void collectMonitorValue(MonitorItemDomain monitorItem) {
        // Each key of the static parameter map is a parameter-set id that maps to its own HashMap
        // of parameters; one value is read and one row is inserted for each key.
        if(monitorItem.getStaticMonitorParamMap().size()!=0){// 有静态监控参数配置集,每组参数插入一条
            Iterator itor=monitorItem.getStaticMonitorParamMap().keySet().iterator();
            String monitorValue="";
            String paramId="";
            DAOResult daoResult=null;
            while(itor.hasNext()){
                paramId=(String)itor.next();
                // 动态参数Map
                HashMap paramMap=(HashMap) monitorItem.getStaticMonitorParamMap().get(paramId);
                monitorValue=(String)monitorItem.getMonitorObject().getMonitorValue(monitorItem.getId(),paramMap);
                
                // The row holds the item id, the parameter-set id, the database's sysdate and the
                // value as text, and is written to the database named by MonitorManager.
                daoResult = dao.executeUpdateSqlClauseByDatabase(MonitorManager.
                        getInstance().getDatabaseName(),
                        "",
                        new StringBuffer("insert into XT_JKSJ(JKZB,JKCS,SCSJ,JKSJ) values('")
                        .append(monitorItem.getId()).append("','")
                        .append(paramId).append("',sysdate,'")
                        .append(monitorValue).append("')").toString());
                // Only failures are logged; a failed insert is not retried, so that sample is not
                // stored.
                if(daoResult.isSuccess()){;
                }else{
                    LogMgr.debug(getClass(),new StringBuffer().append("插入监控数据时出现错误![").append(daoResult.getError()).append("]").toString());
                }
            }
            
        }else{
            // 使用公共参数,只插入一条
            HashMap paramMap=(HashMap)monitorItem.getCommonParam();
            // With no parameter sets, the item's common parameters are used and a single row is
            // written.
            String monitorValue=(String)monitorItem.getMonitorObject().getMonitorValue(monitorItem.getId(),paramMap);
            // Here the parameter column gets an empty string; for item "X" and value "3", the
            // clause is values('X','',sysdate,'3').
            DAOResult daoResult = dao.executeUpdateSqlClauseByDatabase(MonitorManager.
                      getInstance().getDatabaseName(),
                      "",
                      new StringBuffer("insert into XT_JKSJ(JKZB,JKCS,SCSJ,JKSJ) values('")
                      .append(monitorItem.getId()).append("','")
                      .append("',sysdate,'")
                      .append(monitorValue).append("')").toString());
            if(daoResult.isSuccess()){;
            }else{
                // A failed insert is logged with the DAO's error text and dropped, as in the
                // per-parameter-set branch.
                LogMgr.debug(getClass(),new StringBuffer().append("插入监控数据时出现错误![").append(daoResult.getError()).append("]").toString());
            }
        }
    }
}
