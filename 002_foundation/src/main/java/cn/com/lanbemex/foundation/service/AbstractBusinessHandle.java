/*
 * Receives a client's leading command word, looks up the matching service for the local port and
 * runs it, either on the current thread or through that service's thread pool. When monitoring is
 * enabled, each request is logged as a row in the monitor database. The row is created with a
 * sequence id and start time. It is then updated with the result flag, any exception message and
 * the elapsed milliseconds. The connection-release flag set here tells AbstractSocketHandle.run
 * and BusinessServeJob which of them closes the connection.
 */
package cn.com.lanbemex.foundation.service;

import cn.com.lanbemex.foundation.dao.DAOFactory;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.dao.IDAO;
import cn.com.lanbemex.foundation.dao.SqlFormat;
import cn.com.lanbemex.foundation.log.LogMgr;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 业务控制监听器，用于完成通用的业务控制及分派逻辑
 */
public abstract class AbstractBusinessHandle extends AbstractSocketHandle{
	/** 日志对象 */
	private static final transient Log log = LogFactory.getLog(AbstractBusinessHandle.class.getName());

	@Override
	public void startBusinessCtrlManager(ConnectSession conn){
		// The start time is taken before the command word is read, so the recorded waste_time
		// includes the client's wait of up to five seconds.
		long start = System.currentTimeMillis();
		ServiceManager sm = ServiceManager.getServiceManagerInstance();                    //获取业务服务管理器
		IDAO dao = DAOFactory.getInstance().getDao();
		try {
			int typeLength = sm.getTypeLength(conn.getLocalPort());                       //获取业务类型字段的长度
			int port = conn.getLocalPort();
			String head = null;                                                           //定义业务命令字
			
            //设置超时等待时间5秒，用于接收第一条数据包的命令字段
			conn.getSocket().setSoTimeout(5000);
			// If nothing arrives within 5000 ms, Socket raises a timeout, and control jumps to the
			// catch below instead of dispatching.
			head = conn.recvString(typeLength);                                           //接收客户端的业务命令字
			
			// For the rest of the exchange, the short header timeout is replaced by the timeout
			// configured for this port.
			conn.getSocket().setSoTimeout(sm.getServicePara(port).getTimeOut());          //修正超时等待时间
			if(head!=null){
				// The lookup uses both port and command word; null means the command word is not
				// configured for this port, and the client is refused.
				ServePara para = sm.getServePara(port,head);                               //获取业务请求的参数对象
				if(para!=null){
					//判断该业务是否采用异步执行的模式来执行
					if(para.getThreadPool()==null){
						// A service with no thread pool runs on this thread, and run's finally
						// then releases the connection.
						SynBusinessProcess(conn,start,sm,dao,head,para);
					}else{
						//如果采用异步执行模式，则改变ConnectSession 的连接状态
						conn.put(AbstractSocketHandle.ASYNCH_THREAD_TASK_RUN_FLAG,Boolean.TRUE);
						// The flag must be set before queuing, because run's finally checks it and
						// skips release, leaving the connection open for BusinessServeJob to
						// close.
						para.getThreadPool().putJob(new BusinessServeJob(), new BusinessServeJobPara(conn,sm,head,para));
					}
				}else{
					conn.sendString("illegal request package! refused by server!");        //断开非法连接的客户端
				}
			}else{
				conn.sendString("illegal request package! refused by server!");        //断开非法连接的客户端
			}
		} catch (Exception ex) {
			// Any failure here, including the header timeout, is only recorded when monitoring is
			// on; otherwise it is dropped without logging.
			if(sm.isEnableMonitor()){
				// 测试连接时产生的错误
				LogMgr.debug(this.getClass(),"收到来自客户端["+conn.getRemoteHostIP()+"]的测试连接请求...");
				
				DAOResult drs;
				drs = dao.executeSelectSqlClauseByDatabase(sm.getMonitorDatabase(),"","select SEQ_XT_SERVICE_ID.nextval from dual");
				if(!drs.isSuccess()){
					// 获取SERVICE_ID时出现错误！
					LogMgr.debug(this.getClass(),"获取SERVICE_ID时出现错误!["+drs.getError()+"]");
				}else{
					// One row is written at once with head 'FF' and sfcg 'F', for example
					// waste_time 5003 if the header wait timed out.
					String id = drs.getFirstSqlResultFirstCell();
					//FF表示连接错误或者测试链接 ！
					drs = dao.executeUpdateSqlClauseByDatabase(sm.getMonitorDatabase(),"",
												"insert into xt_service (id, head, client_ip, jssj,sfcg,exception,waste_time)" +
												"values("+
												id+","+
												"'FF',"+
												" '"+conn.getRemoteHostIP()+"',"+
												"sysdate,"+
												"'F',"+
												"'"+SqlFormat.analyseString(ex.getMessage())+"',"+
												(System.currentTimeMillis()-start)
												+")");
					if(!drs.isSuccess()){
						//"执行插入SERVICE监控数据时出现错误！" 
						LogMgr.debug(this.getClass(),"插入SERVICE监控数据时出现错误!["+drs.getError()+"]");
					}
				}
				
			}
		}
	}
	
	/**
	 * 同步方式执行业务逻辑
	 */
	private  void SynBusinessProcess(ConnectSession conn,long start,ServiceManager sm,IDAO dao,String head,ServePara para){
		DAOResult drs;
		
		// The instance is borrowed from para and handed back in the finally block, even when serve
		// throws.
		IServe serve = (IServe)(IServe)para.getServeInstance();                         //获取该业务的执行类实例
		
		try {
			// This stays "0" if the sequence fetch fails, so the later updates then target the row
			// with id 0.
			String id = "0";                                                             //定义业务监控的SERVICE_ID
			if(sm.isEnableMonitor()){
				
				//"收到来自客户端["+conn.getRemoteHostIP()+"]的命令字为["+head+"]的请求..."
				LogMgr.debug(this.getClass(),"收到来自客户端["+conn.getRemoteHostIP()+"]的命令字为["+head+"]的请求...");
				
				drs = dao.executeSelectSqlClauseByDatabase(sm.getMonitorDatabase(),"","select SEQ_XT_SERVICE_ID.nextval from dual");
				if(!drs.isSuccess()){
					// 获取SERVICE_ID时出现错误！
					LogMgr.debug(this.getClass(),"获取SERVICE_ID时出现错误!["+drs.getError()+"]");
				}else{
					id = drs.getFirstSqlResultFirstCell();
					// Only the start columns are filled here; jssj, sfcg and waste_time come from
					// the update after serve finishes.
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
					
					// For example, if start was 1000 and the clock now reads 1350, waste_time is
					// stored as 350.
					drs = dao.executeUpdateSqlClauseByDatabase(sm.getMonitorDatabase(),"","update xt_service set jssj=sysdate,sfcg='"+sfcg+"',waste_time="+(System.currentTimeMillis()-start)+" where id="+id);
					if(!drs.isSuccess()){
						LogMgr.debug(this.getClass(),"更新SERVICE监控数据时出现错误!["+drs.getError()+"]");
					}
				}
			}catch(Exception ex){
				//"出现业务执行异常:"
				log.error(ex.getMessage(),ex);
				
				if(sm.isEnableMonitor()){
					String exception = ex.getMessage();
					
					// A thrown exception marks the row 'E' and stores its message, distinct from
					// 'N' for a serve call that returned false.
					drs = dao.executeUpdateSqlClauseByDatabase(sm.getMonitorDatabase(),"","update xt_service set jssj=sysdate,sfcg='E',exception='"+SqlFormat.analyseString(exception)+"',waste_time="+(System.currentTimeMillis()-start)+" where id="+id);
					if(!drs.isSuccess()){
						//"更新SERVICE监控数据时出现错误！" 
						LogMgr.debug(this.getClass(),"更新SERVICE监控数据时出现错误!["+drs.getError()+"]");
					}
				}
				
			}
		}catch(Exception ex){
			ex.printStackTrace();
			log.error(ex.getMessage(),ex);
		}finally{
			//执行完成之后，将执行实例返还到其资源库（ServePara）中
			para.returnServeInstance(serve);
		}
	}

	/**
	 * There is no per-task state, so there is nothing to clear.
	 */
	@Override
	public void reset() {
	}

}
