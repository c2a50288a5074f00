/*
 * Serves a monitor page for the business routing rules held by the UDDI manager. A request with no
 * action parameter renders every rule through a FreeMarker template. Otherwise the first action
 * value selects show, update, delete or add. Add, update and delete first send the same change to
 * the backup controller through updateBackupUddiConfig, and only then apply it locally, so a
 * reported backup failure returns before the local rules are touched. POST is handled exactly as
 * GET, so all inputs come from the URI query string.
 */
package cn.com.lanbemex.foundation.monitor.server.servlet.manager;

import cn.com.lanbemex.foundation.architectures.soa.uddi.server.UDDIManager;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.domain.BusinessRuleDomain;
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

public class UddiRuleSevlet extends AbstractServlet implements
	HttpMonitorServlet {

    /**
     * Template path loaded by getMonitorftl for the default list view.
     */
    private static final String FTL_PATH = "ftl/manager/uddi-rules.ftl";

    @Override
    public void doGet(ChannelHandlerContext ctx, HttpRequest req)
	    throws IOException {
	// QueryStringDecoder reads only the query part of the URI, so parameters sent in a POST body
	// are not seen here.
	QueryStringDecoder queryStringDecoder = new QueryStringDecoder(req
		.getUri());
	Map<String, List<String>> params = queryStringDecoder.getParameters();
	List<String> action = params.get("action");
	if (action == null || action.size() == 0) {// 没有含参数，默认显示
	    String content = "";
	    content = showBusinessRuleContent();
	    printContent(ctx, req, content);
	} else {// 含有action动作
	    processAction(params, ctx, req);

	}
    }

    private void processAction(Map<String, List<String>> params,
	    ChannelHandlerContext ctx, HttpRequest req)
	    throws UnsupportedEncodingException {
	List<String> action = params.get("action");
	// Only the first action value counts; a value matching none of the four branches falls through
	// and nothing is written to the channel.
	String dowork = action.get(0);
	if ("show".equals(dowork)) {// 显示详细信息
	    processShowAction(ctx, req, params);
	} else if ("update".equals(dowork)) {// 更新规则
	    processUpdateAction(ctx, req, params);
	} else if ("delete".equals(dowork)) {// 删除规则
	    processDeleteAction(ctx, req, params);
	} else if ("add".equals(dowork)) {// 新增规则
	    processAddAction(ctx, req, params);
	}
    }

    private void processAddAction(ChannelHandlerContext ctx, HttpRequest req,
	    Map<String, List<String>> params) throws UnsupportedEncodingException {

	// Each field takes its first query value, or "" when the parameter is absent or has no values,
	// so the validation below always receives a non-null string.
	String value = (params.get("value") == null) ? "" : (params.get("value")
		.size() == 0) ? "" : params.get("value").get(0);
	String priority = (params.get("priority") == null) ? "" : (params
		.get("priority").size() == 0) ? "" : params.get("priority").get(0);

	String minTokenNum = (params.get("minTokenNum") == null) ? "" : (params
		.get("minTokenNum").size() == 0) ? "" : params.get("minTokenNum")
		.get(0);

	String tokenNum = (params.get("tokenNum") == null) ? "" : (params.get(
		"tokenNum").size() == 0) ? "" : params.get("tokenNum").get(0);
	String stoped = (params.get("stoped") == null) ? "" : (params.get(
		"stoped").size() == 0) ? "" : params.get("stoped").get(0);
	String containerList = (params.get("containerList") == null) ? ""
		: (params.get("containerList").size() == 0) ? ""
			: params.get("containerList").get(0);
	// Returns a message for the first field that fails, or null when all checks pass; stoped and
	// containerList are passed in but no check in valieateData reads them.
	String error = valieateData(value, priority, minTokenNum, tokenNum,
		stoped, containerList);
	if (!StringUtil.isNullString(error)) {// 验证数据出错
	    printContent(ctx, req, error);
	    return;
	}
	// 备控处理
	HashMap<String, Object> input = new HashMap<String, Object>();
	// The command map mirrors the local add and is sent to the backup controller; all values are
	// still the raw strings from the query.
	input.put("action", "addRule");
	input.put("type", "business");

	input.put("value", value);
	input.put("tokenNum", tokenNum);
	input.put("containerList", containerList);
	input.put("stoped", stoped);
	input.put("priority", priority);
	input.put("minTokenNum", minTokenNum);

	// A null result is treated like success; only an explicit isSuccess() of false stops the local
	// add.
	CommandHandleResult cr = UDDIManager.getInstance().updateBackupUddiConfig(
		input);
	if (cr != null && cr.isSuccess() == false) {
	    printContent(ctx, req, "新增业务路由规则失败，原因是调用接口在备控增加路由规则失败");
	    return;
	}

	if (!StringUtil.isNullString(error)) {// 验证数据出错
	    printContent(ctx, req, error);
	    return;
	}
	try {
	    // A NumberFormatException from parseInt or any exception from addRule is reported as the
	    // generic failure message, after the backup has already received the add.
	    UDDIManager.getInstance().addRule("business", value,
		    Integer.parseInt(priority), Integer.parseInt(minTokenNum),
		    Integer.parseInt(tokenNum), containerList, stoped);
	    printContent(ctx, req, "新增业务路由规则成功。");
	} catch (Exception e) {
	    printContent(ctx, req, "新增业务路由规则出现异常。");

	}

    }

    private void processDeleteAction(ChannelHandlerContext ctx,
	    HttpRequest req, Map<String, List<String>> params)
	    throws UnsupportedEncodingException {

	// Delete needs only the rule key and skips validation, so an absent value sends "" to both the
	// backup and the local deleteRule.
	String value = (params.get("value") == null) ? "" : (params.get("value")
		.size() == 0) ? "" : params.get("value").get(0);
	// 备控处理
	HashMap<String, Object> input = new HashMap<String, Object>();
	input.put("action", "deleteRule");
	input.put("type", "business");

	input.put("value", value);

	CommandHandleResult cr = UDDIManager.getInstance().updateBackupUddiConfig(
		input);
	if (cr != null && cr.isSuccess() == false) {
	    printContent(ctx, req, "新增业务路由规则失败，原因是调用接口删除备控的路由规则失败");
	    return;
	}
	// Reached when the backup call returns null or succeeds; the success text is printed once
	// deleteRule returns.
	UDDIManager.getInstance().deleteRule("business", value);
	printContent(ctx, req, "删除业务路由规则成功");
    }

    private void processUpdateAction(ChannelHandlerContext ctx,
	    HttpRequest req, Map<String, List<String>> params)
	    throws UnsupportedEncodingException {
	// Same field extraction and validation as add; the rule to change is identified by value.
	String value = (params.get("value") == null) ? "" : (params.get("value")
		.size() == 0) ? "" : params.get("value").get(0);
	String priority = (params.get("priority") == null) ? "" : (params
		.get("priority").size() == 0) ? "" : params.get("priority").get(0);

	String minTokenNum = (params.get("minTokenNum") == null) ? "" : (params
		.get("minTokenNum").size() == 0) ? "" : params.get("minTokenNum")
		.get(0);

	String tokenNum = (params.get("tokenNum") == null) ? "" : (params.get(
		"tokenNum").size() == 0) ? "" : params.get("tokenNum").get(0);
	String stoped = (params.get("stoped") == null) ? "" : (params.get(
		"stoped").size() == 0) ? "" : params.get("stoped").get(0);
	String containerList = (params.get("containerList") == null) ? ""
		: (params.get("containerList").size() == 0) ? ""
			: params.get("containerList").get(0);

	String error = valieateData(value, priority, minTokenNum, tokenNum,
		stoped, containerList);
	if (!StringUtil.isNullString(error)) {// 验证数据出错
	    printContent(ctx, req, error);
	    return;
	}
	// 备控处理
	HashMap<String, Object> input = new HashMap<String, Object>();
	// The backup receives "modifyRule" with the same fields, before the local change is made.
	input.put("action", "modifyRule");
	input.put("type", "business");

	input.put("value", value);
	input.put("tokenNum", tokenNum);
	input.put("containerList", containerList);
	input.put("stoped", stoped);
	input.put("priority", priority);
	input.put("minTokenNum", minTokenNum);

	CommandHandleResult cr = UDDIManager.getInstance().updateBackupUddiConfig(
		input);
	if (cr != null && cr.isSuccess() == false) {
	    printContent(ctx, req, "修改业务路由规则失败，原因是调用接口修改备控的路由规则失败");
	    return;
	}

	// As in add, a parse or modifyRule exception becomes the generic message after the backup has
	// already been modified.
	try {
	    UDDIManager.getInstance().modifyRule("business", value,
		    Integer.parseInt(priority), Integer.parseInt(minTokenNum),
		    Integer.parseInt(tokenNum), containerList, stoped);
	    printContent(ctx, req, "更新业务路由规则成功。");
	} catch (Exception e) {
	    printContent(ctx, req, "更新业务路由规则出现异常。");

	}

    }

    /**
     * Checks run in a fixed order and the first failure wins: value "r1" with priority "a" returns
     * the priority message without looking at minTokenNum or tokenNum.
     */
    private String valieateData(String value, String priority,
	    String minTokenNum, String tokenNum, String stoped,
	    String containerList) {

	if (StringUtil.isNullString(value)) {
	    return "规则不能为空";
	}
	if (StringUtil.isNullString(value) || (!StringUtil.isEntNum(priority))) {
	    return "优先级只能用数字表示";
	}
	if (StringUtil.isNullString(minTokenNum)
		|| (!StringUtil.isEntNum(minTokenNum))) {
	    return "保留的令牌数只能以数字表示";
	}
	if (StringUtil.isNullString(tokenNum) || (!StringUtil.isEntNum(tokenNum))) {
	    return "分配比例只能以数字表示";
	}

	// null means valid; callers test the result with StringUtil.isNullString.
	return null;
    }

    /**
 * process action=show
 * 
 * @param ctx
 * @param req
 * @param params
 * @throws UnsupportedEncodingException
 */
    private void processShowAction(ChannelHandlerContext ctx,
	    HttpRequest req, Map<String, List<String>> params)
	    throws UnsupportedEncodingException {
	String value = (params.get("value") == null) ? "" : (params.get("value")
		.size() == 0) ? "" : params.get("value").get(0);
	// Looks up a single rule by its value in the business rule domain.
	TokenSelectRuleDomain ruleDomain = UDDIManager.getInstance()
		.getBusinessRuleDomain().getRule(value);
	// Builds an object-literal style string by concatenation, with text fields in single quotes
	// and stoped as a bare boolean, e.g.
	// {value:'r1',priority:'1',minTokenNum:'2',tokenNum:'3',containerList:'...',stoped:false}.
	String result = "{";
	result += "value:'" + ruleDomain.getValue() + "',priority:'"
		+ ruleDomain.getPriority() + "',minTokenNum:'"
		+ ruleDomain.getMinTokenNum() + "',tokenNum:'"
		+ ruleDomain.getTokenNum() + "',containerList:'"
		+ ruleDomain.containerListToStr() + "'," + "stoped:"
		+ ruleDomain.isStoped() + "}";

	printContent(ctx, req, result);
    }

    /**
     * Renders the list page: one map per rule key, plus the controller role and the rule type,
     * merged into the template.
     */
    private String showBusinessRuleContent() throws IOException {
	String ftlContent = getMonitorftl(FTL_PATH);
	
	BusinessRuleDomain ruleDomain = UDDIManager.getInstance()
		.getBusinessRuleDomain();
	// Row order follows the iteration order of the rule map's keySet.
	Iterator ruleIterator = ruleDomain.getRuleMap().keySet().iterator();
	List<Map<String, Object>> ll = new ArrayList<Map<String, Object>>();
	while (ruleIterator.hasNext()) {
	    Map<String, Object> item = new HashMap<String, Object>();
	    String key = (String) ruleIterator.next();
	    TokenSelectRuleDomain rule = ruleDomain.getRule(key);
	    putTokendatatoMap(item, rule);
	    ll.add(item);
	}
	Map<String, Object> data = new HashMap<String,Object>();
	data.put("rules", ll);
	// Role label shown on the page, chosen by isMainUDDIServer: the main controller label when
	// true, the backup controller label otherwise.
	data.put("type", UDDIManager.getInstance().isMainUDDIServer() ? "主控"
		: "备控");
	data.put("ruletype", "bussiness");
	return MonitorParser.parseFtl(ftlContent,data);
    }

    /**
 * put token data to map
 * 
 * @param item
 * @param rule
 */
    private void putTokendatatoMap(Map<String, Object> item,
	    TokenSelectRuleDomain rule) {
	// Numbers are turned into strings with + "" so the template receives text; status maps stoped
	// true to the disabled label and false to the normal label.
	item.put("value", rule.getValue());
	item.put("priority", rule.getPriority() + "");
	item.put("minTokenNum", rule.getMinTokenNum() + "");
	item.put("tokenNum", rule.getTokenNum() + "");
	item.put("containerList", rule.containerListToStr());
	item.put("status", rule.isStoped() ? "停用" : "正常");
    }

    @Override
    public void doPost(ChannelHandlerContext ctx, HttpRequest req)
	    throws IOException {
	// POST reuses the GET path, so both methods read parameters from the URI.
	doGet(ctx, req);

    }
}
