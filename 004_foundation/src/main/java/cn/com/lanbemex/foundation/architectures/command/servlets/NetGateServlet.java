/*
 * Receives a serialized object over HTTP, converts it to a BaseVO and runs a command built from
 * it, answering with a one-line status of "accept_statue=0" or "accept_statue=-1". doPost reads
 * the body and passes the bytes to handleData. handleData puts the object under the key "vo" in a
 * parameter map and asks CommandFactory for the "NetGateAction" command, which CommandExecutor
 * then runs. init must load the command configuration through ConfigReader before any request
 * reaches CommandFactory. doGet goes through the same path as doPost.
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
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

import javax.servlet.GenericServlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 负责接收网闸端的数据,并将数据提交给后台处理
 */
public class NetGateServlet extends HttpServlet {
	private static final String CONTENT_TYPE = "text/html; charset=GBK";

	protected static Log log = LogFactory.getLog(NetGateServlet.class);
	
	/**
	 * Appended to the configFilePath directory in init to form the path handed to ConfigReader.
	 */
	private static String configFileName = "CommandConfig.xml";

	private void logTransactionEnd(){
		LogMgr.debug(this.getClass(),"本次交易结束!");
		LogMgr.debug(this.getClass(),"****************************************************");
	}	
	
	/**
	 * Builds an ECommand by reflection with a fixed name, receiver class, method "handle" and
	 * target "remoteETAX", and attaches params through a Clientcommand. On any failure it prints
	 * the error and returns null, and actionName is used only in that message.
	 */
	private BaseCommand createCommand(String actionName, HashMap params) {
		Clientcommand clientcomm = new Clientcommand();
		clientcomm.setInputDataMap(params);
		BaseCommand command = null;
		String _commandName = null;
		String _receiverName = null;
		String _method = null;
		String _target = null;
		String _commandType = null;
		try {
			_commandName = "ETAXCommand";
			_receiverName = "cn.com.lanbemex.foundation.architectures.command.receivers.NetGateReceiver";
			_method = "handle";
			_target = "remoteETAX";
			_commandType = "cn.com.lanbemex.foundation.architectures.command.commands.ECommand";
			
			command = (ECommand) Class.forName(_commandType).newInstance();
			command.setName(_commandName);
			command.setReceiver(_receiverName);
			command.setMethod(_method);
			command.setClientCommand(clientcomm);
			command.setTarget(_target);
			return command;
		} catch (Exception e) {
			System.out.println("COMMAND[actionName:" + actionName +","
							 + "commandName:" + _commandName + "," +
							   "commandType:" + _commandType +  "]创建失败!"
							 + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}
   

	/**
	 * 提交数据到后台服务器端进行处理
	 * @param data 接收到的数据
	 * @return 是否处理成功
	 */
	private boolean handleData(byte[] data) {
		LogMgr.debug(this.getClass(),"读取数据成功!正在将网闸传来的数据字节转换到对象BaseVO...");
		BaseVO vo = null;
		try {
			vo = (BaseVO) SysUtil.remoteByteToObject(data);
		} catch (Exception e) {
			LogMgr.error(this.getClass(),"NetGateServlet在将网闸传来的字节转换到对象时失败["+e.getMessage()+"]!");
			e.printStackTrace();
			return true;
		}
		LogMgr.debug(this.getClass(),"字节转换到对象BaseEtaxVO成功!正在准备提交后台EjbServer进行处理,执行NetGateAction...");

		// The key "vo" is the name under which the command's receiver finds the converted object.
		HashMap commandParams = new HashMap();
		commandParams.put("vo", vo);

		String actionName = "NetGateAction";
		BaseCommand command = null;
		try {
			LogMgr.debug(this.getClass(),"正在创建COMMAND对象...");
			// CommandFactory resolves the action name against the configuration that init loaded.
			// Any exception from creating or executing the command makes this method return false,
			// which doPost answers with -1.
			command = CommandFactory.getInstance().getCommand(actionName, commandParams);

			LogMgr.debug(this.getClass(),"创建成功,正在将COMMAND提交后台RECEIVER执行...");
			CommandExecutor.getInstance().executeCom(command);
			LogMgr.debug(this.getClass(),"COMMAND执行结束,成功收到后台RECEIVER执行结果!");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			LogMgr.error(this.getClass(),"执行Action["+actionName+"]出错！"+e.getMessage());
			return false;
		} 
	}	
	
	public void destroy() {
		LogMgr.debug(this.getClass(),"NetGateServlet服务退出!");
	}

	/*
	 * @see HttpServlet#doGet(HttpServletRequest, HttpServletResponse)
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	/*
	 * @see HttpServlet#doPost(HttpServletRequest, HttpServletResponse)
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		response.setContentType(CONTENT_TYPE);
		
		LogMgr.debug(this.getClass(),"****************************************************");
		LogMgr.debug(this.getClass(),"====NetGateServlet成功收到来自网闸["+request.getRemoteAddr()+"]的POST请求...");
		LogMgr.debug(this.getClass(),"正在读取数据...");
		
		OutputStream os = response.getOutputStream();

		// getContentLength gives -1 when the length is unknown, so bodies without a declared
		// length are rejected with -1 before reading. An empty body is acknowledged with 0 without
		// calling handleData.
		int length = request.getContentLength();
		if (length > -1) {
			if (length == 0){
				os.write("accept_statue=0\r\n".getBytes());
				this.logTransactionEnd();
				return;
			}
		} else {
			LogMgr.error(this.getClass(),"NetGateServlet收到网闸传来的非法长度信息，进行拒绝接收！");
			os.write("accept_statue=-1\r\n".getBytes());
			this.logTransactionEnd();
			return;
		}
		
		byte[] data = null;
		try{
			// Reads exactly the declared number of bytes. For example, a Content-Length of 512
			// requests 512 bytes from the input stream.
			data = SysUtil.readFromStream(request.getInputStream(),length);
		}catch(Exception e){
			LogMgr.error(this.getClass(),"NetGateServlet读取网闸传来的数据时失败["+e.getMessage()+"]!");
			e.printStackTrace();
			os.write("accept_statue=-1\r\n".getBytes());
			this.logTransactionEnd();
			return;
		}
		
		// Each branch writes one status line and then logs the end of the transaction, so the
		// sender gets exactly one reply line per request.
		if(this.handleData(data)){
			os.write("accept_statue=0\r\n".getBytes());
			this.logTransactionEnd();
		}else{
			LogMgr.error(this.getClass(),"处理失败，正在回滚网闸！");
			os.write("accept_statue=-1\r\n".getBytes());
			this.logTransactionEnd();
		}
		
	}

	/*
	 * @see Servlet#init()
	 */
	public void init() throws ServletException {
		// If the parameter names an existing directory, for example "conf", the path becomes the
		// absolute path of "conf" followed by "/CommandConfig.xml". If the parameter names
		// something that does not exist, the raw value is passed on unchanged. If the parameter is
		// empty or absent, ConfigReader is not initialized here.
		String temp = this.getServletConfig().getInitParameter("configFilePath");
		if(!StringUtil.isNullString(temp)){
			File fp = new File(temp);
			if(fp.exists()){
				temp = fp.getAbsolutePath() + "/" + configFileName;
			}else{
				System.out.println("CommandConfigFilePath["+temp+"]不存在!");
			}
			ConfigReader.initConfig(temp);
		}
		System.out.println("网闸数据监听服务启动,开始监听...");
	}
	
}
