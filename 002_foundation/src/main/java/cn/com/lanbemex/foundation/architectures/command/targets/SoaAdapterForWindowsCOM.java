/*
 * Forwards a service request held in a command to a remote server over a socket and writes the
 * reply into the command's output map. executeCommand connects using serverIp, serverPort and
 * loginPassword from the Properties and logs in with a digest of the password. It then sends the
 * service id and the request as XML, and reads back a status and a payload. Failures are not
 * thrown but reported as text under the output key 'error', which stays '0' when everything
 * succeeds.
 */
package cn.com.lanbemex.foundation.architectures.command.targets;

import cn.com.lanbemex.foundation.architectures.command.commands.BaseCommand;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Clientcommand;
import cn.com.lanbemex.foundation.architectures.command.util.CommandException;
import cn.com.lanbemex.foundation.architectures.soa.manager.SoaServiceManager;
import cn.com.lanbemex.foundation.service.ConnectSession;
import cn.com.lanbemex.foundation.service.SocketUtil;
import cn.com.lanbemex.foundation.util.SecurityUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.net.Socket;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Properties;

import javax.ejb.CreateException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 适配器
 * 从请求数据中取出ServiceId，通过Socket连接目标服务器执行对应的服务
 */
public class SoaAdapterForWindowsCOM implements IBaseTarget {
    private static Log log = LogFactory.getLog(SoaAdapterForWindowsCOM.class);
    private Properties properties;

    public SoaAdapterForWindowsCOM(Properties properties) {
        this.properties = properties;
    }

    private String getServiceIdKey() {
        return "_jdlsSoaServiceId";
    }

    private String getServiceId(HashMap request) {
        return (String) request.get(getServiceIdKey());
    }

    @Override
    public BaseCommand executeCommand(BaseCommand baseCommand) throws CommandException, CreateException,
            RemoteException {
        // 适配器配置: serverIp / serverPort / loginPassword

        String serverIp = properties.getProperty("serverIp");
        // Parsing through Double accepts both '8080' and '8080.0'; intValue truncates, so '8080.9'
        // becomes 8080.
        int serverPort = new Double(properties.getProperty("serverPort")).intValue();
        String loginPassword = properties.getProperty("loginPassword");

        Clientcommand clientCommand = baseCommand.getClientCommand();
        // Success is set before any work and is never cleared on failure, so callers must check
        // the 'error' entry instead.
        clientCommand.setSuccess(true);
        HashMap request = clientCommand.getInputDataMap();
        String _jdlsSoaServiceId = getServiceId(request);// 获得ServiceId
        // A fresh map replaces any earlier output, so entries from a previous run of this command
        // are dropped.
        clientCommand.setOutPutDataMap(new HashMap());
        HashMap response = clientCommand.getOutPutDataMap();
        response.put("error", "0");
        Socket socket = SocketUtil.connectServer(serverIp, serverPort, 3);
        // connectServer reports failure with null; the method returns here without opening a
        // session.
        if (socket == null) {
            response.put("error", "连接目标服务器[" + serverIp + ":" + serverPort + "]失败!");
            return baseCommand;
        }
        ConnectSession conn = new ConnectSession(socket);
        try {
            // The server expects the Base64 MD5 digest of the password first and must answer 'ok'
            // before any service data is sent.
            conn.sendSimpleStringPdu(SecurityUtil.getStrBase64Digest_MD5(loginPassword));
            String error = conn.recvSimpleStringPdu();
            if ("ok".equals(error)) {
                conn.sendSimpleStringPdu(_jdlsSoaServiceId);
                String requestData = SoaServiceManager.getInstance().transRequestMapToXml(_jdlsSoaServiceId, request);
                conn.sendSimpleStringPdu(requestData);
                // new String(byte[]) decodes with the platform default charset, so both ends must
                // agree on it. A status of '1' means the payload is response XML; any other status
                // means the payload itself is the error text.
                String succ = new String(conn.recvSimplePdu());
                String responseData = new String(conn.recvSimplePdu());
                if (succ.equals("1"))
                    SoaServiceManager.getInstance().transResponseXmlToHashMap(responseData, response);
                else
                    response.put("error", responseData);
                // The acknowledgement is sent only after both replies have been read, in the
                // success and the error branch alike.
                conn.sendSimpleStringPdu("1");// 回传一个确认信号
            } else {
                response.put("error", "登陆目标服务器[ip:" + serverIp + ",port:" + serverPort + "]失败!错误为[" + error + "]!");
            }
        } catch (Exception ex) {
            log.error("系统错误，错误信息", ex);
            ex.printStackTrace();
            response.put("error", "执行Service[" + _jdlsSoaServiceId + "]异常!错误为[" + SysUtil.getStackTraceAsString(ex)
                    + "]!");
        } finally {
            // Released in finally so the socket is given back whether the exchange succeeds, the
            // login is refused or an exception is thrown.
            conn.release();
        }
        return baseCommand;
    }
}
