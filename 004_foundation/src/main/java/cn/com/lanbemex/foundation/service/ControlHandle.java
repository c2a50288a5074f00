/*
 * Runs a line-based remote admin console over a ConnectSession: checkUserAccess admits a session
 * only while the static connected flag is clear, and startBusinessCtrlManager then reads commands
 * until quit or end of stream. Each line has any echoed prompt stripped and is dispatched on its
 * first token, lower-cased. The password command sets a per-session authorized flag, and every
 * other command except quit checks it first. The commands act on the ServiceManager singleton, the
 * PoolManager thread pool and shared AppEnv objects. The finally block clears connected so that
 * the next client can be admitted.
 */
package cn.com.lanbemex.foundation.service;

import cn.com.lanbemex.foundation.pool.PoolManager;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

public class ControlHandle extends AbstractSocketHandle {
    /**
     * Returned by getPassword only when AppEnv has no ControlPassword parameter.
     */
    private static String password = "CHANGE_ME";
    /**
     * Static, so one flag is shared by every ControlHandle; it is set in checkUserAccess and
     * cleared when a console session ends.
     */
    private static boolean connected = false;
    public ControlHandle() {
    }

    public void reset() {

    }

    public void startBusinessCtrlManager(ConnectSession conn) throws IOException {
        final ServiceManager sm = ServiceManager.getServiceManagerInstance();
        boolean authorized = false;
        try {
            BufferedReader from_client = conn.getReader();
            PrintWriter to_console = new PrintWriter(System.out, true);
            to_console.println("后台管理服务响应请求！"+"\r\n");
            PrintWriter to_client = conn.getWriter();
            to_client.println("Remote Console>");
            to_client.flush();
            for(;;) {
            	String line = from_client.readLine();
            	if(line != null){
                    // For example, "Remote Console>status" gives len 0, and the substring starts
                    // at 15, leaving "status"; with no prompt, len is -1 and the whole line is
                    // kept.
                    int len=line.indexOf("Remote Console>");
                    // strip an echoed prompt in front of the command
                   line=  line.substring(len < 0 ? 0 : len+"Remote Console>".length(),line.length());
            		try{
						StringTokenizer st = new StringTokenizer(line);
						// Counts all tokens including the command word; each "--count > 0" test
						// below then means at least one argument follows, e.g. "stop 8080" gives
						// 2, then 1.
						int count = st.countTokens();
						if (!st.hasMoreElements()) {
							// Blank lines skip straight to the next read, so no new prompt is sent
							// for them.
							continue;
						}else{
	   						String first = st.nextToken().toLowerCase();
							if (first.equals("password")) {
								// A bare "password" makes nextToken throw; the outer catch reports
								// the error and prints the help text.
								String pwd = st.nextToken();
								if (pwd.equals(getPassword())) {
									to_client.println("登陆成功！欢迎使用..."+"\r\n");
									authorized = true;
								} else {
									to_client.println("密码无效,请重试！"+"\r\n");
								}	
							} else if (first.equals("log")) {
								if (!authorized) {
									to_client.println("请登陆！"+"\r\n");
								} else {
									if (--count > 0) {
										String level = st.nextToken();
										// Publishes this client's writer and the requested level
										// in AppEnv under these keys, for code that reads them.
										AppEnv.setObject("RemoteConsoleAppenderWriter",to_client);
										AppEnv.setObject("RemoteConsoleAppenderWriterLevel",level);
										to_client.println("开始监听后台系统日志信息...");
										while(true){
											Thread.currentThread().sleep(1);
										}
									} else {
										to_client.println("请输入类型[debug,error]！"+"\r\n");
									}
								}
							} else if (first.equals("stop")) {
								if (!authorized) {
									to_client.println("请登陆！"+"\r\n");
								} else {
									if (--count > 0) {
										// A non-numeric port throws NumberFormatException, which
										// is handled by the catch below.
										int port = Integer.parseInt(st.nextToken());
										if (sm.stopServer(port)) {
											to_client.println("端口: " + port+ "上的服务已经卸载"+"\r\n");
										} else {
											to_client.println("端口: " + port + "上无任何服务运行，卸载操作失败！"+"\r\n");
										}	
									} else {
										to_client.println("请输入端口名！"+"\r\n");
									}
								}
							} else if (first.equals("status")) {
								if (!authorized) {
									to_client.println("请登陆！"+"\r\n");
								} else {
									to_client.println(sm.status()+"\r\n");
								}	
							} else if (first.equals("monitor")) {
								if (!authorized) {
									to_client.println("请登陆！"+"\r\n");
								} else {
									if (--count > 0) {
										boolean debug = SysUtil.getBoolean(st.nextToken());
										sm.setEnableMonitor(debug);
										if (debug) {
								  					to_client.println("开始记录请求日志信息...");
											} else {
								  					to_client.println("停止记录请求日志信息!");
										}	
									} else {
										to_client.println("请输入参数[true/false]！"+"\r\n");
									}
								}
							} else if (first.equals("debugpool")) {
								if (!authorized) {
									to_client.println("请登陆！"+"\r\n");
								} else {
									if (--count > 0) {
										boolean debug = SysUtil.getBoolean(st.nextToken());
										PoolManager.getPoolManagerInstance().getThreadPool().setDebug(debug);
							  	    } else {
									to_client.println("请输入参数[true/false]！"+"\r\n");
									}
								}	
							} else if (first.equals("help")) {
								if (!authorized) {
									to_client.println("请登陆！"+"\r\n");
								} else {
									printHelp(to_client);
								}	
							} else if (first.equals("quit")) {
									break;
							} else if (first.equals("restart")) {
								if (!authorized) {
									to_client.println("请登陆！"+"\r\n");
								} else {
									try {
										//get current run directory path
										String f = System.getProperty("user.dir");
										//run restart.cmd
										Runtime.getRuntime().exec("cmd /c start /D \""+f+"\" restart.cmd");
										// Runs restart.cmd from the working directory through cmd,
										// then ends this JVM with status -1.
										System.exit(-1);
									} catch(Exception ex) {
										ex.printStackTrace();
							      	}
								}
							} else {
								to_client.println("命令不能识别！"+"\r\n");
							}
						}
            		}catch(Exception e){
    					// Any failure in a single command is reported to the client, and the loop
    					// keeps running.
    					to_client.println("系统后台出错"+e.getMessage()+"\r\n");
    					printHelp(to_client);						
            		}
    				// Sent after every handled line, including errors, so the client always gets a
    				// fresh prompt.
    				to_client.println("Remote Console>"+"\r\n");
    				to_client.flush();            		
            	} else {
            		// A null read means the client closed the stream, which ends the session the
            		// same way as quit.
            		break;
            	}
            }
            to_client.flush();
        } catch (Exception e) {
            System.out.println("Exception at ControlService: " + e.getMessage());
            e.printStackTrace();
        } finally {
    		// Clearing the shared flag lets checkUserAccess admit the next client, whether the
    		// session ended normally or by exception.
    		connected = false;
    		authorized = false;
        }
    }
    private void printHelp(PrintWriter out) {
        out.println("COMMANDS:" + "\r\n" + "\tpassword <password>" + "\r\n"
                + "\tstop <port>" + "\r\n" + "\tstatus" + "\r\n"
                + "\tmonitor" + "\r\n" +"\tdebugpool"+"\r\n" + "\thelp" + "\r\n"+"\tlog <debug/error>"+"\r\n"
                + "\trestart" + "\r\n"
                + "\tquit" + "\r\n");
    }    
    /**
     * Refuses a second client by sending a message and releasing its session; otherwise it marks
     * the console as taken and returns true.
     */
    public boolean checkUserAccess(final ConnectSession conn) throws IOException {
        if (connected == true) {
	    	conn.getWriter().println("已经有用户连接，本服务仅允许一个连接！"+"\r\n");
	    	conn.release();
	    	return false;
       }else {
       	connected = true;
       	return true;
       }
    }

    /**
     * 后台管理密码:AppConfig.xml的ControlPassword参数,未配置时(如RunServer单独运行)为内置密码
     */
    static String getPassword() {
        // The ControlPassword parameter takes precedence, and the static password is used only
        // when it is null.
        String configured = AppEnv.getParameter("ControlPassword");
        return configured == null ? password : configured;
    }
}
