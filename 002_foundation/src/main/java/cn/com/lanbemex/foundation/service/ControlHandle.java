/*
 * Runs a line-based remote administration console over a socket session: startBusinessCtrlManager
 * reads one command per line from the client, replies on the same connection, and acts on
 * server-wide singletons such as ServiceManager, PoolManager, SoaServiceManager, UDDIManager,
 * SctpServer and AppEnv. Except for quit, a command is carried out only after the session has sent
 * a password matching getPassword. checkUserAccess and the finally block of
 * startBusinessCtrlManager share the static connected flag, which limits the console to one
 * session at a time across all instances. A failing command is caught per line, so the client gets
 * the stack trace and the help text and the loop keeps reading.
 */
package cn.com.lanbemex.foundation.service;

import cn.com.lanbemex.foundation.architectures.soa.SoaServiceInvoker;
import cn.com.lanbemex.foundation.architectures.soa.manager.SoaServiceManager;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.TokenFactory;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.UDDIManager;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.domain.ContainerDomain;
import cn.com.lanbemex.foundation.monitor.MonitorManager;
import cn.com.lanbemex.foundation.pool.PoolManager;
import cn.com.lanbemex.foundation.pool.connectionpool.ConnectionPool;
import cn.com.lanbemex.foundation.pool.objectpool.ObjectPool;
import cn.com.lanbemex.foundation.pool.threadpool.ThreadPool;
import cn.com.lanbemex.foundation.service.sctp.SctpServer;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.StringTokenizer;

public class ControlHandle extends AbstractSocketHandle {

	/**
	 * Built-in password, used only when the ControlPassword parameter is not configured; it is
	 * read through getPassword, never directly by the command loop.
	 */
	private static String password = "CHANGE_ME";

	/**
	 * Static, so it is shared by every ControlHandle: checkUserAccess sets it when a session is
	 * admitted, and startBusinessCtrlManager clears it when it returns.
	 */
	private static boolean connected = false;

	/**
	 * Serves one client until it sends quit or closes its stream, which makes readLine return
	 * null. Login state is kept in a local flag, so every new session must send the password
	 * again.
	 */
	public void startBusinessCtrlManager(ConnectSession conn)
			throws IOException {
		boolean authorized = false;
		ServiceManager sm = ServiceManager.getServiceManagerInstance();
		try {
			BufferedReader from_client = conn.getReader();
			// Autoflushing writer to the server's own standard output, used only for a local
			// notice that a console request arrived.
			PrintWriter to_console = new PrintWriter(System.out, true);

			to_console.println("后台管理服务响应请求！\r\n");

			String line;
			PrintWriter to_client = conn.getWriter();
			// The first prompt is flushed explicitly so the client sees it before the loop blocks
			// on readLine.
			to_client.println("Remote Console>");
			to_client.flush();
			while ((line = from_client.readLine()) != null) {
				int len = line.indexOf("Remote Console>");
				// When the prompt text is not in the line, indexOf returns -1, so substring(0)
				// keeps the whole line.
				line = line.substring(len + 1, line.length());
				try {

					StringTokenizer st = new StringTokenizer(line);
					// The count includes the command word, so each branch pre-decrements it to get
					// the number of arguments: "stop 8080" gives 2 tokens, --count leaves 1, which
					// passes the > 0 test.
					int count = st.countTokens();
					if (st.hasMoreElements()) {
						String first = st.nextToken().toLowerCase();
						if (first.equals("password")) {
							// A bare "password" with no argument makes nextToken throw
							// NoSuchElementException, which the inner catch turns into an error
							// reply and help text.
							String pwd = st.nextToken();
							// getPassword is consulted on every attempt, so a changed
							// ControlPassword parameter applies without reconnecting.
							if (pwd.equals(getPassword())) {
								to_client.println("登陆成功！欢迎使用...\r\n");
								authorized = true;
							} else {
								to_client.println("密码无效,请重试！\r\n");
							}
						} else if (first.equals("log")) {
							if (!authorized) {
								to_client.println("请登陆！\r\n");
							} else if (--count > 0) {
								String level = st.nextToken();
								// Publishes this session's writer and the requested level in
								// AppEnv under fixed keys, for code that looks those keys up to
								// write log output to this client.
								AppEnv.setObject(
										"RemoteConsoleAppenderWriter",
										to_client);
								AppEnv.setObject("RemoteConsoleAppenderWriterLevel",
										level);
								to_client.println("开始监听后台系统日志信息...");
							} else {
								to_client.println("请输入类型[debug,error]！\r\n");
							}
						} else if (first.equals("stop")) {
							if (!authorized) {
								to_client.println("请登陆！\r\n");
							} else if (--count > 0) {
								// A non-numeric port throws NumberFormatException, handled by the
								// inner catch like any other failed command.
								int port = Integer.parseInt(st.nextToken());
								// The boolean returned by stopServer chooses between the success
								// and the nothing-running reply.
								if (sm.stopServer(port)) {
									to_client.println("端口: " + port
											+ "上的服务已经卸载\r\n");
								} else {
									to_client.println("端口: " + port
											+ "上无任何服务运行，卸载操作失败！\r\n");
								}
							} else {
								to_client.println("请输入端口名！\r\n");
							}
						} else if(first.equals("stopsctp")){
							if (!authorized) {
								to_client.println("请登陆！\r\n");
							} else if (--count > 0) {
								int port = Integer.parseInt(st.nextToken());
								SctpServer sctpServer = SctpServer.getSctpServer(port);
								sctpServer.pleaseStop();
								to_client.println("SCTP端口: " + port
										+ "上的服务已经卸载\r\n");
							} else {
								to_client.println("请输入端口名！\r\n");
							}
						} else if (first.equals("status")) {
							if (!authorized) {
								to_client.println("请登陆！\r\n");
							} else {
								to_client.println("Service Port status...");
								to_client.println(sm.status() +"\r\n");
								to_client.println(PoolManager.getPoolManagerInstance().status());
								to_client.println("\r\n\r\n");
								// The SCTP server map is printed through its toString.
								to_client.println("SctpServer的当前运行状态为:\r\n"+SctpServer.getSctpServerMap());
								to_client.println("\r\n");
								
								to_client.println("\r\n\r\nsoa实例 status...\r\n");
								to_client.println(SoaServiceManager.getInstance().getAllCachedServiceInstance(""));
							}
						} else if (first.equals("debugpool")) {
							if (!authorized) {
								to_client.println("请登陆！\r\n");
							} else if (--count > 2) {
								String mark = st.nextToken();
								String val1 = st.nextToken();
								boolean debug = SysUtil.getBoolean(st.nextToken());
								// The first argument picks the pool kind; each lookup is
								// null-checked so an unknown pool name gets a reply instead of an
								// exception.
								if("thread".equals(mark)){
									ThreadPool pool = PoolManager.getPoolManagerInstance().getThreadPool(val1);
									if(pool == null){
										to_client.println("没有找到线程池["+val1+"]");
									}else{
										pool.setDebug(debug);
										to_client.println("线程池["+val1+"]debug状态已经设置为："+debug);
									}
								}else if("connection".equals(mark)){
									ConnectionPool pool = PoolManager.getPoolManagerInstance().getConnectionPool(val1);
									if(pool == null){
										to_client.println("没有找到连接池["+val1+"]");
									}else{
										pool.setDebug(debug);
										to_client.println("连接池["+val1+"]debug状态已经设置为："+debug);
									}
								}else if("object".equals(mark)){
									ObjectPool pool = PoolManager.getPoolManagerInstance().getObjectPool(val1);
									if(pool == null){
										to_client.println("没有找到对象池["+val1+"]");
									}else{
										pool.setDebug(debug);
										to_client.println("对象池["+val1+"]debug状态已经设置为："+debug);
									}
								}else{
									to_client.println("池类型参数非法!");
								}
							} else {
								to_client.println("请输入参数[thread/connection/object] [poolName] [false/true]！\r\n");
							}
						} else if (first.equals("setmaxpool")) {
							if (!authorized) {
								to_client.println("请登陆！\r\n");
							} else if (--count > 2) {
								String mark = st.nextToken();
								String val1 = st.nextToken();
								int max = Integer.parseInt(st.nextToken());
								if("thread".equals(mark)){
									ThreadPool pool = PoolManager.getPoolManagerInstance().getThreadPool(val1);
									if(pool == null){
										to_client.println("没有找到线程池["+val1+"]");
									}else{
										// Only the pool's parameter object is updated here; how
										// the pool reacts to a new maximum depends on ThreadPool
										// itself.
										pool.getPoolPara().setMax(max);
										to_client.println("线程池["+val1+"]最大值已经调整为："+max);
									}
								}else if("connection".equals(mark)){
									ConnectionPool pool = PoolManager.getPoolManagerInstance().getConnectionPool(val1);
									if(pool == null){
										to_client.println("没有找到连接池["+val1+"]");
									}else{
										pool.getPoolPara().setMax(max);
										to_client.println("连接池["+val1+"]最大值已经调整为："+max);
									}
								}else if("object".equals(mark)){
									ObjectPool pool = PoolManager.getPoolManagerInstance().getObjectPool(val1);
									if(pool == null){
										to_client.println("没有找到对象池["+val1+"]");
									}else{
										pool.getPoolPara().setMax(max);
										to_client.println("对象池["+val1+"]最大值已经调整为："+max);
									}
								}else{
									to_client.println("池类型参数非法!");
								}
							} else {
								to_client.println("请输入参数[thread/connection/object] [poolName] [num]！\r\n");
							}
						} else if (first.equals("debug")) {
							if (!authorized) {
								to_client.println("请登陆！\r\n");
							} else if (--count > 0) {
								boolean debug = SysUtil.getBoolean(st.nextToken());
								// Sets the application-wide debug flag in AppEnv, not a per-pool
								// or per-service one.
								AppEnv.setDebug(debug);
								to_client.println("当前系统的debug状态已经设置为"+debug);
							} else {
								to_client.println("请输入参数[true/false]！\r\n");
							}
						} else if (first.equals("debugsoa")) {
							if (!authorized) {
								to_client.println("请登陆！\r\n");
							} else if (--count > 0) {
								boolean debug = SysUtil.getBoolean(st.nextToken());
								SoaServiceManager.getInstance().setDebug(debug);
								if(debug){
									to_client.println("开始输出SOA请求日志信息...");
								}else{
									to_client.println("停止输出SOA请求日志信息...");
								}
							} else {
								to_client.println("请输入参数[true/false]！\r\n");
							}
						} else if (first.equals("resetconnectionpool")) {
							if (!authorized) {
								to_client.println("请登陆！\r\n");
							} else if (--count > 0) {
								String poolName = st.nextToken();
								PoolManager.getPoolManagerInstance().resetConnectionPool(poolName);
								to_client.println("ConnectionPool["+poolName+"]已经被Reset！");
							} else {
								to_client.println("请输入ConnectionPool名称！\r\n");
							}
						} else if (first.equals("monitorservice")) {
							if (!authorized) {
								to_client.println("请登陆！\r\n");
							} else if (--count > 0) {
								boolean debug = SysUtil.getBoolean(st.nextToken());
								sm.setEnableMonitor(debug);
								if(debug){
									to_client.println("开始记录SOCKET请求日志信息...");
								}else{
									to_client.println("停止记录SOCKET请求日志信息!");
								}
							} else {
								to_client.println("请输入参数[true/false]！\r\n");
							}
						} else if (first.equals("monitorsoa")) {
							if (!authorized) {
								to_client.println("请登陆！\r\n");
							} else if (--count > 1) {
								String mark = st.nextToken();
								String val = st.nextToken();
								if("cachesize".equals(mark)){
									SoaServiceManager.getInstance().setCacheSize(Integer.parseInt(val));
									to_client.println("SOA请求监控cacheSize已经设置为："+val);
								}else{
									boolean debug = SysUtil.getBoolean(val);
									SoaServiceManager.getInstance().setSaveMonitorDataToDatabase(debug);
									if(debug){
										to_client.println("开始记录SOA请求日志信息到数据库["+SoaServiceManager.getInstance().getMonitorDatabaseName()+"]...");
									}else{
										to_client.println("停止记录SOA请求日志信息到数据库["+SoaServiceManager.getInstance().getMonitorDatabaseName()+"]!");
									}
								}
								
							} else {
								to_client.println("请输入参数[cachesize/savedb] [10/true]！\r\n");
							}
						} else if (first.equals("monitorcommand")) {
							if (!authorized) {
								to_client.println("请登陆！\r\n");
							} else if (--count > 0) {
								boolean debug = SysUtil.getBoolean(st.nextToken());
								MonitorManager.setMonitorCommandArchitecture(debug);
								if(debug){
									to_client.println("开始记录COMMAND请求日志信息到数据库["+MonitorManager.getInstance().getDatabaseName()+"]...");
								}else{
									to_client.println("停止记录COMMAND请求日志信息到数据库["+MonitorManager.getInstance().getDatabaseName()+"]!");
								}
							} else {
								to_client.println("请输入参数[true/false]！\r\n");
							}
						} else if (first.equals("doservice")) {
							if (!authorized) {
								to_client.println("请登陆！\r\n");
							} else if (--count > 0) {
							    String serviceId = st.nextToken();
							    // The service is called with an empty parameter map and the
							    // returned map is printed through its toString.
							    HashMap map = SoaServiceInvoker.getInstance().doService(serviceId, new HashMap());
								to_client.println(map);
							} else {
								to_client.println("请输入serviceId！\r\n");
							}
						}else if (first.equals("setglobalparam")) {
							if (!authorized) {
								to_client.println("请登陆！\r\n");
							} else if (--count > 1) {
							    String name = st.nextToken();
							    String value = st.nextToken();
							    // Values are stored as strings; a name equal to one of the keys
							    // set by the log command replaces that entry.
							    AppEnv.setObject(name, value);
								to_client.println("设置全局参数["+name+"]的值等于["+value+"]成功！");
							} else {
								to_client.println("请输入全局参数的名称和值！\r\n");
							}
						}else if (first.equals("getenv")) {
							if (!authorized) {
								to_client.println("请登陆！\r\n");
							} else {
								to_client.println(AppEnv.getEnv());
							} 
						
						}else if (first.equals("help")) {
							if (!authorized) {
								to_client.println("请登陆！\r\n");
							} else {
								printHelp(to_client);
							}
						} else if (first.equals("quit")) {
							// Leaves the loop without a final prompt; the finally block then
							// clears the connected flag.
							break;
						} else if (first.equals("restart")) {
							if (!authorized) {
								to_client.println("请登陆！\r\n");
							} else {
								try {
									// The restart script is started in the process working
									// directory through cmd, so this command relies on a Windows
									// host.
									String f = System.getProperty("user.dir");
									Runtime.getRuntime().exec("cmd /c start /D \""+f+"\" restart.cmd");
	        		       	           	// Reached only if exec did not throw; the process then
	        		       	           	// ends with status -1.
	        		       	           	System.exit(-1);
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}else if (first.equals("monitorsoatoken")) {
							if (!authorized) {
								to_client.println("请登陆！\r\n");
							} else {
								to_client.println(TokenFactory.getInstance().getTokenMap()+"\r\n");
							}
						}else if (first.equals("setsoatoken")) {
							if (!authorized) {
								to_client.println("请登陆！\r\n");
							} else if (--count > 1) {								
								String container = st.nextToken();
							    String num = st.nextToken();
							    // The container is looked up before anything is parsed or changed,
							    // so an unknown name gets its own reply.
							    ContainerDomain cd = UDDIManager.getInstance().getContainerDomain(container);
							    if (cd == null) {
							    	to_client.println("SOA容器["+container+"]不存在!\r\n");
							    } else {
							    	// The token count is parsed only after the container is found,
							    	// so a bad number fails only for an existing container.
							    	cd.setTokenNum(Integer.parseInt(num));
							    	
							    	to_client.println("SOA容器["+container+"]令牌总数已经设置为["+num+"]个!\r\n");
							    }
							} else {
								to_client.println("请输入参数[containerName] [num]！\r\n");
							}
						}else if (first.equals("stopsoacontainer")) {
							if (!authorized) {
								to_client.println("请登陆！\r\n");
							} else if (--count > 0) {							
								String container = st.nextToken();
							    ContainerDomain cd = UDDIManager.getInstance().getContainerDomain(container);
							    if (cd == null) {
							    	to_client.println("SOA容器["+container+"]不存在!\r\n");
							    } else {
							    	UDDIManager.getInstance().stopContainer(container);
							    	
							    	to_client.println("SOA容器["+container+"]已经停止响应请求!\r\n");
							    }
							} else {
								to_client.println("请输入参数[containerName]！\r\n");
							}
						}else if (first.equals("killsoainstance")) {
							if (!authorized) {
								to_client.println("请登陆！\r\n");
							} else if (--count > 0) {							
								String killUniqueHandleID = st.nextToken();
								 // The confirmation is sent whenever killServiceInstance returns
								 // normally.
								 SoaServiceManager.getInstance().killServiceInstance(killUniqueHandleID);
						    	
							    to_client.println("服务实例["+killUniqueHandleID+"]已经杀死!\r\n");
							} else {
								to_client.println("请输入参数[uniqueHandleID]！\r\n");
							}
						}else if (first.equals("resumesoacontainer")) {
							if (!authorized) {
								to_client.println("请登陆！\r\n");
							} else if (--count > 0) {							
								String container = st.nextToken();
							    ContainerDomain cd = UDDIManager.getInstance().getContainerDomain(container);
							    if (cd == null) {
							    	to_client.println("SOA容器["+container+"]不存在!\r\n");
							    } else {
							    	UDDIManager.getInstance().resumeContainer(container);
							    	
							    	to_client.println("SOA容器["+container+"]已经恢复响应请求!\r\n");
							    }
							} else {
								to_client.println("请输入参数[containerName]！\r\n");
							}
						}else if(first.equals("setsctpservermaxconncount")){
							if (!authorized) {
								to_client.println("请登陆！\r\n");
							} else if (--count > 1) {
								String port = st.nextToken();
								String num = st.nextToken();
								// The port is parsed before the lookup; a missing server gets a
								// reply and nothing is changed.
								SctpServer sctp = SctpServer.getSctpServer(Integer.parseInt(port));
								if(sctp == null){
								   to_client.println("SCTPServer["+port+"]不存在!");								    							   
								}else{
								   // On success no reply is printed; the client sees only the next
								   // prompt.
								   sctp.setMaxConnCount(Integer.parseInt(num));
								}
							}else{
								to_client.println("请输入参数[port] [maxConnCount]！\r\n");
							}							
						}else {
							// Any first word not matched above, including mixed-case input, since
							// it was lowercased earlier, ends up here.
							to_client.println("命令不能识别！\r\n");
						}
					} else {
						// blank lines get no new prompt
						continue;
					}
				} catch (Exception e) {
					// The stack trace goes both to the server console and to the client, followed
					// by the help text, whether or not the session is logged in.
					e.printStackTrace();
					to_client.println("系统后台出错:");
					e.printStackTrace(to_client);
					printHelp(to_client);
				}
				// A new prompt follows every non-blank line, including those that failed.
				to_client.println("Remote Console>\r\n");
				to_client.flush();
			}
			to_client.flush();
		} catch (Exception e) {
			// Reached when reading or writing the connection itself fails; the session ends and
			// the finally block still runs.
			System.out.println("Exception at ControlService: " + e.getMessage());
			e.printStackTrace();
		}finally{
			// Clearing the static flag lets the next client pass checkUserAccess.
			this.connected = false;
			authorized = false;
		}
	}

	/**
	 * Prints the command summary; it is shown by the help command to logged-in sessions and after
	 * any failed command to all sessions.
	 */
	private void printHelp(PrintWriter out) {
		out.println("\r\nCOMMANDS:\r\n" + "\tpassword <password>\r\n" + "\tstop <port>\r\n" + "\tstopsctp <port>\r\n" 
		        + "\tstatus\r\n" + "\tdebug <true/false>\r\n" + "\tdebugsoa <true/false>\r\n" 
		        + "\tdebugpool <thread/connection/object> <poolName> <false/true>\r\n" 
				+ "\tsetmaxpool <thread/connection/object> <poolName> <num>\r\n" + "\tresetconnectionpool <poolName>\r\n" 
				+ "\tmonitorservice <true/false>\r\n" + "\tmonitorsoa <cachesize/savedb> <10../true|false>\r\n" 
				+ "\tmonitorcommand <true/false>\r\n"+"\tmonitorsoatoken \r\n"
				+ "\tkillsoainstance <uniqueHandleID>\r\n" + "\tsetsoatoken <containerName> <num>\r\n" + "\tstopsoacontainer <containerName> \r\n"
				 + "\tresumesoacontainer <containerName> \r\n" + "\tsetsctpservermaxconncount <port> <maxConnCount>\r\n"
				 + "\tgetenv\r\n" + "\tdoservice <serviceId>\r\n" + "\tsetglobalparam <name> <value>\r\n" 
				 + "\thelp\r\n" + "\tlog <debug/error>\r\n" + "\trestart\r\n" + "\tquit\r\n");
	}
 
	/**
	 * Does nothing; no per-handle state needs clearing between sessions.
	 */
	public void reset() {

	}

	/**
	 * Admits a client only when no console session is open: a second client gets a refusal
	 * message, its session is released, and false is returned. Otherwise it marks the console busy
	 * and returns true.
	 */
	public boolean checkUserAccess(ConnectSession conn) throws IOException {
		if (this.connected) {
			conn.getWriter().println("已经有用户连接，本服务仅允许一个连接！\r\n");
			conn.release();
			return false;
		} else {
			connected = true;
			return true;
		}
	}

	/**
	 * 后台管理密码:AppConfig.xml的ControlPassword参数,未配置时(如RunServer单独运行)为内置密码
	 */
	static String getPassword() {
		// A configured ControlPassword parameter takes precedence; null means it is absent, and
		// the built-in value is used.
		String configured = AppEnv.getParameter("ControlPassword");
		return configured == null ? password : configured;
	}

}
