/*
 * Client side of the same protocol. execute borrows a pooled session, sends the password, the
 * command type and the request bytes, reads back a serialized CommandHandleResult and acknowledges
 * it with two bytes. On any exception it retries once over a freshly created session, and
 * whichever session it holds at the end is handed back to the pool. invokeRemoteLogic wraps
 * execute for the logic command type, exchanging HashMaps instead of raw bytes.
 */
package cn.com.lanbemex.foundation.service.sctp;

import cn.com.lanbemex.foundation.service.ConnectSession;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Title: </p>
 * <p>Description: SCTP客户端
 * </p>
 */
public class SctpClient
{
    private static Log log = LogFactory.getLog(SctpClient.class);

    public SctpClient()
    {
    }

    /**
     * 向远端服务器发送数据包
     *
     * @param serverIp      远端IP
     * @param serverPort    远端端口
     * @param loginPassword 远端服务器登陆口令
     * @param commandType   远端服务器命令类型
     * @param requestData   请求数据包
     * @return CommandHandleResult 最终返回结果
     */
    public static CommandHandleResult execute(String serverIp, int serverPort, String loginPassword, String commandType, byte[] requestData)
    {
        CommandHandleResult result = new CommandHandleResult();
        // This pre-failed result is returned only from the error paths; a successful exchange
        // returns the server's own result object.
        result.setSuccess(false);

        //从连接池得到一个连接
        ConnectSession conn = SctpConnectionPool.getInstance().getConnectSession(serverIp, serverPort);

        // If the pool yields null, doExecute returns a failure result without throwing, so no
        // retry happens in that case.
        try
        {
            return SctpClient.doExecute(conn, loginPassword, commandType, requestData);
        }
        catch (Exception ex1)
        {
            // conn is reassigned inside this block, so the finally block returns the replacement
            // session to the pool rather than the one that failed.
            try
            {
                //如果出现任何问题,直接尝试创建一个连接
                conn = SctpConnectionPool.getInstance().createOneConnectSession(serverIp, serverPort);
                // Only one retry is made; if creation returns null, control falls through and the
                // first exception is the one reported.
                if (conn != null)
                {
                    return SctpClient.doExecute(conn, loginPassword, commandType, requestData);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                result.setError("执行异常!错误为[" + SysUtil.getStackTraceAsString(ex) + "]!");
                return result;
            }
            ex1.printStackTrace();
            result.setError("执行异常!错误为[" + SysUtil.getStackTraceAsString(ex1) + "]!");
            return result;
        }
        finally
        {
            //将连接归还给连接池
            SctpConnectionPool.getInstance().returnConnectSession(serverIp, serverPort, conn);
        }
    }

    /**
     * The final "ok" is the two bytes that HandleThread's recvBytes(2) waits for before it reads
     * the next request on the same session.
     */
    private static CommandHandleResult doExecute(ConnectSession conn, String loginPassword, String commandType, byte[] requestData) throws Exception
    {
        CommandHandleResult result = null;

        //如果连接为空则返回失败结果
        if (conn == null)
        {
            result = new CommandHandleResult();
            result.setSuccess(false);
            result.setError("SCTP连接无效，拒绝执行！");
            return result;
        }

        //先发登陆口令给服务器
        conn.sendSimpleStringPdu(String.valueOf(loginPassword));

        //再发命令类型给服务器
        conn.sendSimpleStringPdu(commandType);

        //再发二进制数据给服务器
        conn.sendSimplePduNoPackedSize(requestData);

        //接收服务器的反馈回来的二进制数据响应包
        byte[] responseData = conn.recvSimplePduNoPackedSize();

        //再由字节数组序列化成CommandHandleResult对象
        result = (CommandHandleResult) SysUtil.byteToObject(responseData);

        //发回服务器两个字符表示确认
        conn.sendBytes("ok".getBytes());
        return result;
    }

    /////////////////////////////////////////////////////////////////////////
    //////以下为系统扩展的调用接口
    /////////////////////////////////////////////////////////////////////////

    /**
     * 向服务器请求执行一个封装的逻辑
     *
     * @param serverIp      远端IP
     * @param serverPort    远端端口
     * @param loginPassword 远端服务器登陆口令
     * @param logicName     远端服务器的配置逻辑名称
     * @param requestDataMap     请求数据包
     * @return HashMap      最终返回结果
     */
    public static HashMap invokeRemoteLogic(String serverIp, int serverPort, String loginPassword, String logicName, HashMap requestDataMap)
    {
        // Replaced by the server's response map on success; otherwise this map carries only an
        // "error" entry.
        HashMap result = new HashMap();

        // The caller's own map is modified, because "logic-name" is put into it before
        // serialization.
        try
        {
            //填入逻辑名称，然后再把RequestData序列化成二进制数组
            requestDataMap.put("logic-name", logicName);
            byte[] requestData = SysUtil.objectToByte(requestDataMap);

            //执行远程服务
            CommandHandleResult cr = SctpClient.execute(serverIp, serverPort, loginPassword, SctpServer.COMMAND_TYPE_LOGIC, requestData);

            //如果远程调用成功，则将返回结果转换成HashMap返回给调用方
            if (cr.isSuccess())
            {
                result = (HashMap) SysUtil.byteToObject(cr.getResult());
            }
            else
            {
                // Callers detect failure by the "error" key, but a successful response may also
                // hold an "error" entry that LogicCommandHandler treated as success, such as "0".
                result.put("error", cr.getError());
            }
        }
        catch (Exception ex)
        {
            log.error(ex);
            ex.printStackTrace();
            result.put("error", ex.getMessage());
        }

        return result;
    }
}
