/*
 * Builds the navigation bar from AppEnv.getMonitorManagerMenu, whose keys are URLs and whose
 * values are display names, and renders it through ftl/navbar.ftl. Menu entries appear in the key
 * iteration order of that map. POST is answered like GET.
 */
package cn.com.lanbemex.foundation.monitor.server.servlet;

import cn.com.lanbemex.foundation.monitor.MonitorParser;
import cn.com.lanbemex.foundation.monitor.server.AbstractServlet;
import cn.com.lanbemex.foundation.monitor.server.HttpMonitorServlet;
import cn.com.lanbemex.foundation.startup.AppEnv;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.http.HttpRequest;

/**
 * 导航页面解析
 */
public class NavbarSevlet extends AbstractServlet implements HttpMonitorServlet {

    @SuppressWarnings("unchecked")
    @Override
    public void doGet(ChannelHandlerContext ctx, HttpRequest req)
            throws IOException {
        String ftlContent = getMonitorftl("ftl/navbar.ftl");
        Map menus = AppEnv.getMonitorManagerMenu();
        List datas = new ArrayList();
        for (Iterator iterator = menus.keySet().iterator(); iterator.hasNext(); ) {
            Map item = new HashMap();
            String key = (String) iterator.next();
            item.put("name", menus.get(key));
            item.put("url", key);
            datas.add(item);
        }
        // The menus variable is reused for the template model {"menus": [{name, url}, ...]}. Only
        // the local variable is reassigned; the map obtained from AppEnv is left as it was.
        menus = new HashMap();
        menus.put("menus", datas);
        String content = MonitorParser.parseFtl(ftlContent, menus);
        printContent(ctx, req, content);
    }

    @Override
    public void doPost(ChannelHandlerContext ctx, HttpRequest req)
            throws IOException {
        doGet(ctx, req);
    }

}
