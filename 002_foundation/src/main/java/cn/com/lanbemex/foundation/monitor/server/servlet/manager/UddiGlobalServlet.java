/*
 * Serves a monitor page for the global token request parameters. A request with no action renders
 * the template with the current values; on a backup controller the form is marked disabled. A
 * request with an action reads six parameters and passes them to updateUddiTokenParam, which only
 * acts on the main controller. That method pushes the values to the backup first, then applies and
 * saves them locally. It returns "1" on success, "0" on a backup, "-1" on an exception, or a
 * message when the backup rejects the change.
 */
package cn.com.lanbemex.foundation.monitor.server.servlet.manager;

import cn.com.lanbemex.foundation.architectures.soa.uddi.server.UDDIManager;
import cn.com.lanbemex.foundation.monitor.MonitorParser;
import cn.com.lanbemex.foundation.monitor.server.AbstractServlet;
import cn.com.lanbemex.foundation.monitor.server.HttpMonitorServlet;
import cn.com.lanbemex.foundation.service.sctp.CommandHandleResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

public class UddiGlobalServlet extends AbstractServlet implements HttpMonitorServlet {
	private final static String ftlpath = "ftl/manager/uddi-global.ftl";
	private final static Log log = LogFactory.getLog(UddiGlobalServlet.class);
	public void doGet(ChannelHandlerContext ctx, HttpRequest req)
			throws IOException {
		QueryStringDecoder queryStringDecoder = new QueryStringDecoder(req.getUri());
		Map<String, List<String>> params = queryStringDecoder.getParameters();
		List<String> action = params.get("action");
		if(action==null||action.size()==0){
			String ftlContent = this.getMonitorftl(ftlpath);
			
			String content = MonitorParser.parseFtl(ftlContent, getUddiParams());
			this.printContent(ctx, req, content);
			return;
		}
		else{
			// An absent parameter is passed on as null; a present one contributes its first value
			// only.
			String tokenRequestTimeout = params.get("tokenRequestTimeout")==null?null:(String)params.get("tokenRequestTimeout").get(0);		
			String tokenReturnTimeout = params.get("tokenReturnTimeout")==null?null:(String)params.get("tokenReturnTimeout").get(0);
			String maxHoldTokentime = params.get("maxHoldTokentime")==null?null:(String)params.get("maxHoldTokentime").get(0);
			String isolationMinToken = params.get("isolationMinToken")==null?null:(String)params.get("isolationMinToken").get(0);
			String releaseMaxToken = params.get("releaseMaxToken")==null?null:(String)params.get("releaseMaxToken").get(0);
			String totalTokenNum = params.get("totalTokenNum")==null?null:(String)params.get("totalTokenNum").get(0);
			
			// The result code or message is printed as the whole response body.
			String result = updateUddiTokenParam(tokenRequestTimeout,tokenReturnTimeout,maxHoldTokentime,isolationMinToken,releaseMaxToken,totalTokenNum);
			this.printContent(ctx, req, result);
		}
		
	
		
	}

	private Map getUddiParams() {
		Map result = new HashMap();
		result.put("totalTokenNum", UDDIManager.getInstance().getTokenRequestParamDomain().getTotalTokenNum()+"");
		result.put("tokenRequestTimeout", UDDIManager.getInstance().getTokenRequestParamDomain().getTokenRequestTimeout()+"");
		result.put("tokenReturnTimeout", UDDIManager.getInstance().getTokenRequestParamDomain().getTokenReturnTimeout()+"");
		// The stored value is shown divided by 1000 with integer division, so 2500 is displayed as
		// 2.
		int maxHoldTokentime =UDDIManager.getInstance().getTokenRequestParamDomain().getMaxHoldTokentime();maxHoldTokentime /= 1000;
		result.put("maxHoldTokentime", maxHoldTokentime+"");
		result.put("isolationMinToken", UDDIManager.getInstance().getTokenRequestParamDomain().getIsolationMinToken()+"");
		result.put("releaseMaxToken", UDDIManager.getInstance().getTokenRequestParamDomain().getReleaseMaxToken()+"");
		// "disable" is empty on the main controller and "disabled" on the backup, letting the
		// template lock the inputs where edits would be refused.
		if(UDDIManager.getInstance().isMainUDDIServer()){
			result.put("type", "主控");
			result.put("disable","");
		}
		else{
			result.put("type", "备控");
			result.put("disable","disabled");
		}
		return result;
	}

	private String updateUddiTokenParam(String tokenRequestTimeout, String tokenReturnTimeout, String maxHoldTokentime, String isolationMinToken, String releaseMaxToken, String totalTokenNum) {
		try{
			// A backup controller refuses the change and returns "0" without contacting anyone.
			if(!UDDIManager.getInstance().isMainUDDIServer()) return "0";
			HashMap input = new HashMap();
	        input.put("action", "settokenrequestparam");
	        input.put("tokenRequestTimeout", tokenRequestTimeout);
	        input.put("tokenReturnTimeout", tokenReturnTimeout);
	        input.put("maxHoldTokentime", maxHoldTokentime);
	        input.put("isolationMinToken", isolationMinToken);
	        input.put("releaseMaxToken", releaseMaxToken);
	        input.put("totalTokenNum", totalTokenNum);
	        // The backup is updated first; a null result counts as success.
	        CommandHandleResult cr = UDDIManager.getInstance().updateBackupUddiConfig(input);
	        if(cr!=null&&!cr.isSuccess()){
	        	return "更新备控的全局参数出错，参数设置失败";
	        }
			// Applies the values locally and then saves the configuration; the save comes after
			// the update so that it writes the new values.
			UDDIManager.getInstance().updateUddiTokenParam(totalTokenNum,tokenRequestTimeout,tokenReturnTimeout,maxHoldTokentime,isolationMinToken,releaseMaxToken);
			UDDIManager.getInstance().saveSoaUDDIConfigToConfig();
			return "1";
		}
		catch(Exception exp){
			log.error(exp);
			return "-1";
		}
	}

	public void doPost(ChannelHandlerContext ctx, HttpRequest req)
			throws IOException {
		doGet(ctx,req);
	}
	
}
