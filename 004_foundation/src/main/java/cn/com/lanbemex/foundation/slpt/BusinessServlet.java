/*
 * Receives binary POST requests and runs each one as a command. The body is read in full and
 * turned into a map by SysUtil.bytesToHashMap. CommandFactory then builds a BaseCommand from the
 * map's action_code, and CommandExecutor runs it. The returned command's output data map is turned
 * back into bytes and written as the response. init loads the command configuration before
 * requests are served; GET requests are only logged, and bodies under 64 bytes are refused.
 */
package cn.com.lanbemex.foundation.slpt;

import cn.com.lanbemex.foundation.architectures.command.commands.BaseCommand;
import cn.com.lanbemex.foundation.architectures.command.util.CommandExecutor;
import cn.com.lanbemex.foundation.architectures.command.util.CommandFactory;
import cn.com.lanbemex.foundation.architectures.command.util.ConfigReader;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * @descs
 *         业务servlet，具有入口的作用
 */
@SuppressWarnings("serial")
public class BusinessServlet extends HttpServlet {
    private static final String CONTENT_TYPE = "text/html; charset=GBK";
    /**
     * File name joined to the configured directory in init to form the full configuration path.
     */
    private static String CommandConfig = "CommandConfig.xml";

    /**
     * Treats the "configFilePath" init parameter as a directory; when it exists the path becomes
     * that directory plus "/CommandConfig.xml", e.g. "/opt/conf" gives
     * "/opt/conf/CommandConfig.xml". When the directory does not exist, the raw parameter is
     * passed on unchanged after a console message, and when StringUtil.isNullString accepts it as
     * empty nothing is loaded.
     */
    public void init() throws ServletException {
        String CommandConfigFilePath = getServletConfig().getInitParameter("configFilePath");

        if (!StringUtil.isNullString(CommandConfigFilePath)) {
            File fileDocumentPath = new File(CommandConfigFilePath);
            if (fileDocumentPath.exists()) {
                CommandConfigFilePath = new StringBuffer()
                        .append(fileDocumentPath.getAbsolutePath())
                        .append("/")
                        .append(BusinessServlet.CommandConfig)
                        .toString();
                LogMgr.debug(getClass(), CommandConfigFilePath);
            } else {
                System.out.println(new StringBuffer().append("CommandConfigFilePath[").append(
                        CommandConfigFilePath).append("]不存在!").toString());
            }

            if (CommandConfigFilePath != null) {

                ConfigReader.initConfig(CommandConfigFilePath);
            } else {
                System.out.println("配置BusinessServlet正确的路径参数....");
            }
        }
        LogMgr.debug(getClass(), "服务启动,开始监听...");
    }

    /**
     * A GET carries no command; it only logs the caller's address and writes no body.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        LogMgr.debug(
                getClass(),
                new StringBuffer().append("====BusinessServlet成功收到用户[").append(request.getRemoteAddr()).append("]的GET请求，本次交易结束!").toString()
        );
    }

    /**
     * Loops because one read may return fewer bytes than asked; each read is capped by both the
     * 8192-byte buffer and the bytes still owed. A stream that ends early raises EOFException with
     * the progress, e.g. "after 100 of 300 bytes". The initial capacity is capped at 8192 so a
     * large declared length is not allocated up front.
     */
    private byte[] readFromStream(InputStream is, int len) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(len, 8192));
        byte[] buffer = new byte[8192];
        int has_read = 0;
        while (has_read < len) {
            int i = is.read(buffer, 0, Math.min(buffer.length, len - has_read));
            if (i == -1) {
                throw new EOFException("Unexpected end of stream after " + has_read + " of " + len + " bytes");
            }
            bos.write(buffer, 0, i);
            has_read += i;
        }
        return bos.toByteArray();
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        LogMgr.debug(getClass(), "*******************************************");

        // The declared length decides both whether to go on and how many bytes to read; an unknown
        // length comes back as -1 and is refused by the 64-byte check like any short body.
        int i = request.getContentLength();
        //如果数据包长度末满足要求,服务器端拒绝处理
        if (i < 64) {
            LogMgr.debug(
                    getClass(),
                    new StringBuffer().append("====用户[").append(request.getRemoteAddr()).append(
                            "]在向服务器BusinessServlet发非法数据包格式,POST请求,服务器拒绝处理,本次交易结束!").toString()
            );

            LogMgr.debug(getClass(), "*******************************");
            // Returns before any content type or output is set, so the client receives an empty
            // response.
            return;
        }
        //如果数据包长度满足要求
        else {
            LogMgr.debug(
                    getClass(),
                    new StringBuffer().append("====BusinessServlet成功收到用户[").append(request.getRemoteAddr()).append("]的POST请求，正在读取用户数据...").toString()
            );
        }

        // Set before getOutputStream is used so the header applies to the written body.
        response.setContentType(CONTENT_TYPE);

        // Blocks until exactly the declared number of bytes has arrived, or fails with
        // EOFException.
        byte[] recvBytes = readFromStream(request.getInputStream(), i);
        // Only action_code steers processing; the other header fields below are read just for the
        // console line.
        HashMap inputMap = SysUtil.bytesToHashMap(recvBytes);
        String actionCode = (String) inputMap.get("action_code");
        System.out.println(new StringBuffer().append("用户数据读取成功[sender:")
                .append(inputMap.get("sender"))
                .append(",action_code:")
                .append(actionCode)
                .append(",has_body:")
                .append(inputMap.get("has_body"))
                .append(",is_crypt:")
                .append(inputMap.get("is_crypt"))
                .append(",is_compress:")
                .append(inputMap.get("is_compress"))
                .append(",reserve:")
                .append(inputMap.get("reserve"))
                .append(",create_date:")
                .append(inputMap.get("create_date"))
                .append("]!")
                .toString());
        // Tags the map with requestDispatcher=servlet before it reaches the command factory.
        inputMap.put("requestDispatcher", "servlet");

        HashMap outPutMap = null;
        BaseCommand responseCommand = null;
        // Any exception from building or executing the command is printed and logged, then
        // swallowed; outPutMap stays null and is still handed to hashMapToBytes.
        try {
            LogMgr.debug(getClass(), "正在创建COMMAND对象...");
            BaseCommand requestCommand = CommandFactory.getInstance().getCommand(
                    (String) inputMap.get("action_code"),
                    inputMap
            );
            LogMgr.debug(getClass(), "创建成功,正在将COMMAND提交后台RECEIVER执行...");
            responseCommand = CommandExecutor.getInstance().executeCom(requestCommand);
            LogMgr.debug(getClass(), "COMMAND执行结束,成功收到后台RECEIVER执行结果!");
            // The reply data is taken from the client command wrapped in the executed response
            // command, not from the request command.
            outPutMap = responseCommand.getClientCommand().getOutPutDataMap();
        } catch (Exception ex) {
            ex.printStackTrace();
            LogMgr.error(
                    getClass(),
                    new StringBuffer().append("执行Action[").
                            append(inputMap.get("action_code")).append("]出错！").append(
                            ex.getMessage()
                    ).toString()
            );
        }

        // Converts the output map with the counterpart of the decoder used on input; when this
        // yields null nothing is written.
        byte[] sendBytes = SysUtil.hashMapToBytes(outPutMap);

        LogMgr.debug(getClass(), "正在反馈数据给客户端...");

        if (sendBytes != null) {
            response.getOutputStream().write(sendBytes);
        }

        LogMgr.debug(getClass(), "本次交易结束!\n****************************************************");
    }

    /**
     * Only logs; there is no state to release.
     */
    public void destroy() {
        LogMgr.debug(getClass(), "服务退出!");
    }

}
