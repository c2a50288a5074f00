/*
 * Serves an HTTP monitor page on Netty for managing client routing rules held by the UDDIManager
 * singleton. A request without an action parameter renders the client list template; otherwise
 * processAction dispatches on the first action value to show, add, update or delete. Add, update
 * and delete first send the same change to the backup controller through updateBackupUddiConfig,
 * and apply it locally only when that result is null or successful. Add and update share
 * validateData, which returns the first error message or null. POST is handled exactly like GET,
 * so parameters are only ever read from the URI query string.
 */
package cn.com.lanbemex.foundation.monitor.server.servlet.manager;

import cn.com.lanbemex.foundation.architectures.soa.uddi.server.UDDIManager;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.domain.ClientDomain;
import cn.com.lanbemex.foundation.monitor.MonitorParser;
import cn.com.lanbemex.foundation.monitor.server.AbstractServlet;
import cn.com.lanbemex.foundation.monitor.server.HttpMonitorServlet;
import cn.com.lanbemex.foundation.service.sctp.CommandHandleResult;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

public class UddiClientmanagerServlet extends AbstractServlet implements
		HttpMonitorServlet {

	/**
	 * Template loaded by showClientList through getMonitorftl; the data passed to it carries the
	 * keys "clients" and "type".
	 */
	private static final String FTL_PATH = "ftl/manager/uddi-clientlist.ftl";

	private static final Log log = LogFactory.getLog(UddiClientmanagerServlet.class);
	
	@Override
	public void doGet(ChannelHandlerContext ctx, HttpRequest req) throws IOException {
		// QueryStringDecoder maps each parameter name to all its values, so
		// "?action=show&action=add" yields a two-element list for action.
		QueryStringDecoder queryStringDecoder = new QueryStringDecoder(req.getUri());
		Map<String, List<String>> params = queryStringDecoder.getParameters();
		List<String> action = params.get("action");
		// A missing or empty action list selects the listing page, and the return keeps control
		// out of the dispatch branch.
		if(action==null||action.size()==0){
			//列出所有的客户端
			String content = showClientList();
			printContent(ctx, req, content);
			return;
		}else{
			processAction(params,ctx,req);
		}
		
	}
	
	/**
	 * Only the first action value counts; a value such as "list" matches no branch, so no
	 * printContent call is made for the request.
	 */
	private void processAction(Map<String, List<String>> params,ChannelHandlerContext ctx, HttpRequest req) throws UnsupportedEncodingException {
		List<String> action = params.get("action");
		// Safe to index because doGet calls this only when the action list is non-empty.
		String dowork = action.get(0);
		if("show".equals(dowork)){
			processShowAction(ctx, req,params);
		}else if("update".equals(dowork)){
			processUpdateAction(ctx, req,params);
		}else if("delete".equals(dowork)){
			processDeleteAction(ctx, req,params);
		}else if("add".equals(dowork)){
			processAddAction(ctx, req,params);
		}
	}

	/**
	 * Order matters: validate, push to the backup controller, then apply locally, so a rejected
	 * rule never reaches either side.
	 */
	private void processAddAction(ChannelHandlerContext ctx, HttpRequest req,Map<String, List<String>> params) throws UnsupportedEncodingException {
		String name = getParamValue("name",params);
		String priority = getParamValue("priority",params);
		String minTokenNum = getParamValue("minTokenNum",params);
		String tokenNum = getParamValue("tokenNum",params);
		String description = getParamValue("description",params);
		String password = getParamValue("password",params);
		String containerList = getParamValue("containerList",params);
		String status = getParamValue("status",params);
		String maxWaitQueueLength = getParamValue("maxWaitQueueLength",params);
		
		String error = validateData(name, priority, minTokenNum, tokenNum,
				description, password, containerList, status,
				maxWaitQueueLength);
		// Any non-empty message from validateData is written back as the response body and nothing
		// else happens.
		if(!StringUtil.isNullString(error)){
			printContent(ctx, req,error);
			return ;
		}
		// Command map for the backup controller; its keys differ from the request names, for
		// example name becomes clientName and status becomes stoped.
		HashMap<String,String> input = new HashMap<String,String>();
		input.put("action", "addClient");
		input.put("clientName", name);
		input.put("description", description);
		input.put("password", password);
		input.put("tokenNum", tokenNum);
		input.put("containerList", containerList);
		input.put("stoped", status);
		input.put("priority", priority);
		input.put("minTokenNum", minTokenNum);
		input.put("maxWaitQueueLength", maxWaitQueueLength);
		CommandHandleResult cr = UDDIManager.getInstance().updateBackupUddiConfig(input);
		// A null result is not treated as failure, so the local add still proceeds in that case.
		if(cr!=null&&!cr.isSuccess()){
			printContent(ctx, req, "在备控增加客户端规则失败请检查");
			return ;
		}
		try{
			
			// Any exception from Integer.parseInt or addClient is logged and reported, but by this
			// point the backup controller has already received the addClient command and nothing
			// here reverts it.
			UDDIManager.getInstance().addClient(
					name,
					description,
					password,
					Integer.parseInt(priority),
					Integer.parseInt(minTokenNum),
					Integer.parseInt(tokenNum),
					containerList,
					Integer.parseInt(maxWaitQueueLength),
					status);
			printContent(ctx, req, "增加客户端路由规则成功");
			return ;
		}catch(Exception exp){
			log.error("增加客户端路由规则失败", exp);
			printContent(ctx, req, "增加客户端路由规则失败");
			return ;
		}
		
	}

	/**
	 * 数据验证
	 */
	private String validateData(String name, String priority,
			String minTokenNum, String tokenNum, String description, String password,
			String containerList, String status, String maxWaitQueueLength) {
		// Checks run in a fixed order and stop at the first failure; description, password and
		// status are never checked, so they may be empty.
		if(StringUtil.isNullString(name)){
			return "客户端的名称为空，无法保存";
		}
		if(StringUtil.isNullString(priority)||!StringUtil.isEntNum(priority)){
			return "客户端的有限级只能是数字";
		}
		if(StringUtil.isNullString(minTokenNum)||!StringUtil.isEntNum(minTokenNum)){
			return "保留的令牌数只能是数字";
		}
		if(StringUtil.isNullString(tokenNum)||!StringUtil.isEntNum(tokenNum)){
			return "分配的令牌比例只能是数字";
		}
		if(StringUtil.isNullString(containerList)){
			return "服务器列表不能为空";
		}
		if(StringUtil.isNullString(maxWaitQueueLength)||!StringUtil.isEntNum(maxWaitQueueLength)){
			return "最长等待队列只能是数字";
		}
		
		// Null means valid; callers test the result with isNullString, so an empty string would
		// also pass.
		return null;
	}

	/**
	 * Deletion follows the same backup-first rule: a failed backup result returns before
	 * deleteClient runs. The name is used as given, without validation.
	 */
	private void processDeleteAction(ChannelHandlerContext ctx, HttpRequest req,Map<String, List<String>> params) throws UnsupportedEncodingException {
		String name = getParamValue("name",params);
		HashMap<String,String> input = new HashMap<String,String>();
		input.put("action", "deleteClient");
		input.put("clientName", name);
		CommandHandleResult cr = UDDIManager.getInstance().updateBackupUddiConfig(input);
		if(cr!=null&&!cr.isSuccess()){
			printContent(ctx, req, "删除备控的客户端规则失败请检查");
			return ;
		}
		UDDIManager.getInstance().deleteClient(name);
		printContent(ctx, req, "删除客户端规则成功");
	}

	/**
	 * Mirrors processAddAction, except that the backup command is modifyClient and the local call
	 * is modifyClient.
	 */
	private void processUpdateAction(ChannelHandlerContext ctx, HttpRequest req,Map<String, List<String>> params) throws UnsupportedEncodingException {
		String name = getParamValue("name",params);
		String priority = getParamValue("priority",params);
		String minTokenNum = getParamValue("minTokenNum",params);
		String tokenNum = getParamValue("tokenNum",params);
		String description = getParamValue("description",params);
		String password = getParamValue("password",params);
		String containerList = getParamValue("containerList",params);
		String status = getParamValue("status",params);
		String maxWaitQueueLength = getParamValue("maxWaitQueueLength",params);
		String error = validateData(name, priority, minTokenNum, tokenNum,
				description, password, containerList, status,
				maxWaitQueueLength);
		if(!StringUtil.isNullString(error)){
			printContent(ctx, req,error);
			return ;
		}
		HashMap<String,String> input = new HashMap<String,String>();
		input.put("action", "modifyClient");
		input.put("clientName", name);
		input.put("description", description);
		input.put("password", password);
		input.put("tokenNum", tokenNum);
		input.put("containerList", containerList);
		input.put("stoped", status);
		input.put("priority", priority);
		input.put("minTokenNum", minTokenNum);
		input.put("maxWaitQueueLength", maxWaitQueueLength);
		// Same rule as for add: only a non-null, unsuccessful result stops the local change.
		CommandHandleResult cr = UDDIManager.getInstance().updateBackupUddiConfig(input);
		if(cr!=null&&!cr.isSuccess()){
			printContent(ctx, req, "修改备控客户端规则失败请检查");
			return ;
		}
		try{
			
			UDDIManager.getInstance().modifyClient(
					name,
					description,
					password,
					Integer.parseInt(priority),
					Integer.parseInt(minTokenNum),
					Integer.parseInt(tokenNum),
					containerList,
					Integer.parseInt(maxWaitQueueLength),
					status);
			printContent(ctx, req, "修改客户端路由规则成功");
			return ;
		}catch(Exception exp){
			log.error("修改客户端路由规则失败", exp);
			printContent(ctx, req, "修改客户端路由规则失败");
			return ;
		}
	}

	private void processShowAction(ChannelHandlerContext ctx, HttpRequest req,Map<String, List<String>> params) throws UnsupportedEncodingException {
		// A missing or empty name parameter becomes "" rather than null before the lookup.
		String name = params.get("name")==null ?"":params.get("name").size()==0?"":params.get("name").get(0);
		ClientDomain clientDomain = UDDIManager.getInstance().getClientDomain(name);
		// Builds an object-literal-style string by concatenation: unquoted keys, single-quoted
		// text values, and bare values for status and maxWaitQueueLength, e.g.
		// {name:'a',...,status:false,maxWaitQueueLength:10}. An unknown client yields just "{}".
		String result = "{";
		if(clientDomain!=null){
			result		+="name:'"+clientDomain.getName()+"'";
			result		+=",priority:'"+clientDomain.getPriority()+"'";
			result    	+=",minTokenNum:'"+clientDomain.getMinTokenNum()+"'";
			result     	+=",tokenNum:'"+clientDomain.getTokenNum()+"'";
			result 		+=",description:'"+clientDomain.getDescription()+"'";
			result 		+=",password:'"+clientDomain.getPassword()+"'";
			result 		+=",containerList:'"+clientDomain.containerListToStr()+"'";
			result  	+=",status:"+clientDomain.isStoped();
			result		+=",maxWaitQueueLength:"+clientDomain.getMaxWaitQueueLength();
			result     +="}";
		}else{
			result     +="}";
		}
		printContent(ctx, req, result);
	}

	private String showClientList() throws IOException{
		String ftlContent = getMonitorftl(FTL_PATH);
		// The map is a raw Hashtable, so each key is cast to String and each value to
		// ClientDomain; a value of another type would throw ClassCastException.
		Hashtable clientsmap = UDDIManager.getInstance().getClientMap();
		Iterator iterator = clientsmap.keySet().iterator();
		List list = new ArrayList();
		// Hashtable key iteration order is unspecified, so the listed order of clients is not
		// fixed.
		while(iterator.hasNext()){
			String key = (String)iterator.next();
			ClientDomain clientDomain = (ClientDomain)clientsmap.get(key);
			Map item = new HashMap();
			item.put("name", clientDomain.getName());
			// Numbers are turned into strings with +"" so every item value handed to the template
			// is text.
			item.put("priority", clientDomain.getPriority()+"");
			item.put("minTokenNum", clientDomain.getMinTokenNum()+"");
			item.put("tokenNum", clientDomain.getTokenNum()+"");
			item.put("description", clientDomain.getDescription());
			item.put("password", clientDomain.getPassword());
			item.put("containerList", clientDomain.containerListToStr());
			// The boolean stop flag is replaced by a display label for the template rather than
			// passed as true or false.
			item.put("status", clientDomain.isStoped()?"停用":"正常");
			list.add(item);
		}
		Map data = new HashMap();
		data.put("clients", list);
		// Tells the template whether this node is the main or the backup controller.
		data.put("type", UDDIManager.getInstance().isMainUDDIServer()?"主控":"备控");
		return MonitorParser.parseFtl(ftlContent, data);
		
	}
	
	@Override
	public void doPost(ChannelHandlerContext ctx, HttpRequest req) throws IOException {
		doGet(ctx,req);
	}

}
