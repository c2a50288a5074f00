/*
 * Dispatches one accepted connection to a business service chosen by its local port and a
 * fixed-length request header. The header is read under a 5-second timeout, then the port's
 * configured timeout applies; port and header select a ServePara, which lends out an IServe
 * instance that handles the rest of the exchange and is handed back in a finally block. With
 * monitoring enabled, each dispatched request gets an xt_service row, inserted before serving
 * under a sequence id and updated afterwards with end time, outcome flag and elapsed time.
 */
package cn.com.lanbemex.foundation.service;

import cn.com.lanbemex.foundation.dao.DAOFactory;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.dao.IDAO;
import cn.com.lanbemex.foundation.dao.SqlFormat;
import cn.com.lanbemex.foundation.log.LogMgr;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractBusinessHandle extends AbstractSocketHandle
{
    private static final transient Log log = LogFactory
            .getLog(AbstractBusinessHandle.class.getName());

    @Override
    public void startBusinessCtrlManager(ConnectSession conn)
    {
        // Elapsed time written to waste_time is measured from here, so it includes the header read
        // and the monitoring queries, not just the service call.
        long start = System.currentTimeMillis();
        ServiceManager sm = ServiceManager.getServiceManagerInstance();
        IDAO dao = DAOFactory.getInstance().getDao();
        try
        {
            //业务分发服务端解析服务请求信息
            int typeLength = sm.getTypeLength(conn.getLocalPort());
            int port = conn.getLocalPort();
            String head = null;
            // A client that connects but sends no header makes the read below fail after 5
            // seconds; that exception lands in the outer catch and is recorded as a test
            // connection rather than a request.
            conn.getSocket().setSoTimeout(5000);//只能等待5秒钟
            // Null here means the stream ended before typeLength bytes arrived.
            head = conn.recvString(typeLength);
            conn.getSocket().setSoTimeout(sm.getServicePara(port).getTimeOut());//按服务配置设置读取超时
            if(head!=null)//收到有效的接口请求数据头
            {
                ServePara para = sm.getServePara(port,head);//根据接口头信息+服务端口找到相应的业务服务参数
                if(para!=null)//收到有效的操作指令头
                {
                    //实际调用各个子分发服务处理请求
                    IServe serve = (IServe)para.getServeInstance();
                    try
                    { 
                        // Stays "0" when monitoring is off or the sequence query fails; the later
                        // update statements then target id 0.
                        String id = "0";
                        if(sm.isEnableMonitor())//启用监控时
                        {
                            LogMgr.debug(getClass(), "收到来自客户端["+conn.getRemoteHostIP()+"]的命令字为["+head+"]的请求...");
                            DAOResult drs = dao.executeSelectSqlClauseByDatabase(sm.getMonitorDatabase(), "", "select SEQ_XT_SERVICE_ID.nextval from dual");//监控记录的ID
                            if(!drs.isSuccess())
                            {
                                LogMgr.debug(getClass(), "获取SERVICE_ID时出现错误!["+drs.getError()+"]");
                            }else
                            {
                                id=drs.getFirstSqlResultFirstCell();
                                drs = dao.executeUpdateSqlClauseByDatabase(sm.getMonitorDatabase(), "", "insert into xt_service (id, head, client_ip, kssj)values("+id+",'"+SqlFormat.analyseString(head)+"', '"+conn.getRemoteHostIP()+"',sysdate)");//监控信息插入
                                if(!drs.isSuccess())
                                {
                                    LogMgr.debug(getClass(), "插入SERVICE监控数据时出现错误!["+drs.getError()+"]");
                                }
                            }
                        }
                        boolean result = false;
                        try
                        {
                            // The boolean result picks the outcome flag: true writes sfcg 'Y',
                            // false writes 'N'.
                            result = serve.serve(conn);//实际子服务调用
                            if(sm.isEnableMonitor())//启用监控时
                            {//更新监控信息
                                String sfcg = "Y";
                                if(!result)sfcg="N";
                                // waste_time is in milliseconds: a request that started 350 ms
                                // before this line records 350.
                                DAOResult drs = dao.executeUpdateSqlClauseByDatabase(sm.getMonitorDatabase(), "", "update xt_service set jssj=sysdate,sfcg='"+sfcg+"',waste_time="+(System.currentTimeMillis()-start)+" where id="+id);//监控信息更新
                                if(!drs.isSuccess())
                                {
                                    LogMgr.debug(getClass(), "更新SERVICE监控数据时出现错误!["+drs.getError()+"]");
                                }
                            }
                        }catch(Exception ex)
                        {
                            // Reached when serve or the success-path update throws; the row is
                            // then closed with sfcg 'E' and the exception message.
                            log.error(ex);
                            if(sm.isEnableMonitor())//启用监控时
                            {//更新监控信息
                                String exception = ex.getMessage();
                                DAOResult drs = dao.executeUpdateSqlClauseByDatabase(sm.getMonitorDatabase(), "", "update xt_service set jssj=sysdate,sfcg='E',exception='"+SqlFormat.analyseString(exception)+"',waste_time="+(System.currentTimeMillis()-start)+" where id="+id);//监控信息更新
                                if(!drs.isSuccess())
                                {
                                    LogMgr.debug(getClass(), "更新SERVICE监控数据时出现错误!["+drs.getError()+"]");
                                }
                            }
                        }
                    } catch (Exception ex)
                    {
                        // Catches failures from the monitoring insert block and from the
                        // error-path update; the serve instance is still returned by the finally.
                        ex.printStackTrace();
                        log.error(ex);
                    }
                    finally
                    {
                        para.returnServeInstance(serve);
                    }
                }else
                {
                    // The header matched no service configured on this port.
                    conn.sendString("illegal request package! refused by server!");
                }
            }
            else
            {
                conn.sendString("illegal request package! refused by server!");
            }
        }
        catch (Exception ex)//测试连接情况
        {
            // Exceptions reaching this catch, such as the header read timing out, are treated as a
            // connection test: the inserted row uses head 'FF' and sfcg 'F', sets jssj rather than
            // kssj, and stores the exception message and elapsed time.
            if(sm.isEnableMonitor())//启用监控时
            {
                LogMgr.debug(getClass(), "收到来自客户端["+conn.getRemoteHostIP()+"]的测试连接请求...");
                DAOResult drs = dao.executeSelectSqlClauseByDatabase(sm.getMonitorDatabase(), "", "select SEQ_XT_SERVICE_ID.nextval from dual");//监控记录的ID
                if(!drs.isSuccess())
                {
                    LogMgr.debug(getClass(), "获取SERVICE_ID时出现错误!["+drs.getError()+"]");
                }else
                {
                    String id=drs.getFirstSqlResultFirstCell();
                    drs = dao.executeUpdateSqlClauseByDatabase(sm.getMonitorDatabase(), "", "insert into xt_service (id, head, client_ip, jssj,sfcg,exception,waste_time)values("+id+",'FF', '"+conn.getRemoteHostIP()+"',sysdate,'F','"+SqlFormat.analyseString(ex.getMessage())+"',"+(System.currentTimeMillis()-start)+")");//监控信息插入
                    if(!drs.isSuccess())
                    {
                        LogMgr.debug(getClass(), "插入SERVICE监控数据时出现错误!["+drs.getError()+"]");
                    }
                }
            }
        }
    }

    /**
     * Nothing to reset: the handler keeps no per-task fields.
     */
    @Override
    public void reset()
    {
    }
}
