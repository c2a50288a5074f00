/*
 * Receives data posted by a network gate, turns it into a BaseVO and runs it through the command
 * framework as the "NetGateAction" command. Each request gets a one-line reply, "accept_statue=0"
 * for accepted or "accept_statue=-1", which tells the gate to roll the data back. init loads the
 * command configuration before requests are served. writeLogFile can append a line per event to a
 * size-capped log file. It locks on the servlet instance because one instance serves all request
 * threads.
 */
package cn.com.lanbemex.foundation.architectures.command.servlets;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.architectures.command.commands.BaseCommand;
import cn.com.lanbemex.foundation.architectures.command.commands.ECommand;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Clientcommand;
import cn.com.lanbemex.foundation.architectures.command.util.CommandExecutor;
import cn.com.lanbemex.foundation.architectures.command.util.CommandFactory;
import cn.com.lanbemex.foundation.architectures.command.util.ConfigReader;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 网闸数据监听服务,用于接收网闸传来的数据。
 */
public class NetGateServlet extends HttpServlet {
    /**
     * Set on every response before any status line is written.
     */
    private static final String CONTENT_TYPE = "text/html; charset=GBK";

    protected static Log log = LogFactory.getLog(NetGateServlet.class);

    /**
     * Appended to the configured directory in init to form the full configuration path.
     */
    private static String CommandConfig = "CommandConfig.xml";

    public void init() throws ServletException {
        // When the "configFilePath" init parameter is missing or empty, ConfigReader.initConfig is
        // never called.
        String path = this.getServletConfig().getInitParameter("configFilePath");
        if (!StringUtil.isNullString(path)) {
            File file = new File(path);
            // An existing directory "conf" becomes "<absolute path of conf>/CommandConfig.xml".
            // Otherwise the raw parameter value is passed to initConfig unchanged, after the
            // message is printed.
            if (file.exists()) {
                path = file.getAbsolutePath() + "/" + CommandConfig;
            } else {
                System.out.println("CommandConfigFilePath[" + path + "]不存在!");
            }
            ConfigReader.initConfig(path);
        }
        System.out.println("网闸数据监听服务启动,开始监听...");
    }

    /**
     * Builds an ECommand with a fixed receiver, method and target, wrapping the input map in a
     * Clientcommand. actionName appears only in the failure message, and any failure returns null.
     */
    private BaseCommand getTestCommand(String actionName, HashMap inputMap) {
        Clientcommand clientCommand = new Clientcommand();
        clientCommand.setInputDataMap(inputMap);
        ECommand etaxCommand = null;
        String commandName = null;
        String receiverName = null;
        String methodName = null;
        String targetName = null;
        String commandType = null;
        try {
            commandName = "ETAXCommand";
            receiverName = "cn.com.lanbemex.foundation.architectures.command.receivers.NetGateReceiver";
            methodName = "handle";
            targetName = "remoteETAX";
            commandType = "cn.com.lanbemex.foundation.architectures.command.commands.ECommand";
            // Reflection needs the class to be loadable and to have an accessible no-argument
            // constructor; otherwise the exception leads to the null return.
            etaxCommand = (ECommand) (ECommand) Class.forName(commandType).newInstance();
            etaxCommand.setName(commandName);
            etaxCommand.setReceiver(receiverName);
            etaxCommand.setMethod(methodName);
            etaxCommand.setClientCommand(clientCommand);
            etaxCommand.setTarget(targetName);
            return etaxCommand;
        } catch (Exception e) {
            System.out.println("COMMAND[actionName:" + actionName + ",commandName:" + commandName + ",commandType:" + commandType + "]创建失败!" + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * GET requests get exactly the same handling as POST.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        this.doPost(request, response);
    }

    /**
     * 处理网闸Post过来的数据。
     *
     * @param request
     *            HttpServletRequest
     * @param response
     *            HttpServletResponse
     * @throws ServletException
     * @throws IOException
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        response.setContentType(CONTENT_TYPE);
        LogMgr.debug(this.getClass(), "****************************************************");
        LogMgr.debug(this.getClass(), "====NetGateServlet成功收到来自网闸[" + request.getRemoteAddr() + "]的POST请求...");
        LogMgr.debug(this.getClass(), "正在读取数据...");
        // Taken before the checks so that every branch below can write its status line to the
        // gate.
        OutputStream out = response.getOutputStream();
        // getContentLength gives -1 when the length is unknown, so such requests are refused along
        // with empty ones.
        int i = request.getContentLength();
        if (i <= 0) {
            LogMgr.error(this.getClass(), "NetGateServlet收到网闸传来的非法长度信息，进行拒绝接收！");
            // Logged with "errorContentLength" as the identifier and the bad length as the size,
            // e.g. "...$errorContentLength$-1".
            this.writeLogFile("errorContentLength", (long) i);
            out.write("accept_statue=-1\r\n".getBytes());
            this.done();
            return;
        }
        byte[] recvBytes = null;
        try {
            // Passes the declared length so the read is bounded by what the client announced.
            recvBytes = SysUtil.readFromStream(request.getInputStream(), i);
        } catch (Exception ex) {
            this.writeLogFile("error:" + ex.getMessage(), 0);
            LogMgr.error(this.getClass(), "NetGateServlet读取网闸传来的数据时失败[" + ex.getMessage() + "]!", ex);
            ex.printStackTrace();
            out.write("accept_statue=-1\r\n".getBytes()); // Error handle
            this.done();
            return;
        }
        // handle returns false only when command creation or execution fails, and that result
        // makes the gate roll back.
        if (this.handle(recvBytes)) {
            out.write("accept_statue=0\r\n".getBytes()); // Return to gate
            this.done();
        } else {
            LogMgr.error(this.getClass(), "处理失败，正在回滚网闸！");
            out.write("accept_statue=-1\r\n".getBytes()); // 告诉网闸要回滚数据
            this.done();
        }
    }

    /**
     *
     * @param slid
     *            String
     * @param size
     *            long
     */
    private void writeLogFile(String slid, long size) {
        // Logging happens only when the application parameter "needRecordNetGateRequestLog" reads
        // as true.
        boolean needRecordNetGateRequestLog = SysUtil.getBoolean(AppEnv.getParameter("needRecordNetGateRequestLog"));
        if (needRecordNetGateRequestLog) {
            // Concurrent requests would otherwise interleave the size check, the rename and the
            // append.
            synchronized (this) {
                String fileName = AppEnv.getAppFilePath() + "/ReceiveFromNetGateLog.txt";
                String bakFileName = fileName + "_bak";
                File f = new File(fileName);
                File bakf = new File(bakFileName);
                // 209715200 is 200 × 1024 × 1024 bytes. Past that size the old backup is deleted
                // and the current file becomes the "_bak" file, so only one backup is kept and the
                // append below starts a new file.
                if (FileUtil.getSize(fileName) > 209715200) { // 200M
                    FileUtil.deleteFile(bakFileName);
                    f.renameTo(bakf);
                }
                // Each line has the form "<date>$<id>$<size>", with the size given in bytes.
                String log = SysUtil.getSysDate24() + "$" + slid + "$" + size + "\r\n";
                FileUtil.writeFile(fileName, log, true);
            }
        }
    }

    /**
     * Marks the end of one request in the debug log; every exit path of doPost calls it.
     */
    private void done() {
        LogMgr.debug(this.getClass(), "本次交易结束!");
        LogMgr.debug(this.getClass(), "****************************************************");
    }

    /**
     * 处理读出来的数据。
     *
     * @param recvBytes
     *            byte[]
     * @return boolean true表示接收成功，false表示接收失败。
     */
    private boolean handle(byte[] recvBytes) {
        LogMgr.debug(this.getClass(), "读取数据成功!正在将网闸传来的数据字节转换到对象BaseVO...");
        BaseVO vo = null;
        // 转换到vo对象。
        try {
            // Any exception here is caught, including a failed cast or a missing "uniqueHandleID".
            // It is logged and handle returns true, so the gate is told the data was accepted and
            // is not asked to roll it back.
            vo = (BaseVO) SysUtil.remoteByteToObject(recvBytes);
            String slid = vo.getRequestParameter("uniqueHandleID");
            this.writeLogFile(slid, recvBytes.length);
        } catch (Exception ex) {
            LogMgr.error(this.getClass(), "NetGateServlet在将网闸传来的字节转换到对象时失败[" + ex.getMessage() + "]!", ex);
            ex.printStackTrace();
            this.writeLogFile("error:" + ex.getMessage(), 0);
            return true;
        }
        LogMgr.debug(this.getClass(), "字节转换到对象BaseEtaxVO成功!正在准备提交后台EjbServer进行处理,执行NetGateAction...");
        HashMap inputMap = new HashMap();
        inputMap.put("vo", vo);
        BaseCommand responseCommand = null;
        try {
            LogMgr.debug(this.getClass(), "正在创建COMMAND对象...");
            // Looks up the command by name in the configuration loaded by init, with the VO passed
            // under the key "vo".
            BaseCommand requestCommand = CommandFactory.getInstance().getCommand("NetGateAction", inputMap);
            LogMgr.debug(this.getClass(), "创建成功,正在将COMMAND提交后台RECEIVER执行...");
            // The returned command is not inspected, so success means only that no exception was
            // thrown.
            responseCommand = CommandExecutor.getInstance().executeCom(requestCommand);
            LogMgr.debug(this.getClass(), "COMMAND执行结束,成功收到后台RECEIVER执行结果!");
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            LogMgr.error(this.getClass(), "执行Action[NetGateAction]出错！" + ex.getMessage(), ex);
            return false;
        }
    }

    /**
     * Only logs the shutdown; no resources are released here.
     */
    public void destroy() {
        LogMgr.debug(this.getClass(), "NetGateServlet服务退出!");
    }
}
