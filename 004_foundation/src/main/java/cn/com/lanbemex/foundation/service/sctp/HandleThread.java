/*
 * Serves one accepted client connection on its own thread. It repeatedly reads a password, a
 * command type and a binary request, dispatches the request to the server's handler for that
 * command type, and sends back a serialized CommandHandleResult. run loops over doHandle until the
 * connection throws, then decrements the server's client count and releases the session. The read
 * and write order in doHandle must mirror SctpClient.doExecute step for step, or the two ends fall
 * out of step on the stream.
 */
package cn.com.lanbemex.foundation.service.sctp;

import cn.com.lanbemex.foundation.service.ConnectSession;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Title: </p>
 * <p>Description: 服务器端某次请求的处理线程
 * </p>
 */
public class HandleThread extends Thread
{
    private Log log = LogFactory.getLog(getClass());
    private SctpServer server = null;
    private ConnectSession conn = null;

    public HandleThread(SctpServer server, ConnectSession conn)
    {
        this.server = server;
        this.conn = conn;
    }

    /**
     * Only logs the login through the server's debug output; as written it returns true for every
     * connection, so run always enters the request loop.
     */
    private boolean filter(ConnectSession conn) throws IOException
    {
        server.doDebug("\r\n=================================================\r\n"
                + "远端用户" + conn.getRemoteHostInfo() + ",成功登陆到当前服务[名称:" + server.getServerName() + ",当前并发连接用户数:" + server.getCurrentClientCount() + "]...");
        return true;
    }

    /**
     * All three PDUs are read before any check, so a rejected request still leaves the stream
     * positioned at the start of the next request.
     */
    private void doHandle(ConnectSession conn) throws IOException
    {
        //获取登陆口令
        String password = conn.recvSimpleStringPdu();

        //获取命令类型
        String businessType = conn.recvSimpleStringPdu();

        //获取二进制数据请求包
        byte[] requestData = conn.recvSimplePduNoPackedSize();

        //调用相应的命令类型处理器执行处理
        CommandHandleResult businessHandleResult = null;
        // Both this side and SctpClient apply String.valueOf, so a null password on either end is
        // compared as the text "null".
        if (!String.valueOf(server.getPassword()).equals(password))
        {
            businessHandleResult = new CommandHandleResult();
            businessHandleResult.setSuccess(false);
            businessHandleResult.setError("远端用户" + conn.getRemoteHostInfo() + "登陆口令无效,拒绝处理!");
        }
        else if (!server.isValidCommandType(businessType))
        {
            businessHandleResult = new CommandHandleResult();
            businessHandleResult.setSuccess(false);
            businessHandleResult.setError("系统找不到命令类型[" + businessType + "]对应的处理器,拒绝处理!");
        }
        else
        {
            server.doDebug("正在调用处理器[" + server.getCommandHandlerObject(businessType).getClass().getName() + "]处理命令类型为[" + businessType + "]的数据包...");
            ICommandHandle businessHandler = server.getCommandHandlerObject(businessType);
            businessHandleResult = businessHandler.handle(businessType, requestData);
        }

        //将CommandHandleResult对象序列化成字节数组后,返回给客户端
        byte[] responseData = SysUtil.objectToByte(businessHandleResult);
        conn.sendSimplePduNoPackedSize(responseData);

        //等待客户端反馈的确认信息(即两个字符)
        conn.recvBytes(2);

        if (businessHandleResult.isSuccess())
        {
            server.doDebug("处理成功!");
        }
        else
        {
            server.doDebug("处理失败!详细错误为[" + businessHandleResult.getError() + "]!");
        }
    }

    public void run()
    {
        try
        {
            // The loop ends only through an exception, such as the client closing the connection,
            // which the catch below absorbs; there is no normal exit path.
            if (filter(conn))
            {
                //永远保持继续进行交易,直到出现异常(如客户端关闭连接)为止...
                while (true)
                {
                    //处理并返回处理结果给客户端
                    doHandle(conn);
                }
            }
        }
        catch (Exception ex)
        {
            // Failures are logged only when the server is in debug mode, so in normal operation a
            // dropped connection ends without any log entry.
            if (server.isDebug())
            {
                log.error(ex);
                ex.printStackTrace();
            }
        }
        finally
        {
            //清理
            server.decCurrentClientCount();
            // The count has already been decremented by this point, so the status message below
            // reports the count without this client.
            conn.release();
            server.doDebug("监听服务[" + server.getServerName() + ":" + server.getPort() + "]当前状态[并发连接用户数:" + server.getCurrentClientCount() + "]!");
        }
    }
}
