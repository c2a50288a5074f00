/*
 * Serves AJAX requests: GET and POST both go through doPost, which gathers the request parameters
 * and adds the request URI and the session's global_user_id. If a "_jdlsSoaServiceId" parameter is
 * present, as judged by StringUtil.isNullString, the SOA invoker is called with credentials and a
 * transaction flag taken from the same map. Otherwise the map goes to ActionHandlerForCommand.
 * Either result map is rendered as a flat XML document, one element per key, and written out as
 * uncached GBK text.
 */
package cn.com.lanbemex.foundation.webfaster;

import cn.com.lanbemex.foundation.architectures.soa.SoaServiceInvoker;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>
 * Title: AJAX的主控制器
 * </p>
 * 
 * <p>
 * Description: AJAX的主控制器，供AJAX请求调用
 * </p>
 * 
 */

public class AjaxServlet extends HttpServlet {
	/**内容类型*/
	private static final String CONTENT_TYPE = "text/html; charset=GBK";
	
	/**
	* 在doPost方法内判断并调用。
	* 通过调用 {@link SoaServiceInvoker}以下方法，调用SOA服务。
	* @param serviceId	将要调用的Service ID
	* @param parameters	请求的参数map
	* @param userId	验证开启SOA事务的用户ID
	* @param password	验证开启SOA事务的用户密码
	* @param useGlobalTransaction	是否使用SOA全局事务
	* @return	HashMap SOA的返回值
	* @see SoaServiceInvoker#doService(String, java.util.HashMap, String, String, boolean)
	 */
	private HashMap invokeSoaService(String serviceId, HashMap parameters,
			String userId, String password, boolean useGlobalTransaction) {
		// A thin wrapper that passes its arguments unchanged to the singleton invoker's
		// five-argument doService.
		HashMap dataMap = SoaServiceInvoker.getInstance().doService(serviceId,
				parameters, userId, password, useGlobalTransaction);
		return dataMap;
	}

	/**
	* 通过 {@link ActionHandlerForCommand}处理请求，调用系统中的Action服务。
	* @param requestParameters	请求的参数map
	* @return	HashMap 调用系统中的Action服务的返回结果
	 */
	private HashMap handleCommand(HashMap requestParameters) {
		// 补充默认的命令名称
		if (!requestParameters.containsKey("mapping-action-name")) {
			// Requests that name no action fall back to "CommonAction", so the command handler
			// always finds a key to build its command from.
			requestParameters.put("mapping-action-name", "CommonAction");
		}
		// 将请求的数据参数记入日志
		LogMgr.debug(this.getClass(),
				new StringBuffer("\r\nAjaxServlet请求的数据参数::").append(
						requestParameters).append("\r\n").toString());
				
		// 执行Command
		HashMap dataMap = (new ActionHandlerForCommand())
				.handle(requestParameters);
		// 将返回的数据参数记入日志
		LogMgr.debug(this.getClass(),
				new StringBuffer("\r\n返回的数据参数::").append(dataMap).append("\r\n")
						.toString());
		return dataMap;
	}

	/**
	 * 构造返回的XML
	 */
	private String buildXmlResponse(HashMap dataMap) {
		// Each entry becomes "  <key>value  </key>", with only the value passed through
		// toEncodedXml. For example, error=Fail yields "  <error>Fail  </error>". A null map gives
		// an empty response element, a null value becomes the text "null" via String.valueOf, and
		// element order follows HashMap iteration, so it is not fixed.
		StringBuffer result = new StringBuffer("");
		final String encoding = "GBK";

		result.append("<?xml version=\"1.0\" encoding=\"").append(encoding)
				.append("\" ?>\r\n");
		result.append("<response>\r\n");
		if (dataMap != null) {
			String key = "";
			String value = "";
			for (Iterator it = dataMap.keySet().iterator(); it.hasNext();) {
				key = (String) it.next();
				result.append("  <").append(key).append(">");
				value = String.valueOf(dataMap.get(key));

				// 对value进行XML编码转义
				value = StringUtil.toEncodedXml(value);

				result.append(value);
				result.append("  </").append(key).append(">\r\n");
			}
		}
		result.append("</response>\r\n");

		return result.toString();
	}

	/**
	 * destroy方法
	 */
	public void destroy() {
		LogMgr.debug(this.getClass(),
				"\r\n*******************************************");
		LogMgr.debug(this.getClass(), "AJAX服务停止!");
		LogMgr.debug(this.getClass(),
				"*******************************************");
	}

	/**
	 * Process the HTTP Get request
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Delegating here makes GET and POST requests behave identically.
		this.doPost(request, response);
	}

	/**
	 * Process the HTTP Post request
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// 记录请求日志
		LogMgr.debug(this.getClass(),
				"\r\n*******************************************");
		String urlString = request.getRequestURI();
		LogMgr.debug(this.getClass(), new StringBuffer("[").append(
				SysUtil.getSysDate24()).append("]收到来自用户[").append(
				request.getRemoteAddr()).append("]的AJAX请求,URL为::").append(urlString)
				.toString());

		HashMap requestParameters = RequestUtils.getRequestParameterMap(request);
		
		// These entries are added after the parameters are parsed, so they replace any request
		// parameter of the same name. getSession creates a session if none exists, and a missing
		// attribute stores null.
		requestParameters.put("requestURL", urlString);

		requestParameters.put("global_user_id", request.getSession()
				.getAttribute("global_user_id"));

		// 准备content
		StringBuffer content = new StringBuffer("");
		HashMap responseParameters = null;
		// The id is removed rather than read, so it never reaches either handler as a parameter.
		// On the SOA path the three "_soa_" entries are stripped the same way before the map is
		// passed on.
		String serviceId = (String) requestParameters.remove("_jdlsSoaServiceId");
		if (StringUtil.isNullString(serviceId)) {
			// 通过Action调用Command方式
			responseParameters = handleCommand(requestParameters);
		} else {
			// 直接以HTML页面中的参数调用系统中的SOA服务
			String userId = (String) requestParameters.remove("_soa_userId");
			String password = (String) requestParameters.remove("_soa_password");
			boolean useGlobalTransaction = SysUtil.getBoolean((String) requestParameters
					.remove("_soa_globalTransaction"));
			responseParameters = invokeSoaService(serviceId, requestParameters,
					userId, password, useGlobalTransaction);
		}

		content.append(buildXmlResponse(responseParameters));

		// 利用response的java对象向客户端写程序
		response.setContentType(CONTENT_TYPE);
		
		// Disabling caching makes the browser issue each AJAX call afresh instead of reusing an
		// earlier response.
		response.setHeader("Cache-Control","no-cache");
		        
		// The writer must be obtained after setContentType, or the GBK charset would not apply to
		// the text it writes.
		PrintWriter writer = response.getWriter();
		writer.println(content.toString());
		writer.flush();

		LogMgr.debug(this.getClass(),
				"*******************************************");
	}

	/**
	 * init方法
	 */
	public void init() throws ServletException {
		// init and destroy only write banner lines to the log; the servlet keeps no state between
		// requests.
		LogMgr.debug(this.getClass(),
				"\r\n*******************************************");
		LogMgr.debug(this.getClass(), "AJAX服务已经启动...");
		LogMgr.debug(this.getClass(),
				"*******************************************");
	}
}
