/*
 * Builds the HTML pages of the monitor web server as UTF-8 ChannelBuffers. Each public method
 * starts with a fixed fallback page. It then tries to replace that page by rendering a template
 * through MonitorParser.parseFtl with a map of data, and keeps the fallback or an error page if
 * anything throws. execSystem picks an admin action from the URL prefix: token parameters on
 * UDDIManager, log level changes, manual container isolation, or edits to the MonitorServerPersist
 * server list. Templates come from the file system or the classpath through readFile.
 */
package cn.com.lanbemex.foundation.monitor.server;

import cn.com.lanbemex.foundation.architectures.soa.uddi.server.UDDIManager;
import cn.com.lanbemex.foundation.monitor.IMonitorable;
import cn.com.lanbemex.foundation.monitor.MonitorParser;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.dom4j.DocumentException;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.util.CharsetUtil;

public class WebSocketServerIndexPage {
	private final static Log log = LogFactory
			.getLog(WebSocketServerIndexPage.class);

	/**
	 * Lists every registered monitor, sorted by description, together with the HTML-escaped
	 * environment string, the system id and the root log level, and renders ftl/index.ftl. An
	 * empty monitor list keeps the page saying no monitor items are configured.
	 */
	public static ChannelBuffer getIndexContent() {
		String content = "<html><head></head><body><h1>系统中没有设置监控项目</h1></body></html>";
		try {
			List monitors = AppEnv.getMonitorContainer();
			Collections.sort(monitors, new Comparator() {

				public int compare(Object arg0, Object arg1) {
					IMonitorable m1 = (IMonitorable) arg0;
					IMonitorable m2 = (IMonitorable) arg1;
					// A null description compares as "", so a monitor with no description sorts
					// ahead of one described as "CPU".
					String d1 = (m1.getDescription() == null) ? ""
							: m1.getDescription();
					String d2 = (m2.getDescription() == null) ? ""
							: m2.getDescription();

					return d1.compareTo(d2);
				}

			});
			if (monitors != null && monitors.size() > 0) {
				Map datas = new HashMap();
				Iterator iterator = monitors.iterator();
				List ms = new ArrayList();
				while (iterator.hasNext()) {
					Map item = new HashMap();
					IMonitorable monitor = (IMonitorable) iterator.next();
					item.put("alias", monitor.getAlias());
					item.put("url", monitor.geturl());
					item.put("description", monitor.getDescription());
					ms.add(item);
				}
				datas.put("monitors", ms);
				String env = AppEnv.getEnv();
				// The environment text is escaped before it goes into the page, so characters such
				// as < show as text.
				env = StringEscapeUtils.escapeHtml(env);
				datas.put("sysenv", env);
				datas.put("systemname", AppEnv.getCurrentSystemId());
				datas.put("loglevel", LogManager.getRootLogger().getLevel()
						.toString());
				String indexFtl = getIndexftl();
				content = MonitorParser.parseFtl(indexFtl, datas);
			}
		} catch (Exception exp) {
			// The exception message is placed in the error page without escaping.
			content = "<html><head></head><body><h1>程序错误"
					+ exp.getMessage() + "</h1></body></html>";
			log.error("监控程序错误：", exp);
		}

		return ChannelBuffers.copiedBuffer(content, CharsetUtil.UTF_8);
	}
	
	/**
	 * Renders ftl/monitorserver.ftl with the key "servers" bound to the full list from
	 * MonitorServerPersist. On failure the generic error page is returned and the error is logged.
	 */
	public static ChannelBuffer getMonitorPage() {
		String content = "<html><head></head><body><h1>程序出错!!!!</h1></body></html>";
		try{
			Map monitorData = getMonitorServers();
			String pageTemp = getMonitorftl("ftl/monitorserver.ftl");
			content = MonitorParser.parseFtl(pageTemp, monitorData);
		}
		catch(Exception exp){
			log.error("解析模板出错，错误信息", exp);
		}
		return ChannelBuffers.copiedBuffer(content, CharsetUtil.UTF_8);
	}

    private static Map getMonitorServers() throws IOException, DocumentException{
        Map result = new HashMap();
        List slist = MonitorServerPersist.getAllMonitorServer();
        result.put("servers", slist);
        return result;
    }

	/**
	 * Looks up the monitor registered for url and renders its own template with the data it builds
	 * from params. If the url is unknown or anything fails, the "no such monitor item" page is
	 * returned, with the url escaped.
	 */
	public static ChannelBuffer getMonitorContent(String url, Map params) {
		String content = "<html><head></head><body><h1>没有此监控项目(" + StringEscapeUtils.escapeHtml(url)
				+ ")</h1></body></html>";
		try {
			IMonitorable monitor = AppEnv.getMonitorable(url);
			if (monitor != null) {
				String ftlContent = getMonitorftl(monitor.getFtl());
				Map datas = monitor.getMonitorDatas(params);
				content = MonitorParser.parseFtl(ftlContent, datas);
			}
		} catch (Exception exp) {
			log.error("得到一个需要监控项目的指标值错误，错误信息", exp);
		}
		return ChannelBuffers.copiedBuffer(content, CharsetUtil.UTF_8);
	}

	/**
	 * Matches the url by prefix, so "updatelogLevel.do?x=1" still selects the log-level branch. An
	 * unmatched url, or a branch that leaves content untouched, returns the "update succeeded"
	 * page. The container and monitor-server branches return bare codes instead of HTML.
	 */
	public static ChannelBuffer execSystem(String url, Map params) {
		String content = "<html><head></head><body><h1>更新成功</h1></body></html>";
		try {
			if (url != null && url.startsWith("update_soaparam.do")) {
                // Each parameter value is a List and only its first element is used. A missing key
                // becomes an empty list, so that setting is skipped.
                List maxtime = (params.get("maxtime") == null) ? new ArrayList() : (List) params.get("maxtime");
                List maxtoken = (params.get("maxtoken") == null) ? new ArrayList() : (List) params.get("maxtoken");
                List mintoken = (params.get("mintoken") == null) ? new ArrayList() : (List) params.get("mintoken");

                if (maxtime.size() > 0 && !StringUtil.isNullString(maxtime.get(0).toString())) {
                    // maxtime is taken in seconds and stored in milliseconds, so "30" becomes
                    // 30000. A non-numeric value throws into the outer catch, and any setters
                    // already applied stay in effect.
                    UDDIManager.getInstance().getTokenRequestParamDomain().setMaxHoldTokentime(Integer.parseInt(maxtime.get(0).toString())*1000);
                }
                if (maxtoken.size() > 0 && !StringUtil.isNullString(maxtoken.get(0).toString())) {
                    UDDIManager.getInstance().getTokenRequestParamDomain().setIsolationMinToken(Integer.parseInt(maxtoken.get(0).toString()));
                }
                if (mintoken.size() > 0 && !StringUtil.isNullString(mintoken.get(0).toString())) {
                    UDDIManager.getInstance().getTokenRequestParamDomain().setReleaseMaxToken(Integer.parseInt(mintoken.get(0).toString()));
                }

            } else if (url != null && url.startsWith("updatelogLevel.do")) {
				List paramLevel = (params.get("loglevel") == null) ? new ArrayList()
						: (List) params.get("loglevel");
				Level level = null;
				if (paramLevel != null && paramLevel.size() > 0) {
					try {
						// log4j's Level.toLevel falls back to DEBUG for a name it does not
						// recognise instead of throwing. So the inner catch mostly covers a
						// non-String value or a failure in setCurrentLogLevel.
						level = Level.toLevel((String) paramLevel.get(0));
						AppEnv.setCurrentLogLevel(level);
					} catch (Exception exp) {
						content = "<html><head></head><body><h1>设置的日志级别非法请检查</h1></body></html>";
						level = null;
					}
				}
			} else if (url != null
					&& url.startsWith("resetinitialloglevel.do")) {
				try {
					AppEnv.resetCurrentLogLevel();
				} catch (Exception exp) {
					content = "<html><head></head><body><h1>恢复日志级别失败!!</h1></body></html>";
				}
			} else if (url != null
					&& url.startsWith("updateContainerStatus.do")) {
				// 切换容器的手工隔离状态：已手工隔离则释放，未隔离则手工隔离
				String containerName = (params.get("cname") == null) ? null
						: (String) ((ArrayList) params.get("cname")).get(0);
				// An empty container name returns plain text, not HTML. Otherwise the result is
				// "0" on success and "-1" when the container is isolated but not manually, or when
				// manual isolation returns a nonzero code.
				if (StringUtil.isNullString(containerName)) {
					content = "容器名为空，不能操作";
				} else {
					if (UDDIManager.getInstance().isIsolationContainer(
							containerName)) {
						if (UDDIManager.getInstance()
								.isIsoLationContainerByManaul(containerName)) {
							UDDIManager.getInstance().releaseContainerByManual(
									containerName);
							content = "0";
						}else{
							content = "-1";
						}
					} else {
						if (UDDIManager.getInstance()
								.isolationContainerByManual(containerName) == 0)
							content = "0";
						else
							content = "-1";
					}
				}
			} else if (url != null && url.startsWith("delemonitor.do")) {
				// Returns "0" when no single address is given, "1" when the delete succeeds and
				// "-1" when it throws.
				content = deleteMonitorServer(params);
			} else if (url != null && url.startsWith("updatemonitor.do")) {
				content = updateMonitorServer(params);
			}

		} catch (Exception exp) {
			log.error("更新地址为：" + url + "系统变量出现错误", exp);
			content = "<html><head></head><body><h1>程序错误</h1></body></html>";
		}
		return ChannelBuffers.copiedBuffer(content, CharsetUtil.UTF_8);
	}

    /**
     * A parameter counts only when it has exactly one value. Otherwise it becomes "". An empty
     * address returns "0" without changing anything, and name and desc may be empty when the
     * update is stored.
     */
    private static String updateMonitorServer(Map params){
        String address = (params.get("address")==null || ((List)params.get("address")).size()!=1) ? "":(String)((List)params.get("address")).get(0);
        if(StringUtil.isNullString(address))
            return "0";
        try{
            String name = (params.get("name")==null || ((List)params.get("name")).size()!=1) ? "":(String)((List)params.get("name")).get(0);
            String desc = (params.get("desc")==null || ((List)params.get("desc")).size()!=1) ? "":(String)((List)params.get("desc")).get(0);
            MonitorServerPersist.updateMonitorServer(name, desc, address);
            return "1";
        }
        catch(Exception exp){
            log.error("更新监控服务失败", exp);
            return "-1";
        }
    }

    private static String deleteMonitorServer(Map paras){
        String address = (paras.get("address")==null || ((List)paras.get("address")).size()!=1) ? "":(String)((List)paras.get("address")).get(0);
        if(StringUtil.isNullString(address))
            return "0";
        try{
            MonitorServerPersist.deleteMonitorServer(address);
            return "1";
        }
        catch(Exception exp){
            log.error("删除监控服务时出错", exp);
            return "-1";
        }
    }

	/**
	 * The index template is read only from the classpath. If it is absent, the null stream makes
	 * readFile throw, and getIndexContent catches that.
	 */
	private static String getIndexftl() throws IOException {

		InputStream is = WebSocketServerIndexPage.class.getClassLoader()
				.getResourceAsStream("ftl/index.ftl");
		return readFile(is);

	}

	/**
	 * Tries three places in order: ftlPath as given, then AppEnv.getAppFilePath() followed
	 * directly by ftlPath, then the classpath. The first one that exists wins.
	 */
	private static String getMonitorftl(String ftlPath) throws IOException {
		if (FileUtil.exists(ftlPath))
			return readFile(new FileInputStream(ftlPath));
		if (FileUtil.exists(AppEnv.getAppFilePath() + ftlPath)) {
			return readFile(new FileInputStream(AppEnv.getAppFilePath()
					+ ftlPath));
		}
		InputStream is = WebSocketServerIndexPage.class.getClassLoader()
				.getResourceAsStream(ftlPath);
		return readFile(is);
	}

	/**
	 * Decodes the stream as UTF-8 and joins the lines with no separator, so "a\nb" becomes "ab".
	 * The finally block closes the reader, and with it the stream, even when reading fails.
	 */
	private static String readFile(InputStream filePath) throws IOException {
		InputStreamReader ins = new InputStreamReader(filePath, "utf-8");

		try {

			BufferedReader reader = new BufferedReader(ins);

			StringBuffer buffer = new StringBuffer();

			String line = null;

			while ((line = reader.readLine()) != null) {

				buffer.append(line);

			}

			return buffer.toString();
		} finally {
			ins.close();
		}

	}
}
