/*
 * Renders the services recorded by MonitorServerPersist through ftl/monitorserver.ftl, grouped
 * three to a row. If loading the services or rendering the template throws, the error is logged
 * and a fixed error page is sent instead. POST is answered like GET.
 */
package cn.com.lanbemex.foundation.monitor.server.servlet;

import cn.com.lanbemex.foundation.monitor.MonitorParser;
import cn.com.lanbemex.foundation.monitor.server.AbstractServlet;
import cn.com.lanbemex.foundation.monitor.server.HttpMonitorServlet;
import cn.com.lanbemex.foundation.monitor.server.MonitorServerPersist;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.DocumentException;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.http.HttpRequest;

/**
 * 监控首页解析显示
 */
public class MonitorIndexPageServlet extends AbstractServlet implements
        HttpMonitorServlet {
    private static final Log log = LogFactory
            .getLog(MonitorIndexPageServlet.class);

    @Override
    public void doGet(ChannelHandlerContext ctx, HttpRequest req)
            throws IOException {
        String content = "<html><head></head><body><h1>程序出错!!!!</h1></body></html>";
        try {
            Map monitorData = getMonitorServers();
            String pageTemp = getMonitorftl("ftl/monitorserver.ftl");

            content = MonitorParser.parseFtl(pageTemp, monitorData);
        } catch (Exception exp) {
            log.error("解析模板出错，错误信息", exp);
        }
        printContent(ctx, req, content);
    }

    /**
     * 读入监控服务信息，每行三个
     *
     * @return 模型所需的数据
     * @throws IOException
     * @throws DocumentException
     */
    @SuppressWarnings("unchecked")
    private static Map getMonitorServers() throws IOException,
            DocumentException {
        // Builds a model of the form {"servers": [{"row": [...]}, ...]}, where each row holds up
        // to three service entries.
        Map result = new HashMap();
        List slist = MonitorServerPersist.getAllMonitorServer();
        List table = new ArrayList();
        List row = null;
        // A new row starts at each index divisible by 3. A row is closed at index % 3 == 2 or at
        // the last index, which keeps a short final row. Example: 7 services close rows at indexes
        // 2, 5 and 6, giving sizes 3, 3 and 1. An empty list yields no rows.
        for (int i = 0; i < slist.size(); i++) {
            if (i % 3 == 0) {
                row = new ArrayList();
            }
            row.add(slist.get(i));
            if (i % 3 == 2 || i == slist.size() - 1) {
                Map maprow = new HashMap();
                maprow.put("row", row);
                table.add(maprow);
            }
        }
        result.put("servers", table);
        return result;
    }

    @Override
    public void doPost(ChannelHandlerContext ctx, HttpRequest req)
            throws IOException {
        doGet(ctx, req);
    }
}
