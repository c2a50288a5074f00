/*
 * Bootstraps the application from servlet init parameters and serves a password-guarded admin
 * console over HTTP. init resolves the main and local configuration paths against the working
 * directory and the web root, then hands them to AppMgr.initialization; destroy calls
 * AppMgr.finalization. GET requests go through the same path as POST: the request is flattened
 * into a map, the password is checked, and the action parameter picks one command that builds a
 * text reply. Every branch that does not write its own response falls through to a single write at
 * the end. One static TestSoaServlet instance is shared by all requests.
 */
package cn.com.lanbemex.foundation.startup;

import cn.com.lanbemex.foundation.architectures.soa.SoaServiceInvoker;
import cn.com.lanbemex.foundation.architectures.soa.manager.SoaServiceManager;
import cn.com.lanbemex.foundation.architectures.soa.test.TestSoaServlet;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.UDDIManager;
import cn.com.lanbemex.foundation.dao.DAOManager;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.pool.PoolManager;
import cn.com.lanbemex.foundation.pool.connectionpool.ConnectionPool;
import cn.com.lanbemex.foundation.pool.objectpool.ObjectPool;
import cn.com.lanbemex.foundation.pool.threadpool.ThreadPool;
import cn.com.lanbemex.foundation.service.SafeConnectQueue;
import cn.com.lanbemex.foundation.service.ServiceManager;
import cn.com.lanbemex.foundation.service.sctp.SctpConnectionPool;
import cn.com.lanbemex.foundation.service.sctp.SctpServer;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 描述：提供一些帮助信息。
 *
 */
public class AppServlet extends HttpServlet
{
	/**
	 * 序列化标识. <code>serialVersionUID</code>
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 文件类型. <code>CONTENT_TYPE</code>
	 */
	private static final String CONTENT_TYPE = "text/html; charset=GBK";

	/**
	 * TestSoaServlet的实例化. <code>testSoaServlet</code>
	 */
	private static TestSoaServlet testSoaServlet = new TestSoaServlet();

	/**
	 * 描述:根据配置文件路径初始化应用<br>
	 * {@inheritDoc}
	 * @throws ServletException ServletException
	 */
	public void init() throws ServletException
	{
		System.out.println("AppServlet init...");
		// The running flag is set before any path checks, so it stays set even when init returns
		// early without initializing AppMgr.
		AppEnv.setRunning(true);
		String configFilePath = getServletConfig().getInitParameter("configFilePath");
		// Without a configFilePath init parameter, init stops here: neither the web root nor
		// AppMgr is set up.
		if (StringUtil.isNullString(configFilePath))
		{
			return;
		}

		//判断是否是war包方式部署
		String rootPath = this.getServletContext().getRealPath("/");
		// getRealPath returns null when the container cannot map the context to a directory, as
		// with an unexpanded WAR; the resource URL path is used as the root instead.
		if (StringUtil.isNullString(rootPath))
		{
			try
			{
				rootPath = this.getServletContext().getResource("/").getPath();
				System.out.println("当前应用采用WAR包方式部署,系统获取到应用根目录为：" + rootPath);
			}
			catch (MalformedURLException ex1)
			{
				ex1.printStackTrace();
				// A malformed root URL also ends init before AppMgr is initialized.
				return;
			}
		}
		else
		{
			//目录方式部署
			System.out.println("当前应用采用目录方式部署,系统获取到应用根目录为：" + rootPath);
		}
		// The path is first tried as given; only if no such file exists is it joined directly to
		// the root, e.g. "WEB-INF/AppConfig.xml" with root "/opt/app/" gives
		// "/opt/app/WEB-INF/AppConfig.xml".
		if (!(new java.io.File(configFilePath)).exists())
		{
			//在判断指定的路径是否存在，此处，利用相对路径，使用相对于应用目录的相对位置
			configFilePath = rootPath + configFilePath;
		}
		String localConfigFilePath = getServletConfig().getInitParameter("localConfigFilePath");
		// A null or empty local path is passed on unchanged. Otherwise three candidates are tried
		// in order: as given, then prefixed by user.dir, then prefixed by the web root. The last
		// one is used without an existence check.
		if (!StringUtil.isNullString(localConfigFilePath) && !(new java.io.File(localConfigFilePath)).exists())
		{
			localConfigFilePath = System.getProperty("user.dir") + localConfigFilePath;
			if (!(new java.io.File(localConfigFilePath)).exists())
			{		
				// The init parameter is read again because the variable already holds the
				// user.dir-prefixed value.
				localConfigFilePath = rootPath + getServletConfig().getInitParameter("localConfigFilePath");
				System.out.println("当前本地化部署文件使用相对目录为：" + getServletConfig().getInitParameter("localConfigFilePath"));
			}
		}
		// The web root is recorded before AppMgr.initialization is called with both resolved
		// paths.
		AppEnv.setWebRootPath(rootPath);
		AppMgr.initialization(configFilePath, localConfigFilePath);
	}

	/**
	 * 描述:Process the HTTP Get request<br>
	 * {@inheritDoc}
	 *
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @throws ServletException ServletException
	 * @throws IOException IOException
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException
	{
		// Every admin command can therefore be issued as a plain query string.
		this.doPost(request, response);
	}

	/**
	 * 描述:根据action参数执行相应的管理命令<br>
	 * {@inheritDoc}
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @throws ServletException ServletException
	 * @throws IOException IOException
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException
	{
		LogMgr.debug(this.getClass(), "\r\n====AppServlet成功收到用户[" + request.getRemoteAddr() + "]的初始化请求...");
		response.setContentType(CONTENT_TYPE);
		String msg = "";
		// Request attributes are loaded first and parameters second, so a parameter overrides an
		// attribute of the same name.
		HashMap inputMap = getRequestParameterMap(request);
		// The expected password comes from the servlet init parameter, with a fixed literal used
		// when that parameter is absent or empty.
		String adminPassword = getServletConfig().getInitParameter("password");
		if (adminPassword == null || adminPassword.length() == 0)
			adminPassword = "ADMIN_PASSWORD";
		// A missing password parameter yields null, and a repeated one yields a String[]; equals
		// fails in both cases, so the request is rejected.
		if (!(adminPassword.equals(inputMap.get("password"))))
		{
			msg = "对不起,密码输入错误,你无法进行执行任何操作!";
			LogMgr.debug(this.getClass(), msg);
			PrintWriter out = response.getWriter();
			this.printResultMsg(out, msg);
			return;
		}
		else
		{
			// A missing action is null; every equalsIgnoreCase test below then fails, and the
			// request ends in the help branch.
			String action = (String) inputMap.get("action");
			if ("reload".equalsIgnoreCase(action))
			{
				msg = this.reload();
			}
			else if ("getEnv".equalsIgnoreCase(action))
			{
				msg = AppEnv.getEnv();
			}
			else if ("getReadMe".equalsIgnoreCase(action))
			{
				String fileName = (String) inputMap.get("fileName");
				msg = this.getReadMe(fileName);
			}
			else if ("status".equalsIgnoreCase(action))
			{
				// Each status section is appended only when its subsystem reports itself
				// initialized or started. The SCTP server and client sections are always included.
				if (ServiceManager.isInited())
				{
					msg = "Service Port status...\r\n";
					ServiceManager sm = ServiceManager.getServiceManagerInstance();
					msg += sm.status() + "\r\n";
				}
				if (PoolManager.isInited())
				{
					msg += "\r\n\r\npool status...\r\n";
					msg += PoolManager.getPoolManagerInstance().status();
				}
				msg += "\r\n\r\nSctpServer的当前运行状态为:\r\n" + SctpServer.getSctpServerMap();
				msg += "\r\n\r\nSctpClient的当前运行状态为:\r\n" + SctpConnectionPool.getInstance().toString();
				if (SoaServiceManager.isStarted())
				{
					msg += "\r\n\r\nsoa实例 status...\r\n";
					msg += SoaServiceManager.getInstance().getAllCachedServiceInstance("");
				}
				// The whole report is escaped because the response is declared as text/html.
				msg = StringUtil.filterForHtml(msg);
			}
			else if ("getSoaLog".equalsIgnoreCase(action))
			{
				String fileName = AppEnv.getAppFilePath() + "SOA_EXECUTE_LOG.TXT";
				// Returns at once because download sets its own content type and body.
				download(fileName, response);
				return;
			}
			else if ("getAppConfigFile".equalsIgnoreCase(action))
			{
				String fileName = AppEnv.getConfigFilePath() + "AppConfig.xml";
				msg = FileUtil.readFile2(fileName);
			}
			else if ("testSoaServlet".equalsIgnoreCase(action))
			{
				// The shared TestSoaServlet writes the response itself, so this method must not
				// write again.
				testSoaServlet.doPost(request, response);
				return;
			}
			else if ("setGlobalVar".equalsIgnoreCase(action))
			{
				String name = (String) inputMap.get("name");
				if (StringUtil.isNullString(name))
				{
					msg = "参数名不能为空!";
				}
				else
				{
					String value = (String) inputMap.get("value");
					// The name "debug" is matched case-insensitively and turned into a boolean
					// flag; any other name is stored as a raw string object.
					if ("debug".equalsIgnoreCase(name))
					{
						AppEnv.setDebug(SysUtil.getBoolean(value));
					}
					else
					{
						AppEnv.setObject(name, value);
					}
					msg = "成功设置全局参数" + StringUtil.filterForHtml(name) + "的值为:" + StringUtil.filterForHtml(value);
				}
			}
			else if ("setMaxPool".equalsIgnoreCase(action))
			{
				String type = (String) inputMap.get("type");
				String name = (String) inputMap.get("name");
				String value = (String) inputMap.get("value");
				if (StringUtil.isNullString(type)
						|| !("thread".equalsIgnoreCase(type) || "connection".equalsIgnoreCase(type) || "object"
								.equalsIgnoreCase(type)))
				{
					msg = "参数名type非法,应该为:thread/connection/object!";
				}
				else if (StringUtil.isNullString(name))
				{
					msg = "参数名name不能为空!";
				}
				else if (StringUtil.isNullString(value))
				{
					msg = "参数名value不能为空!";
				}
				else
				{
					// A non-numeric value throws NumberFormatException here, which is not caught
					// in this method.
					int max = Integer.parseInt(value);
					// Validation above ignores case, but these branches compare exactly. A
					// validated type such as "Thread" matches none of them and ends in the final
					// else.
					if ("thread".equals(type))
					{
						ThreadPool pool = PoolManager.getPoolManagerInstance().getThreadPool(name);
						if (pool == null)
						{
							msg = "没有找到线程池[" + StringUtil.filterForHtml(name) + "]";
						}
						else
						{
							// Only the max of the named pool's parameter object is changed.
							pool.getPoolPara().setMax(max);
							msg = "线程池[" + StringUtil.filterForHtml(name) + "]最大值已经调整为：" + max;
						}
					}
					else if ("connection".equals(type))
					{
						ConnectionPool pool = PoolManager.getPoolManagerInstance().getConnectionPool(name);
						if (pool == null)
						{
							msg = "没有找到连接池[" + StringUtil.filterForHtml(name) + "]";
						}
						else
						{
							pool.getPoolPara().setMax(max);
							msg = "连接池[" + StringUtil.filterForHtml(name) + "]最大值已经调整为：" + max;
						}
					}
					else if ("object".equals(type))
					{
						ObjectPool pool = PoolManager.getPoolManagerInstance().getObjectPool(name);
						if (pool == null)
						{
							msg = "没有找到对象池[" + StringUtil.filterForHtml(name) + "]";
						}
						else
						{
							pool.getPoolPara().setMax(max);
							msg = "对象池[" + StringUtil.filterForHtml(name) + "]最大值已经调整为：" + max;
						}
					}
					else
					{
						msg = "池类型参数非法!";
					}
				}
			}
			else if ("releaseAllSCTPConnection".equalsIgnoreCase(action))
			{
				SctpConnectionPool.getInstance().releaseAllConnection();
				msg = "释放所有SCTP连接池成功!";
				msg = StringUtil.filterForHtml(msg);
			}
			else if ("getRecentlyUsedContainerTable".equalsIgnoreCase(action))
			{
				Hashtable table = SoaServiceInvoker.getRecentlyUsedContainerTable();
				StringBuffer sb = new StringBuffer("");
				// Holding the Hashtable's monitor blocks its synchronized writers while the key
				// set is being iterated.
				synchronized (table)
				{
					for (Iterator i = table.keySet().iterator(); i.hasNext();)
					{
						String key = (String) i.next();
						sb.append("SOA服务[" + key + "]对应的SOA容器列表为:");
						sb.append(table.get(key)).append("<br>");
					}
				}
				msg = sb.toString();
			}
			else if ("getAllUDDIMonitorData".equalsIgnoreCase(action))
			{
				msg = UDDIManager.getInstance().queryMonitorData();
			}
			else if ("getMonitorPointValue".equalsIgnoreCase(action))
			{
				String type = (String) inputMap.get("type");
				String params = (String) inputMap.get("params");
				String jsonpFormat = (String) inputMap.get("jsonpFormat");
				msg = getMonitorPointValue(type, params);
				// The reply is placed between quotes without escaping, e.g. a value of 12 becomes
				// jsonpCallback({"data":"12"});.
				if ("true".equalsIgnoreCase(jsonpFormat))
				{
					msg = "jsonpCallback({\"data\":\"" + msg + "\"});";
				}
			}
			else
			{
				// Each help link carries the password, so following it passes the check above.
				String url = request.getRequestURI() + "?password=" + adminPassword;
				msg = "不支持的命令[" + StringUtil.filterForHtml(action) + "]!请输入以下命令之一,或者直接点击相应联接:<br>";
				msg += "action=getEnv;<a href='javascript:window.open(\"" + url
						+ "&action=getEnv\");void(0);'>查看系统全局参数信息</a><br>";
				msg += "action=getReadMe&fileName=soa_readme.txt;"
						+ "<a href='javascript:window.open(\"" + url
						+ "&action=getReadMe&fileName=soa_readme.txt\", \"_blank\");void(0);'>查看SOA修改记录</a><br>";
				msg += "action=status;<a href='javascript:window.open(\"" + url
						+ "&action=status\", \"_blank\");void(0);'>查看当前的SOCKET服务状态、对象池、连接池、线程池状态、SOA服务状态和SCTP服务状态</a><br>";
				msg += "action=getSoaLog;<a href='javascript:window.open(\"" + url
						+ "&action=getSoaLog\", \"_blank\");void(0);'>下载SOA执行耗时日志记录</a><br>";
				msg += "action=getAppConfigFile;" + "<a href='javascript:window.open(\"" + url
						+ "&action=getAppConfigFile\", \"_blank\");void(0);'>查看系统临时产生的AppConfig.xml文件</a><br>";
				msg += "action=testSoaServlet[可以再传递length和times参数];<a href='javascript:window.open(\"" + url
						+ "&action=testSoaServlet\", \"_blank\");void(0);'>转向执行testSoaServlet</a><br>";
				msg += "action=releaseAllSCTPConnection;<a href='javascript:window.open(\"" + url
						+ "&action=releaseAllSCTPConnection\");void(0);'>释放所有SCTP连接池</a><br>";
				msg += "action=getRecentlyUsedContainerTable;<a href='javascript:window.open(\"" + url
						+ "&action=getRecentlyUsedContainerTable\");void(0);'>查看本地最近服务使用的SOA容器列表</a><br>";
				msg += "action=getAllUDDIMonitorData;<a href='javascript:window.open(\"" + url
						+ "&action=getAllUDDIMonitorData\");void(0);'>查看流控所有的内存监控数据</a><br>";
				msg += "action=setGlobalVar&name=XXX&value=XXX;设置全局变量的值!<br>";
				msg += "action=setMaxPool&type=[thread/connection/object]&name=XXX&value=XXX;设置内存中线程池/数据库连接池/对象池的最大值!<br>";
				msg += "action=getMonitorPointValue&type=[SERVER_START_TIME/SOA_EXECUTE_ERROR_COUNT/"
						+ "SCTP_SERVER_CONCURRENT_NUM/TOKEN_CONCURRENT_NUM/DATABASE_CONCURRENT_NUM/SCTP_POOL_CONCURRENT_NUM"
						+ "]&params=XXX;获取监控点值!<br>";

				// The link is added only when AppEnv holds an Integer under this key; a value of
				// any other type would fail the cast.
				Integer port = (Integer) AppEnv.getObject("_system_monitor_port_");
				if (port != null)
				{
					msg = msg + "<br>当前系统正在运行的监控端口为：(" + port.toString() + ")，<a href='http://" + this.getLocalIp() + ":"
							+ port.toString() + "' target='_blank'>点这里</a></br>";
				}
			}
		}

		// Single write point for every branch that did not return earlier.
		PrintWriter out = response.getWriter();
		this.printResultMsg(out, msg);
	}

	/**
	 * 获取监控点的值.
	 * @param type type
	 * @param params params
	 * @return msg msg
	 */
	private String getMonitorPointValue(String type, String params)
	{
		// These three types need no params and are checked before the params test; the remaining
		// types require params.
		if (StringUtil.isNullString(type))
		{
			return "type不能为空!";
		}
		if ("SERVER_START_TIME".equalsIgnoreCase(type))
		{
			return AppEnv.getStartTime();
		}
		if ("SOA_EXECUTE_ERROR_COUNT".equalsIgnoreCase(type))
		{
			return String.valueOf(SoaServiceInvoker.getInstance().getErrorCount());
		}
		if ("TOKEN_CONCURRENT_NUM".equalsIgnoreCase(type))
		{
			return String.valueOf(UDDIManager.getInstance().getAllContainRunningTokenNum());
		}
		if (StringUtil.isNullString(params))
		{
			return "params不能为空!";
		}
		else
		{
			// Params are split on commas, and each type reads positional items from the result.
			ArrayList al = SysUtil.translateStringToArrayList(params, ",");
			if ("SCTP_POOL_CONCURRENT_NUM".equalsIgnoreCase(type))
			{
				SafeConnectQueue queue = (SafeConnectQueue) SctpConnectionPool.getInstance().getConnMap().get(al.get(0) + ":" + al.get(1));
				if (queue != null)
				{
					return String.valueOf(queue.getRunningSize());
				}
				return "没有发现连接池" + StringUtil.filterForHtml(params) + "!";
			}
			if ("DATABASE_CONCURRENT_NUM".equalsIgnoreCase(type))
			{
				// The first item is passed as the name of the database whose concurrent
				// connections are counted.
				return String.valueOf(DAOManager.getInstance().getConcurrentConnectionCount((String) al.get(0)));
			}
			if ("SCTP_SERVER_CONCURRENT_NUM".equalsIgnoreCase(type))
			{
				// The first item must parse as an int port; otherwise NumberFormatException is
				// thrown.
				SctpServer sctpServer = SctpServer.getSctpServer(Integer.parseInt((String) al.get(0)));
				if (sctpServer == null)
				{
					return "SctpServer[" + StringUtil.filterForHtml(params) + "]不存在!";
				}
				return String.valueOf(sctpServer.getRunningCount());
			}
		}
		// Reached only by an unrecognized type that came with non-empty params.
		return "非法的type!";
	}

	/**
	 * 下载文件.
	 * @param fileName fileName
	 * @param response response
	 * @throws IOException IOException
	 */
	private void download(String fileName, HttpServletResponse response) throws IOException
	{
		if (!FileUtil.exists(fileName))
		{
			// The not-found notice goes through the writer with the text/html type that doPost
			// already set.
			response.getWriter().println("文件[" + fileName + "]不存在!");
		}
		else
		{
			File f = new File(fileName);
			// The whole file is zipped in memory and sent as an attachment named after the
			// original plus ".zip", e.g. "SOA_EXECUTE_LOG.TXT.zip".
			byte[] data = FileUtil.zipFile(fileName);
			response.setContentType("APPLICATION/OCTET-STREAM");
			response.setHeader("Content-Disposition", "attachment; filename=\"" + f.getName() + ".zip\"");
			response.getOutputStream().write(data);
		}
	}

	/**
	 * 获取本机的ip.
	 *
	 * @return String
	 */
	private String getLocalIp()
	{
		try
		{
			return InetAddress.getLocalHost().getHostAddress();
		}
		catch (Exception exp)
		{
			LogMgr.error(AppServlet.class, "获取本地IP错误", exp);
		}
		// Any lookup failure is logged, and the host name "localhost" is returned, so the monitor
		// link is still built.
		return "localhost";
	}

	/**
	 * Description: 重新初始化CONFIG.<br>
	 *
	 * @return String
	 */
	public String reload()
	{
		LogMgr.debug(this.getClass(), "\r\n系统正在重新初始化CONFIG...");
		// Reloads configuration through AppMgr and reports success without checking a result.
		AppMgr.reload();
		return "重新初始化成功!";
	}

	/**
	 * Description: 获取程序的readme文件.<br>
	 *
	 * @param f f
	 * @return String
	 */
	public String getReadMe(String f)
	{
		String fileName = f;
		// A missing fileName falls back to readme.txt. The file is loaded from the classpath root
		// by prefixing "/".
		if (StringUtil.isNullString(f))
		{
			fileName = "readme.txt";
		}
		String str = "";
		try
		{
			// The bytes are decoded with the platform default charset. On IOException, only the
			// stack trace is printed and the text stays empty.
			str = new String(SysUtil.readFromStream(this.getClass().getResourceAsStream("/" + fileName)));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// Escaped because doPost prints the text into an HTML page.
		str = StringUtil.filterForHtml(str);
		return str;
	}

	/**
	 * Description: 获取请求参数原始对象(填充原始参数变量).<br>
	 *
	 * @param request request
	 * @return HashMap
	 */
	public static HashMap getRequestParameterMap(HttpServletRequest request)
	{
		HashMap paramMap = new HashMap();
		// Attributes come first, so request parameters read below replace any attribute with the
		// same name.
		Enumeration paramNames = request.getAttributeNames();
		while (paramNames.hasMoreElements())
		{
			String paramName = (String) paramNames.nextElement();
			paramMap.put(paramName, request.getAttribute(paramName));
		}

		paramNames = request.getParameterNames();
		while (paramNames.hasMoreElements())
		{
			String paramName = (String) paramNames.nextElement();
			String[] paramValues = request.getParameterValues(paramName);
			// A single value is stored as a String and several values as a String[]; doPost's
			// (String) casts expect single values.
			if (paramValues.length == 1)
			{
				String paramValue = paramValues[0];

				paramMap.put(paramName, paramValue);
			}
			else
			{
				paramMap.put(paramName, paramValues);
			}
		}
		return paramMap;
	}

	/**
	 * Description: 获取Session参数原始对象(填充原始参数变量).<br>
	 *
	 * @param request request
	 * @return HashMap
	 */
	public static HashMap getSessionParameterMap(HttpServletRequest request)
	{
		HashMap paramMap = new HashMap();
		// getSession() creates a session when none exists, so calling this always leaves the
		// request with a session.
		Enumeration paramNames = request.getSession().getAttributeNames();
		while (paramNames.hasMoreElements())
		{
			String paramName = (String) paramNames.nextElement();
			paramMap.put(paramName, request.getSession().getAttribute(paramName));
		}
		return paramMap;
	}

	/**
	 * 在web页面打印消息.
	 * @param out out
	 * @param msg msg
	 */
	private void printResultMsg(PrintWriter out, String msg)
	{
		out.println(msg);
	}

	/**
	 * 描述:退出时释放应用资源<br>
	 * {@inheritDoc}
	 */
	public void destroy()
	{
		LogMgr.debug(this.getClass(), "退出系统[from AppServlet],开始释放应用 ...");
		// Finalization runs on shutdown even if init returned early and AppMgr was never
		// initialized.
		AppMgr.finalization();
	}

}
