/*
 * Serves a monitor page listing the containers known to the UDDI manager and the service ids
 * registered in them. With no action it renders the template with every container name and
 * preloads the service ids of the first container the iteration yields. The "loadservice" action
 * returns only table rows of service ids for a named container, and "reloadServiceFromConatiner"
 * asks the manager to reload a container's services and prints its message or a success text. POST
 * behaves as GET.
 */
package cn.com.lanbemex.foundation.monitor.server.servlet.manager;

import cn.com.lanbemex.foundation.architectures.soa.uddi.server.UDDIManager;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.domain.ContainerDomain;
import cn.com.lanbemex.foundation.monitor.MonitorParser;
import cn.com.lanbemex.foundation.monitor.server.AbstractServlet;
import cn.com.lanbemex.foundation.monitor.server.HttpMonitorServlet;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

public class UddiServiceListServlet extends AbstractServlet implements
	HttpMonitorServlet {

    private static final String FTL_PATH = "ftl/manager/uddi-servicelist.ftl";

    @Override
    public void doGet(ChannelHandlerContext ctx, HttpRequest req)
	    throws IOException {
	QueryStringDecoder queryStringDecoder = new QueryStringDecoder(req
		.getUri());
	Map<String, List<String>> params = queryStringDecoder.getParameters();
	List<String> action = params.get("action");
	if (action == null || action.size() == 0) {// 没有含参数，默认显示
	    String content = "";
	    content = showServiceList();
	    printContent(ctx, req, content);
	} else {// 含有action动作
	    // For any other method content stays "" and that empty body is still printed.
	    String method = action.get(0);
	    String content = "";
	    // The same containerName parameter feeds both actions.
	    String containerName = getParamValue("containerName", params);
	    if ("loadservice".equals(method)) {// 显示服务提供者信息
		content = showServiceContainer(containerName);

	    }else if ("reloadServiceFromConatiner".equals(method)) {// 从容器重新加载服务列表
		// The manager's return value is used as an error text: when StringUtil.isNullString
		// accepts it, it is replaced by the success message.
		content = UDDIManager.getInstance()
			.loadServiceUDDIFromContainer(containerName);
		if (StringUtil.isNullString(content)) {
		    content = "服务列表加载成功";
		}

	    }
	    printContent(ctx, req, content);
	}
    }

    /**
     * Returns bare HTML rows, one <tr><td> per id, for insertion into a table already on the page;
     * an empty id list yields "".
     */
    private String showServiceContainer(String containerName) {
	List<String> serviceids = UDDIManager.getInstance().getServicesOfContainer(
		containerName);
	String result = "";
	for (int i = 0; i < serviceids.size(); i++) {
	    result += "<tr><td>" + serviceids.get(i) + "</td></tr>";
	}

	return result;
    }

	private String showServiceList() throws IOException {
		Map<String,Object> data = new HashMap<String,Object>();
		Hashtable allcontainer = UDDIManager.getInstance().getContainerMap();
		Iterator containerIterator = allcontainer.keySet().iterator();
		List<Map<String, Object>> ll = new ArrayList<Map<String, Object>>();
		while (containerIterator.hasNext()) {

			String key = (String) containerIterator.next();
			ContainerDomain cd = (ContainerDomain) allcontainer.get(key);
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("servername", cd.getName());
			ll.add(item);
			// firstServer records the first container in the Hashtable's key order, which decides
			// whose services are preloaded.
			if (data.containsKey("firstServer") == false) {
				data.put("firstServer", cd.getName());
			}

		}
		data.put("serverlist", ll);
		data.put("type", UDDIManager.getInstance().isMainUDDIServer() ? "主控"
		: "备控");
		
		// With no containers firstServer is never set, so serviceids is left out of the template
		// data.
		if(data.containsKey("firstServer")){
			// 显示服务列表
			List<String> serviceids = UDDIManager.getInstance()
			.getServicesOfContainer((String) data.get("firstServer"));
		
			// A new list is assigned to ll here, so the serverlist entry already stored in data
			// keeps the container rows.
			ll = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < serviceids.size(); i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("serviceid", (String)serviceids.get(i));
				ll.add(item);
			}
			data.put("serviceids", ll);
		}
		String ftlContent = getMonitorftl(FTL_PATH);
		String content = MonitorParser.parseFtl(ftlContent, data);
		return content;
	}

    @Override
    public void doPost(ChannelHandlerContext ctx, HttpRequest req)
	    throws IOException {
	doGet(ctx, req);

    }
}
