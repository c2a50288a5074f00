/*
 * Runs a queued business request on a pool thread, with the same monitor logging as the
 * synchronous path, then closes the connection. The connection, service manager, command word and
 * service parameters are unpacked from a BusinessServeJobPara. The borrowed serve instance is
 * always returned to its ServePara.
 */
package cn.com.lanbemex.foundation.service;

import cn.com.lanbemex.foundation.dao.DAOFactory;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.dao.IDAO;
import cn.com.lanbemex.foundation.dao.SqlFormat;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.pool.threadpool.AbstractTask;

public class BusinessServeJob extends AbstractTask {

	private static final long serialVersionUID = -2138050553288747211L;

	@Override
	public void reset() {
		
	}

	@Override
	public void run(Object paramObject) {
		// Parameters of any other type are ignored, so nothing is borrowed or released.
		if(!(paramObject instanceof BusinessServeJobPara)){
			return;
		}
		BusinessServeJobPara jobPara = (BusinessServeJobPara)paramObject;
		
		ConnectSession conn = jobPara.getConn();
		ServiceManager sm = jobPara.getSm();
		String head = jobPara.getHead();
		ServePara para = jobPara.getPara();
		
		// The timer starts when the job runs, so waste_time excludes the header read and any time
		// spent in the pool queue.
		long  start = System.currentTimeMillis();
		
		IDAO dao = DAOFactory.getInstance().getDao();
		
		// The borrowed instance is returned in the finally block, whatever serve does.
		IServe serve = (IServe)(IServe)para.getServeInstance();                         //获取该业务的执行类实例
		
		try {
			// The id stays "0" when the sequence fetch fails, and both updates then use id 0.
			String id = "0";                                                             //定义业务监控的SERVICE_ID
			DAOResult drs;
			if(sm.isEnableMonitor()){
				
				//"收到来自客户端["+conn.getRemoteHostIP()+"]的命令字为["+head+"]的请求..."
				LogMgr.debug(this.getClass(),"收到来自客户端["+conn.getRemoteHostIP()+"]的命令字为["+head+"]的请求...");
				
				drs = dao.executeSelectSqlClauseByDatabase(sm.getMonitorDatabase(),"","select SEQ_XT_SERVICE_ID.nextval from dual");
				if(!drs.isSuccess()){
					// 获取SERVICE_ID时出现错误！
					LogMgr.debug(this.getClass(),"获取SERVICE_ID时出现错误!["+drs.getError()+"]");
				}else{
					id = drs.getFirstSqlResultFirstCell();
					// This inserts the start row; the update after serve adds the end time, the
					// result flag and the elapsed milliseconds.
					drs = dao.executeUpdateSqlClauseByDatabase(sm.getMonitorDatabase(),"","insert into xt_service (id, head, client_ip, kssj)values("+id+",'"+SqlFormat.analyseString(head)+"', '"+conn.getRemoteHostIP()+"',sysdate)");
					if(!drs.isSuccess()){
						//"执行插入SERVICE监控数据时出现错误！" 
						LogMgr.debug(this.getClass(),"插入SERVICE监控数据时出现错误!["+drs.getError()+"]");
					}
				}
			}

			boolean result = false;
			
			try{
				result = serve.serve(conn);                //—— 进行真正的业务处理
				
				if(sm.isEnableMonitor()){
					String sfcg = "Y";                         //表示业务操作成功
					if(!result){
						sfcg = "N";                        //表示业务操作失败
					}
					
					// The result flag is 'Y' for true and 'N' for false; for example, a start of
					// 2000 and an end of 2600 store 600.
					drs = dao.executeUpdateSqlClauseByDatabase(sm.getMonitorDatabase(),"","update xt_service set jssj=sysdate,sfcg='"+sfcg+"',waste_time="+(System.currentTimeMillis()-start)+" where id="+id);
					if(!drs.isSuccess()){
						LogMgr.debug(this.getClass(),"更新SERVICE监控数据时出现错误!["+drs.getError()+"]");
					}
				}
			}catch(Exception ex){
				//"出现业务执行异常:"
				if(sm.isEnableMonitor()){
					String exception = ex.getMessage();
					
					drs = dao.executeUpdateSqlClauseByDatabase(sm.getMonitorDatabase(),"","update xt_service set jssj=sysdate,sfcg='E',exception='"+SqlFormat.analyseString(exception)+"',waste_time="+(System.currentTimeMillis()-start)+" where id="+id);
					if(!drs.isSuccess()){
						// The exception is logged only when recording the 'E' row also fails.
						LogMgr.error(this.getClass(),"更新SERVICE监控数据时出现错误!["+drs.getError()+"]",ex);
					}
				}
				
			}
		}catch(Exception ex){
			LogMgr.error(BusinessServeJob.class,"异步执行业务逻辑时出现错误！！",ex);
		}finally{
			// The connection is closed only when AbstractBusinessHandle set the flag before
			// queuing, which matches AbstractSocketHandle.run skipping release for it.
			if(conn.get(AbstractSocketHandle.ASYNCH_THREAD_TASK_RUN_FLAG)!=null){
				conn.release();
			}
			//执行完成之后，将执行实例返还到其资源库（ServePara）中
			para.returnServeInstance(serve);
		}
	}

}
