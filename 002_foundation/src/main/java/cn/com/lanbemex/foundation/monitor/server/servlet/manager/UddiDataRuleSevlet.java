/*
 * Serves a monitor page that lists the data-volume routing rules and shows, adds, updates or
 * deletes one of them. doGet decodes the query string. With no action it renders the template at
 * FTL_PATH with every rule from UDDIManager's data rule domain; otherwise processAction picks a
 * handler by the first action value. Each write handler first sends the same change to the backup
 * controller through updateBackupUddiConfig, and applies it locally only when that call returns
 * null or a successful result. doPost delegates to doGet, so every input comes from the URI query
 * string.
 */
package cn.com.lanbemex.foundation.monitor.server.servlet.manager;

import cn.com.lanbemex.foundation.architectures.soa.uddi.server.UDDIManager;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.domain.DataRuleDomain;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.domain.TokenSelectRuleDomain;
import cn.com.lanbemex.foundation.monitor.MonitorParser;
import cn.com.lanbemex.foundation.monitor.server.AbstractServlet;
import cn.com.lanbemex.foundation.monitor.server.HttpMonitorServlet;
import cn.com.lanbemex.foundation.service.sctp.CommandHandleResult;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

/**
 * 数据量路由策略更新
 * **/
public class UddiDataRuleSevlet extends AbstractServlet implements HttpMonitorServlet {

	/**
	 * Template path resolved by getMonitorftl when the rule list page is rendered.
	 */
	private static final String FTL_PATH = "ftl/manager/uddi-datarules.ftl";

	@Override
	public void doGet(ChannelHandlerContext ctx, HttpRequest req)
			throws IOException {
		// Only the URI is decoded, so form fields sent in a POST body are not read.
		QueryStringDecoder queryStringDecoder = new QueryStringDecoder(req.getUri());
		Map<String, List<String>> params = queryStringDecoder.getParameters();
		List<String> action = params.get("action");
		// A missing or empty action list means a plain page view rather than a command.
		if (action == null || action.size() == 0) {
			String content = "";
			content = showDataRuleContent();
			this.printContent(ctx, req, content);
		} else {
			this.processAction(params, ctx, req);
		}
	}

	private void processAction(Map<String, List<String>> params, ChannelHandlerContext ctx,
			HttpRequest req) throws UnsupportedEncodingException {
		List<String> action = params.get("action");
		// Only the first action value counts, and any value other than the four below matches no
		// branch, so no response is printed for it.
		String dowork = action.get(0);
		if ("show".equals(dowork)) {
			this.processShowAction(ctx, req, params);
		} else if ("update".equals(dowork)) {
			this.processUpdateAction(ctx, req, params);
		} else if ("delete".equals(dowork)) {
			this.processDeleteAction(ctx, req, params);
		} else if ("add".equals(dowork)) {
			this.processAddAction(ctx, req, params);
		}
	}

	private void processAddAction(ChannelHandlerContext ctx, HttpRequest req,
			Map<String, List<String>> params)
			throws UnsupportedEncodingException {

		// Each parameter becomes "" when it is absent or has no values, and takes its first value
		// when repeated: ?value=a&value=b gives "a".
		String value = params.get("value") == null ? "" : params.get("value").size() == 0 ? "" : (String) params.get("value").get(0);
		String priority = params.get("priority") == null ? "" : params.get("priority").size() == 0 ? "" : (String) params.get("priority").get(0);
		String minTokenNum = params.get("minTokenNum") == null ? "" : params.get("minTokenNum").size() == 0 ? "" : (String) params.get("minTokenNum").get(0);
		String tokenNum = params.get("tokenNum") == null ? "" : params.get("tokenNum").size() == 0 ? "" : (String) params.get("tokenNum").get(0);
		String stoped = params.get("stoped") == null ? "" : params.get("stoped").size() == 0 ? "" : (String) params.get("stoped").get(0);
		String containerList = params.get("containerList") == null ? "" : params.get("containerList").size() == 0 ? ""
				: (String) params.get("containerList").get(0);
		
		// Validation runs before anything is sent to the backup, so rejected input changes neither
		// controller.
		String error = valieateData(value, priority, minTokenNum, tokenNum, stoped, containerList);
		if (!StringUtil.isNullString(error)) {
			this.printContent(ctx, req, error);
			return;
		}
		

		HashMap input = new HashMap();
        input.put("action", "addRule");
        input.put("type", "data");
        input.put("value", value);
        input.put("tokenNum", tokenNum);
        input.put("containerList", containerList);
        input.put("stoped", stoped);
        input.put("priority",priority);
        input.put("minTokenNum", minTokenNum);
        // The backup is updated first, and a null result counts as success. The local add runs
        // only after this call.
        CommandHandleResult cr = UDDIManager.getInstance().updateBackupUddiConfig(input);
        if(cr!=null&&!cr.isSuccess()){
        	this.printContent(ctx, req, "新增数据量路由规则失败，原因是调用接口在备控增加路由规则失败");
        	return;
        }				
		
		if (!StringUtil.isNullString(error)) {
			this.printContent(ctx, req, error);
			return;
		}
		
		// Any exception from parsing or addRule is reported as one generic failure message, and by
		// this point the backup has already accepted the rule.
		try {
			UDDIManager.getInstance().addRule("data", value, Integer.parseInt(priority), Integer.parseInt(minTokenNum), 
					Integer.parseInt(tokenNum), containerList, stoped);
			this.printContent(ctx, req, "新增数据量路由规则成功。");
		} catch (Exception e) {
			this.printContent(ctx, req, "新增数据量路由规则出现异常。");
		}
	}

	private void processDeleteAction(ChannelHandlerContext ctx,
			HttpRequest req, Map<String, List<String>> params)
			throws UnsupportedEncodingException {
		
		// A rule is identified by its value alone, so no other parameter is read for a delete.
		String value = params.get("value") == null ? "" : params.get("value").size() == 0 ? "" : (String) params.get("value").get(0);
		
		HashMap input = new HashMap();
        input.put("action", "deleteRule");
        input.put("type", "data");
        input.put("value", value);
        // Same order as add: the local deleteRule runs only when the backup call returns null or
        // succeeds.
        CommandHandleResult cr = UDDIManager.getInstance().updateBackupUddiConfig(input);
        if(cr!=null&&!cr.isSuccess()){
        	this.printContent(ctx, req, "删除数据量路由规则失败，原因是调用接口删除备控的路由规则失败");
        	return;
        }
        UDDIManager.getInstance().deleteRule("data", value);
        this.printContent(ctx, req, "删除业务量路由规则成功");
	}

	private void processUpdateAction(ChannelHandlerContext ctx,
			HttpRequest req, Map<String, List<String>> params)
			throws UnsupportedEncodingException {
		
		String value = params.get("value") == null ? "" : params.get("value").size() == 0 ? "" : (String) params.get("value").get(0);
		String priority = params.get("priority") == null ? "" : params.get("priority").size() == 0 ? "" : (String) params.get("priority").get(0);
		String minTokenNum = params.get("minTokenNum") == null ? "" : params.get("minTokenNum").size() == 0 ? "" : (String) params.get("minTokenNum").get(0);
		String tokenNum = params.get("tokenNum") == null ? "" : params.get("tokenNum").size() == 0 ? "" : (String) params.get("tokenNum").get(0);
		String stoped = params.get("stoped") == null ? "" : params.get("stoped").size() == 0 ? "" : (String) params.get("stoped").get(0);
		String containerList = params.get("containerList") == null ? "" : params.get("containerList").size() == 0 ? ""
				: (String) params.get("containerList").get(0);
		
		// Uses the same checks as add, so an update needs every numeric field filled in, not only
		// the changed ones.
		String error = valieateData(value, priority, minTokenNum, tokenNum, stoped, containerList);
		if (!StringUtil.isNullString(error)) {
			this.printContent(ctx, req, error);
			return;
		}
		
		
		HashMap input = new HashMap();
        input.put("action", "modifyRule");
        input.put("type", "data");
        input.put("value", value);
        input.put("tokenNum", tokenNum);
        input.put("containerList", containerList);
        input.put("stoped", stoped);
        input.put("priority",priority);
        input.put("minTokenNum", minTokenNum);
        // The backup receives the full rule under the "modifyRule" action before the local copy is
        // changed.
        CommandHandleResult cr = UDDIManager.getInstance().updateBackupUddiConfig(input);
        if(cr!=null&&!cr.isSuccess()){
        	this.printContent(ctx, req, "修改data路由规则失败，原因是调用接口修改备控的路由规则失败");
        	return;
        }
		try {
			// As with add, a failure here leaves the backup already modified while the local rule
			// stays as it was.
			UDDIManager.getInstance().modifyRule("data", value, Integer.parseInt(priority), Integer.parseInt(minTokenNum), 
					Integer.parseInt(tokenNum), containerList, stoped);
			this.printContent(ctx, req, "更新数据量路由规则成功。");
		} catch (Exception e) {
			this.printContent(ctx, req, "更新data路由规则出现异常。");
		}
	}

	/**
	 * Returns the first failing message in the order value, priority, minTokenNum, tokenNum, or
	 * null when all pass; stoped and containerList are never checked. For example, value "x" with
	 * priority "a" returns the priority message.
	 */
	private String valieateData(String value, String priority,
			String minTokenNum, String tokenNum, String stoped,
			String containerList) {
		if(StringUtil.isNullString(value)){
			return "规则不能为空";
		}
		
		if(StringUtil.isNullString(value)||!StringUtil.isEntNum(priority)){
			return "优先级只能用数字表示";
		}
		if(StringUtil.isNullString(minTokenNum)||!StringUtil.isEntNum(minTokenNum)){
			return "保留的令牌数只能以数字表示";
		}
		if(StringUtil.isNullString(tokenNum)||!StringUtil.isEntNum(tokenNum)){
			return "分配比例只能以数字表示";
		}
		return null;
	}

	private void processShowAction(ChannelHandlerContext ctx, HttpRequest req,
			Map<String, List<String>> params)
			throws UnsupportedEncodingException {
		// A missing value becomes "", which is then looked up as a rule key.
		String value = params.get("value") == null ? "" : params.get("value").size() == 0 ? "" : (String) params.get("value").get(0);
		TokenSelectRuleDomain ruleDomain = UDDIManager.getInstance().getDataRuleDomain().getRule(value);
		// Builds a JavaScript object literal, not strict JSON: keys are unquoted, strings are
		// single-quoted and stoped is a bare boolean. Example:
		// {value:'a',priority:'1',minTokenNum:'0',tokenNum:'5',containerList:'...',stoped:false}.
		// An unknown value yields "{}".
		String result = "{";
		if(ruleDomain!=null){
			result+="value:'"+escapeJsString(ruleDomain.getValue())+"',"
					+"priority:'"+ruleDomain.getPriority()+"',"
					+"minTokenNum:'"+ruleDomain.getMinTokenNum()+"',"
							+"tokenNum:'"+ruleDomain.getTokenNum()+"',"
									+"containerList:'"+escapeJsString(ruleDomain.containerListToStr())+"',"
											+"stoped:"+ruleDomain.isStoped()+""
											+ "}";
		}
		else
			result+="}";
		this.printContent(ctx, req,result);
	}

	private static String escapeJsString(Object o) {
		String s = String.valueOf(o);
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '<': sb.append("\\u003c"); break;
			case '>': sb.append("\\u003e"); break;
			case '&': sb.append("\\u0026"); break;
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Builds one map per rule in the key order of getRuleMap, then passes the list as "rule", the
	 * controller role label as "type" and "data" as "ruletype" to the template.
	 */
	private String showDataRuleContent() throws IOException {
		String ftlContent = this.getMonitorftl(FTL_PATH);
		DataRuleDomain ruleDomain = UDDIManager.getInstance().getDataRuleDomain();
		Iterator it = ruleDomain.getRuleMap().keySet().iterator();
		List ll = new ArrayList();
		while(it.hasNext()){
			Map item = new HashMap();
			String key = (String) it.next();
			TokenSelectRuleDomain rule = ruleDomain.getRule(key);
			this.putTokendatatoMap(item,rule);
			ll.add(item);
		}
		Map data = new HashMap();
		data.put("rule",ll);
		// The label is the main-controller text when isMainUDDIServer is true, and the
		// backup-controller text otherwise.
		data.put("type", UDDIManager.getInstance().isMainUDDIServer()?"主控":"备控");
		data.put("ruletype", "data");
	    return MonitorParser.parseFtl(ftlContent, data);
	}

	/**
	 * Numbers are stored as strings, and the stoped flag becomes a display label for stopped or
	 * normal status.
	 */
	private void putTokendatatoMap(Map item, TokenSelectRuleDomain rule) {
		item.put("value", rule.getValue());
		item.put("priority", rule.getPriority()+"");
		item.put("minTokenNum", rule.getMinTokenNum()+"");
		item.put("tokenNum",rule.getTokenNum()+"");
		item.put("containerList", rule.containerListToStr());
		item.put("status", rule.isStoped()?"停用":"正常");
	}

	/**
	 * POST is handled exactly like GET.
	 */
	public void doPost(ChannelHandlerContext ctx, HttpRequest req)
			throws IOException {
		doGet(ctx,req);
	}

	
}
