/*
 * Runs a named service on a remote server over a socket and copies the answer into the command's
 * output map. executeCommand reads serverIp, serverPort and loginPassword from the Properties
 * handed to the constructor, and takes the service id from the input map under _jdlsSoaServiceId.
 * It logs in with a password digest, sends the id and the request map as XML, then reads a state
 * and a result XML and acknowledges them. Failures of the connection or the exchange are not
 * thrown; they are reported through the "error" entry of the output map, where "0" means success,
 * and the command itself is returned.
 */
package cn.com.lanbemex.foundation.architectures.command.targets;

import cn.com.lanbemex.foundation.architectures.command.commands.BaseClientCommand;
import cn.com.lanbemex.foundation.architectures.command.commands.BaseCommand;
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
 * 该类表示使用SOA框架的服务作为调用目标。
 *
 */

public class SoaAdapterForWindowsCOM implements IBaseTarget {
    private static Log LOG = LogFactory.getLog( SoaAdapterForWindowsCOM.class );
	private Properties properties = null;

	/**
	 * 构造函数。
	 */
	public SoaAdapterForWindowsCOM(Properties p){
		properties = p;
	}

	private String getServiceIdKey(){
	    return "_jdlsSoaServiceId";
	}

	private String getServiceId(HashMap requestMap){
	    return (String)requestMap.get(getServiceIdKey());
	}

	/**
	 * 执行操作的具体方法，具体的目标通过实现该方法来执业不同的操作。
	 *
	 * @param command 具体的BaseCommand对象，封装完整的业务操作请求信息。
	 * @return BaseCommand  服务执行处理完毕后的命令对象
	 * @exception CommandException 操作过程当中抛出的异常。
	 * */
	public BaseCommand executeCommand(BaseCommand command) throws CommandException,CreateException,RemoteException{
	    String ip = properties.getProperty("serverIp");
	    // Parsing through Double accepts both "8080" and "8080.0" and drops any fraction; a
	    // missing serverPort throws here, before any connection is tried.
	    int port = new Double(properties.getProperty("serverPort")).intValue();
	    String loginPassword = properties.getProperty("loginPassword");

        BaseClientCommand clientCommand = command.getClientCommand();
        // success is set before anything runs, so callers have to check the "error" entry to tell
        // whether the call worked.
        clientCommand.setSuccess(true);

        HashMap requestMap = clientCommand.getInputDataMap();
        String serviceId = getServiceId(requestMap);
        // A new output map replaces any earlier one, so results from a previous run of the same
        // command do not carry over into this one.
        clientCommand.setOutPutDataMap(new HashMap());
        HashMap resultMap = clientCommand.getOutPutDataMap();
        resultMap.put("error","0");

        Socket socket=SocketUtil.connectServer(ip, port,3);
        if (socket==null){
            resultMap.put("error","连接目标服务器["+ip+":"+port+"]失败!");
            return command;
        };
		ConnectSession session=new ConnectSession(socket);
		try{
		    //向目标服务器发送登录口令
		    session.sendSimpleStringPdu(SecurityUtil.getStrBase64Digest_MD5(loginPassword));
		    //读取登录结果
		    String response=session.recvSimpleStringPdu();

			// Any reply but "ok", including null, counts as a failed login, and the reply is
			// echoed in the error text.
			if ("ok".equals(response)){
	            //发送要执行的服务标识
	            session.sendSimpleStringPdu(serviceId);
                //把map转换为xml并发送请求
			    session.sendSimpleStringPdu(SoaServiceManager.getInstance().transRequestMapToXml(serviceId,requestMap));

			    //读取反回状态标识
			    String state = new String(session.recvSimplePdu());
			    //读取返回数据
			    String resultXml = new String(session.recvSimplePdu());

                // State "1" means the service succeeded; any other state puts the returned XML
                // itself into "error".
                if (state.equals("1")){
                    //服务调用成功, 把返回的xml转换为map
                    SoaServiceManager.getInstance().transResponseXmlToHashMap(resultXml,resultMap);
                }
                else{
                    resultMap.put("error", resultXml);
                }

                // The acknowledgement is sent after both outcomes, so the server gets it whether
                // or not the service succeeded.
                session.sendSimpleStringPdu("1"); //确认返回结构信息已收到
			}
			else{
				resultMap.put("error","登陆目标服务器[ip:"+ip+",port:"+port+"]失败!错误为["+response+"]!");
			}
		}
		catch(Exception e){
		    LOG.error(e);
		    e.printStackTrace();
            // The full stack trace goes into "error", so the caller sees the cause without the
            // server log.
            resultMap.put("error","执行Service["+serviceId+"]异常!错误为["+SysUtil.getStackTraceAsString(e)+"]!");
		}
		finally{
			// release runs on every path once the session exists, including failed logins and
			// exceptions; the earlier return for a null socket creates no session.
			session.release();
		}
	    return command;
	}
}
