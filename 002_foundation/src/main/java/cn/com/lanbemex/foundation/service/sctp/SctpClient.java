/*
 * Sends one serialized command to a server and returns the CommandHandleResult the server sends
 * back. execute either borrows a pooled ConnectSession or, when the sctp_alive_connection
 * parameter is "false", opens a one-off session; both paths go through the retrying doExecute.
 * Each attempt filters the payload, sends it with the session's handler, reads the reply, unwinds
 * the filters in reverse and deserializes it. Communication failures purge the server's pool and
 * retry on a fresh session; a failure after the last retry becomes a failed result whose error
 * starts with 99999999.
 */
package cn.com.lanbemex.foundation.service.sctp;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.service.ConnectSession;
import cn.com.lanbemex.foundation.service.sctp.exception.DataProcessException;
import cn.com.lanbemex.foundation.service.sctp.exception.SctpCommuniteException;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SctpClient
{
  private static Log log = LogFactory.getLog(SctpClient.class);
  private static Log systemLog = LogFactory.getLog("servyou_system");

  /**
   * Read once at class load. A missing or empty parameter gives 3 attempts. A non-numeric value
   * makes Integer.parseInt throw during class initialization, and the class then cannot be used at
   * all.
   */
  private static int times = StringUtil.isNullString(AppEnv.getParameter("sctp_recv_redo_times")) ? 
    3 : Integer.parseInt(AppEnv.getParameter("sctp_recv_redo_times"));

  public static CommandHandleResult execute(String serverIp, int serverPort, String loginPassword, String commandType, int recacktime, int recdatatime, byte[] requestData)
  {
    // Only the text "false", in any case, selects short connections; a missing value or any other
    // value keeps the pooled path.
    if ((!StringUtil.isNullString(AppEnv.getParameter("sctp_alive_connection"))) && 
      ("false".equalsIgnoreCase(AppEnv.getParameter("sctp_alive_connection"))) )
    {
      LogMgr.debug(SctpClient.class, "采用短连接进行通信");
      return execute2(serverIp, serverPort, loginPassword, commandType, requestData, recacktime, recdatatime);
    }
    ConnectSession conn = SctpConnectionPool.getInstance().getConnectSession(serverIp, serverPort);
    if (conn == null)
    {
      CommandHandleResult result = new CommandHandleResult();
      result.setSuccess(false);
      result.setError("99999999SCTP连接[" + serverIp + ":" + serverPort + "]无效，拒绝执行！");
      return result;
    }
    try
    {
      return doExecute(conn, commandType, requestData, times, serverIp, serverPort, recacktime, recdatatime);
    } catch (Exception exp) {
      LogMgr.error(SctpClient.class, exp.getMessage(), exp);
      // The failed session is released and nulled here, so the finally block hands null back to
      // the pool instead of the broken session.
      if (conn != null) {
        conn.release();
        conn = null;
      }
      CommandHandleResult result = new CommandHandleResult();
      result.setSuccess(false);

      result.setError("99999999连接服务器[" + serverIp + ":" + serverPort + "]执行异常!错误为[" + SysUtil.getStackTraceAsString(exp) + "]!");

      return result;
    }
    finally
    {
      SctpConnectionPool.getInstance().returnConnectSession(serverIp, serverPort, conn);
    }
  }
  
  public static CommandHandleResult execute(String serverIp, int serverPort, String loginPassword, String commandType, byte[] requestData) {
	  return execute(serverIp, serverPort, loginPassword, commandType, 0, 0, requestData);
  }

  private static CommandHandleResult execute2(String serverIp, int serverPort, String loginPassword, String commandType, byte[] requestData, int recacktime, int recdatatime)
  {
    // A session made for this call alone; the finally block releases it, and it is never returned
    // to the pool.
    ConnectSession conn = SctpConnectionPool.getInstance().createOneConnectSession(serverIp, serverPort);
    if (conn == null)
    {
      CommandHandleResult result = new CommandHandleResult();
      result.setSuccess(false);
      result.setError("99999999SCTP连接[" + serverIp + ":" + serverPort + "]无效，拒绝执行！");
      return result;
    }

    try
    {
      return doExecute(conn, commandType, requestData, times, serverIp, serverPort, recacktime, recdatatime);
    } catch (Exception exp) {
      LogMgr.error(SctpClient.class, exp.getMessage(), exp);
      CommandHandleResult result = new CommandHandleResult();
      result.setSuccess(false);
      result.setError("99999999连接服务器[" + serverIp + ":" + serverPort + "]执行异常!错误为[" + SysUtil.getStackTraceAsString(exp) + "]!");

      return result;
    }
    finally
    {
      if (conn != null)
      {
        conn.release();
        conn = null;
      }
    }
  }

  /**
   * Retries the single-attempt doExecute up to times attempts. Only SctpCommuniteException
   * triggers a retry; any other exception propagates at once. With times 3, attempts 0 and 1 may
   * fail and retry on new sessions, while a failure on attempt 2 throws the wrapping Exception. If
   * times is 0 or less, the loop never runs and null is returned.
   */
  protected static CommandHandleResult doExecute(ConnectSession conn, String commandType, byte[] requestData, int times, String serverIp, int serverPort, int recacktime, int recdatatime)
    throws Exception
  {
    CommandHandleResult result = null;
    // Remembered so that the finally block releases only sessions the retry loop created; the
    // session passed in is left for the caller to return or release.
    ConnectSession firstConn = conn;
    try
    {
    for (int i = 0; i < times; i++)
    {
      try
      {
        result = doExecute(conn, commandType, requestData, recacktime, recdatatime);
        break;
      }
      catch (SctpCommuniteException exp)
      {
        String errorStr = "\r\n\r\n@@@@@@@@@@@@@@@@@@@@@@@@@\r\n出现SctpCommuniteException[" + exp.getMessage() + "],系统将强制释放当前连接池[" + serverIp + "," + serverPort + "]中的所有SCTP连接...";

        LogMgr.debug(SctpClient.class, errorStr);
        systemLog.debug(errorStr);
        // Runs on every failure, including the last, so each failed attempt empties the whole pool
        // for this server, not just the session that failed.
        SctpConnectionPool.getInstance().releaseConnection(serverIp, serverPort);

        if (i < times - 1)
        {
          errorStr = "第" + (i + 1) + "次SCTP连接出现异常[" + exp.getMessage() + "],系统将关闭老的连接,然后再创建一个新的连接再试...";

          LogMgr.debug(SctpClient.class, errorStr);
          systemLog.debug(errorStr);

          try
          {
            Thread.sleep(5L);
          }
          catch (InterruptedException interruptedException)
          {
          }

          if (conn != null)
            conn.release();
          // The replacement is created directly rather than borrowed from the pool that was just
          // purged. If it cannot be made, the loop stops with a failed result instead of retrying.
          conn = SctpConnectionPool.getInstance().createOneConnectSession(serverIp, serverPort);
          if (conn == null)
          {
            result = new CommandHandleResult();
            result.setSuccess(false);
            result.setError("99999999SCTP连接[" + serverIp + ":" + serverPort + "]无效，拒绝执行！");
            return result;
          }

          continue;
        }

        throw new Exception("系统重试了：" + times + "次后，仍然异常。", exp);
      }
    }
    }
    finally
    {
      if (conn != null && conn != firstConn)
        conn.release();
    }

    return result;
  }

  /**
   * One attempt: it filters the request, sends it, reads the reply, unfilters it and deserializes
   * a CommandHandleResult. Socket, timeout, number-format, filter and other IO failures, and an
   * empty reply, are all rethrown as SctpCommuniteException so the loop retries them. A
   * ClassCastException from the final cast is not converted, so it ends the retries.
   */
  private static CommandHandleResult doExecute(ConnectSession conn, String commandType, byte[] requestData, int recacktime, int recdatatime) throws Exception
  {
    try
    {
      requestData = processRequestData(requestData, conn, commandType);

      conn.getCommuniteHandler().sendRequestParamsDatas(conn, commandType, requestData, recacktime, recdatatime);

      byte[] responseData = conn.getCommuniteHandler().revResponseData(conn);

      if (responseData == null)
      {
        throw new SctpCommuniteException("在接受数据时出现异常，导致没有数据接收到");
      }

      responseData = processResponseData(responseData, conn, commandType);

      CommandHandleResult result = (CommandHandleResult)SysUtil.byteToObject(responseData);

      return result;
    }
    catch (SocketException exp)
    {
      log.debug("通信错误", exp);
      throw new SctpCommuniteException("通信错误", exp);
    } catch (NumberFormatException exp) {
      log.debug("数据转换错误", exp);
      throw new SctpCommuniteException("数据转换错误", exp);
    } catch (DataProcessException exp) {
      log.debug("数据处理错误", exp);
      // These subclasses of IOException must be caught before the IOException clause below, or
      // they would be unreachable and the code would not compile.
      throw new SctpCommuniteException("数据处理错误", exp); } catch (SocketTimeoutException exp) {
    		  log.debug(" Read timed out 错", exp);
    		  throw new SctpCommuniteException(" Read timed out错",exp);
      }
    catch (IOException exp) {
      log.debug("IO错", exp);
      throw new SctpCommuniteException("IO错", exp);
    }
  }

  /**
   * Unwinds the stack from the last filter to the first, the mirror of processRequestData. With
   * stack [A, B], a request is sent as B(A(data)) and a reply is decoded by B, then A. A null or
   * empty stack returns the bytes unchanged.
   */
  private static byte[] processResponseData(byte[] responseData, ConnectSession conn, String commandType)
    throws DataProcessException
  {
    byte[] responseData2 = responseData;
    if ((conn.getProcessStatck() != null) && (conn.getProcessStatck().size() > 0))
    {
      for (int i = conn.getProcessStatck().size() - 1; i >= 0; i--)
      {
        IDataFilter filter = (IDataFilter)conn.getProcessStatck().get(i);
        responseData2 = filter.processRevData(responseData, commandType, log.isDebugEnabled());
        responseData = responseData2;
      }
    }
    return responseData;
  }

  private static byte[] processRequestData(byte[] requestData, ConnectSession conn, String commandType)
    throws DataProcessException
  {
    byte[] requestData2 = requestData;
    if ((conn.getProcessStatck() != null) && (conn.getProcessStatck().size() > 0))
    {
      for (int i = 0; i < conn.getProcessStatck().size(); i++)
      {
        IDataFilter filter = (IDataFilter)conn.getProcessStatck().get(i);
        requestData2 = filter.processSendData(requestData, commandType, log.isDebugEnabled());
        requestData = requestData2;
      }
    }
    return requestData;
  }

  /**
   * Wraps a logic call as the _logicManager command. The caller's map is modified in place by
   * adding the logic-name entry, then serialized as the payload. The returned map is either the
   * server's deserialized HashMap or a new map holding only an error entry, whether the failure
   * was remote or local.
   */
  public static HashMap invokeRemoteLogic(String serverIp, int serverPort, String loginPassword, String logicName, HashMap requestDataMap)
  {
    HashMap result = new HashMap();

    try
    {
      requestDataMap.put("logic-name", logicName);

      byte[] requestData = SysUtil.objectToByte(requestDataMap);

      CommandHandleResult cr = execute(serverIp, serverPort, loginPassword, "_logicManager", requestData);

      if (cr.isSuccess())
      {
        result = (HashMap)SysUtil.byteToObject(cr.getResult());
      }
      else
        result.put("error", cr.getError());
    }
    catch (Exception ex) {
      log.error("系统错误，错误信息", ex);
      ex.printStackTrace();
      result.put("error", ex.getMessage());
    }

    return result;
  }
}
