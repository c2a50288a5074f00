/*
 * Serves one accepted socket on its own thread. run wraps the socket in a ConnectSession, performs
 * the handshake in filter, and then repeats doHandle until the server has stopped or an exception
 * ends the loop. filter must succeed first, because it sets revHandler and dataProcessStatck,
 * which doHandle needs. Each request is decoded through the filter stack in reverse, dispatched to
 * the server's ICommandHandle for its command type, serialized, encoded forward and sent back.
 * Server client and running-request counters are raised and lowered around these phases.
 */
package cn.com.lanbemex.foundation.service.sctp;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.service.ConnectSession;
import cn.com.lanbemex.foundation.service.sctp.exception.DataProcessException;
import cn.com.lanbemex.foundation.service.sctp.exception.SctpCommuniteException;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class HandleThread extends Thread {
    private SctpServer server;
    private Socket socket;
    private ConnectSession conn;
    private ICommuniteHandler revHandler;
    /**
     * 存放本次连接处理的请求数据包头中的数据过滤器
     * <p>
     * 主要包含针对请求参数及输出结果进行压缩或加密功能
     */
    private List dataProcessStatck = new ArrayList();

    public HandleThread(SctpServer server, Socket socket) {
        this.server = server;
        this.socket = socket;
    }

    /**
     * 接收并处理客户端的握手报头,成功时返回true
     * SCTP协议的规定中,
     * 发送内容为版本号、压缩方式、加密方式、保留字1、保留字2，5个字节的数字，然后是传送的内容
     */
    private boolean filter(ConnectSession conn) throws IOException,
            SctpCommuniteException {
        if (server.isDebug()) {
            server.doDebug("\r\n开始接受客户端" + conn.getRemoteHostInfo()
                    + ",到当前服务[名称:" + server.getServerName() + "的SCTP连接请求...");
        }
        try {
            conn.setFlush(false);
            // The handshake uses its own fixed timeout. run switches to server.getTimeOut() only
            // after filter returns true.
            conn.setTimeOut(60000);

            byte[] messHeads = revSctpMessHeads(conn);
            if (server.isDebug()) {
                server.doDebug("\r\n接收到SCTP客户端" + conn.getRemoteHostInfo()
                        + ",到当前服务[名称:" + server.getServerName()
                        + "接收到的报头内容为："
                        + CommunityHandlerFactory.messHeadtoString(messHeads));
            }
            conn.flush();
            // A header under five bytes gives a null handler, which becomes the exception below so
            // the client still receives an error packet.
            revHandler = CommunityHandlerFactory.instance(messHeads);
            if (revHandler == null) {
                //由SctpCommuniteException类异常处理
                throw new SctpCommuniteException(
                        "系统错误，服务端根据通信版本号不等得到相应的处理类:"
                                + "报头内容为："
                                + CommunityHandlerFactory
                                .messHeadtoString(messHeads));
            }
            revHandler.prePareProcessMessHead(conn, messHeads, server);

            //取得请求头中的数据处理过滤器列表，以便用于对请求参数进行相反的解压或解密处理
            dataProcessStatck = revHandler.parseMessageHead(messHeads);
            if (dataProcessStatck == null) {
                //由SctpCommuniteException类异常处理
                throw new SctpCommuniteException(
                        "系统错误，服务端根据报头不能得到相应的处理栈:"
                                + "报头内容为："
                                + CommunityHandlerFactory
                                .messHeadtoString(messHeads));
            }

            messHeads[0] = revHandler.getCurrentVersion();//暂时不发送对端真正指定的版本号
            // Flags that no filter in the stack covers are zeroed, so the echoed header shows the
            // client which processing the server will apply.
            messHeads = revHandler.setServerAccepCommunityProperty(messHeads,
                    dataProcessStatck);

            //发送accept响应包(socket连接成功)
            conn.sendSimplePduNoPackedSize(messHeads);

            server.doDebug("SCTP连接成功建立!SCTP返回的握手数据包为:"
                    + CommunityHandlerFactory.messHeadtoString(messHeads)
                    + "\r\n\r\n");

            conn.flush();
        } catch (SctpCommuniteException exp) {
            String errorMessage = exp.getMessage() == null ? "" : exp
                    .getMessage();
            server.doDebug("SCTP连接建立失败!错误信息为:" + errorMessage);
            // The failure reply is byte -1 followed by the UTF-8 message; for example, message
            // "ab" gives [-1, 0x61, 0x62], and a null message gives the single byte -1. The
            // session is then released, the thread sleeps 100 ms, and returning false makes run
            // exit.
            byte[] errorHead = new byte[errorMessage.getBytes("utf-8").length + 1];
            //发送错误包并等待1会后关闭连接
            errorHead[0] = -1;
            byte[] errbytes = errorMessage.getBytes("utf-8");
            for (int i = 1; i < errorHead.length; i++) {
                errorHead[i] = errbytes[i - 1];
            }
            conn.sendSimplePduNoPackedSize(errorHead);
            conn.flush();
            conn.release();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }

            return false;
        }
        return true;
    }

    private byte[] revSctpMessHeads(ConnectSession conn) throws IOException,
            SctpCommuniteException {
        try {
            byte[] messHeads = conn.recvSimplePduNoPackedSize();
            return messHeads;
        } catch (NumberFormatException exp) {
            throw new SctpCommuniteException("接收报头数据时出错", exp);
        }
    }

    private void doHandle(ConnectSession conn) throws Exception {
        // Guards against doHandle running without a successful filter.
        if (revHandler == null || dataProcessStatck == null) {
            throw new SctpCommuniteException(
                    "系统初始化错误，没有设置相应的通信处理句柄和数据处理栈");
        }

        // The handler returns the command type at index 0 and the raw payload at index 1.
        Object[] requestParams = revHandler.revRequestParamsDatas(conn);
        String businessType = (String) requestParams[0];
        byte[] requestData = (byte[]) requestParams[1];
        // The count rises only after a request has arrived, so a connection idling in
        // revRequestParamsDatas is not counted. The finally below lowers it whether handling
        // succeeds or throws.
        server.incRunningCount();

        if (server.isDebug()) {
            server.doDebug("\r\n----------------------------------------");
            server.doDebug("SCTP服务[" + server.getPort()
                    + "]收到新的SCTP业务请求,当前并发请求数为[" + server.getRunningCount()
                    + "],开始处理...");
        }
        CommandHandleResult businessHandleResult;
        try {
            // An unknown command type is not an exception: a failed result carrying the error text
            // is still encoded and sent to the client.
            if (!server.isValidCommandType(businessType)) {
                businessHandleResult = new CommandHandleResult();
                //由于没有业务处理,返回不成功状态
                businessHandleResult.setSuccess(false);
                businessHandleResult.setError("99999998系统找不到命令类型["
                        + businessType + "]对应的处理器,拒绝处理!");
            } else {
                if (server.isDebug()) {
                    server.doDebug("正在调用处理器["
                            + server.getCommandHandlerObject(businessType)
                            .getClass().getName() + "]处理命令类型为["
                            + businessType + "]的数据包...");
                }
                //从数据处理栈中处理请求参数信息
                requestData = processRequestData(requestData, businessType,
                        server.isDebug());
                //得到交易处理对象
                ICommandHandle businessHandler = server
                        .getCommandHandlerObject(businessType);
                businessHandleResult = businessHandler.handle(businessType,
                        requestData);
            }

            // If this check fails, the exception is logged below, rethrown, and ends the loop in
            // run.
            if (!conn.isValid()) {
                //说明已经连接不可用了
                throw new Exception("连接已经无效,拒绝继续发送结果数据包给客户端!");
            }

            // The whole CommandHandleResult is serialized before passing through the filters.
            byte[] responseData = SysUtil.objectToByte(businessHandleResult);
            responseData = processResponseData(responseData, businessType,
                    server.isDebug());

            revHandler.sendResponseDatas(conn, responseData);
        } catch (Exception exp) {
            LogMgr.error(this.getClass(), exp.getMessage(), exp);

            throw exp;
        } finally {
            server.decRunningCount();
        }

        if (server.isDebug()) {
            // A failed "SCTP_CLIENT_HEAR_COMMAND_TYPE" request is reported as success in debug
            // output.
            if (!businessHandleResult.isSuccess()
                    && !"SCTP_CLIENT_HEAR_COMMAND_TYPE".equals(businessType)) {
                server.doDebug("处理失败!详细错误为[" + businessHandleResult.getError()
                        + "]!");
            } else {
                server.doDebug("处理成功!");
            }
        }
    }

    /**
     * 客户端发送请求参数数据时调用该方法,服务程序根据报头指定的数据包处理类
     * 调用数据处理栈List中从后向前各个IDataFilter实现类的processRevData方法
     *
     * @param requestData
     * @param commandType
     * @param isDebug
     * @return
     * @throws DataProcessException
     */
    private byte[] processRequestData(byte[] requestData, String commandType,
                                      boolean isDebug) throws DataProcessException {
        if (dataProcessStatck != null && dataProcessStatck.size() > 0) {
            // Reverse order undoes the sender's encoding: for a stack [A, B], B.processRevData
            // runs first and A's runs on its output, the mirror of processResponseData.
            for (int i = dataProcessStatck.size() - 1; i >= 0; i--) {
                IDataFilter filter = (IDataFilter) dataProcessStatck.get(i);
                requestData = filter.processRevData(requestData, commandType,
                        isDebug);
            }
        }
        return requestData;
    }

    /**
     * 发送响应数据前调用该方法,
     * 调用数据处理栈List中从前向后各个IDataFilter实现类的processSendData方法
     *
     * @param reponseData
     * @param commandType
     * @param isDebug
     * @return
     * @throws DataProcessException
     */
    private byte[] processResponseData(byte[] reponseData, String commandType,
                                       boolean isDebug) throws DataProcessException {
        if (dataProcessStatck != null && dataProcessStatck.size() > 0) {
            // Forward order: for a stack [A, B], the output of A.processSendData is fed to B.
            for (int i = 0; i < dataProcessStatck.size(); i++) {
                IDataFilter filter = (IDataFilter) dataProcessStatck.get(i);
                reponseData = filter.processSendData(reponseData, commandType,
                        isDebug);
            }
        }
        return reponseData;
    }

    @Override
    public void run() {
        // The client is counted before the session is built, and the finally lowers the count on
        // every exit, including a failed handshake.
        server.incCurrentClientCount();
        try {
            conn = new ConnectSession(socket);
            if (!filter(conn)) {
                return;
            }

            conn.setTimeOut(server.getTimeOut());
            //连接成功后执行循环处理多次通信事务
            while (!server.hasStoped()) {
                server.printStatus();
                doHandle(conn);
            }
        } catch (SctpCommuniteException exp) {
            LogMgr.error(this.getClass(), exp.getMessage(), exp);
            return;
        } catch (IOException exp) {
            if (server.isDebug()) {
                LogMgr.debug(this.getClass(), "远程服务["
                        + socket.getRemoteSocketAddress().toString() + "] 建立在端口["
                        + server.getPort() + "]的连接出现IO错误！" + exp.getMessage());
            }
            return;
        } catch (java.lang.IndexOutOfBoundsException ex) {
            if (server.isDebug()) {
                LogMgr.debug(this.getClass(), "远程服务["
                        + socket.getRemoteSocketAddress().toString() + "] 建立在端口["
                        + server.getPort() + "]的连接异常断开！" + ex.getMessage());
            }
            return;
        } catch (Throwable ex) {
            LogMgr.error(this.getClass(), "远程服务["
                    + socket.getRemoteSocketAddress().toString() + "] 建立在端口["
                    + server.getPort() + "]的连接出现未知的系统错误", ex);
            return;
        } finally {
            server.decCurrentClientCount();
            if (conn != null) {
                conn.release();
            }
            server.printStatus();
        }
    }

}
