/*
 * Serves runtime statistics from StatisticalLogicHandler over HTTP, with GET handled the same as
 * POST. Each request's parameters are copied into a map, the action and logic names are fixed, and
 * the map goes through a new BaseVO to the handler. The handler's response map is then printed. If
 * its "error" entry is "0", every other entry is written as a key=value line; otherwise a small
 * HTML page shows the error text.
 */
package cn.com.lanbemex.foundation.web;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.logic.handlers.StatisticalLogicHandler;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.webfaster.RequestUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>Title: 服务器运行状态监控Servlet类</p>
 * <p>Description: 调用统计逻辑处理器，输出服务器运行状态的监控信息。</p>
 */
public class StatisticalServlet extends HttpServlet {
    /**
     * Used for both the key=value output and the HTML error page, so the writer encodes both in
     * GBK.
     */
    private static final String CONTENT_TYPE = "text/html; charset=GBK";

    /**
     * Initialize global variables
     */
    public void init() throws ServletException {
    }

    /**
     * Process the HTTP Get request
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws
        ServletException, IOException {
        // GET shares POST's path, so a query string and a form body give the same result.
        doPost(request, response);
    }


    /**
     * 把请求参数交给统计逻辑处理器处理，返回处理结果
     * @param param
     */
    private HashMap handle(HashMap param) {
        // A new handler and VO are built on each call, so nothing is shared between requests.
        StatisticalLogicHandler logicHandler = new StatisticalLogicHandler();
        BaseVO vo = new BaseVO();
        vo.setRequestDataMap(param);
        // The handler reads the request map from the VO and fills in the response map on that same
        // VO, which is then returned.
        logicHandler.handle("", vo);
        return vo.getResponseDataMap();
    }


    /**
     * 处理请求
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        HashMap inputMap=RequestUtils.getRequestParameterMap(request);
        //人工设置mapping-action-name与logic-name
        inputMap.put("mapping-action-name","MonitorAction");
        // These puts come after the request parameters are read, so they replace any client values
        // sent under the same keys.
        inputMap.put("logic-name","statistical");

        LogMgr.debug(this.getClass(),"*******************************************");
        LogMgr.debug(this.getClass(),"监控请求的数据参数:"+inputMap+"\r\n");
        HashMap outPutMap=this.handle(inputMap);
        LogMgr.debug(this.getClass(),"\r\n监控返回的数据参数:"+outPutMap);
        LogMgr.debug(this.getClass(),"*******************************************\r\n");
        
        String error=(String) outPutMap.get("error");
        // The content type is set before getWriter so that the writer uses the GBK charset.
        response.setContentType(CONTENT_TYPE);
        PrintWriter out = response.getWriter();

        if(error.equals("0")){
            //将正确数据返回前端
            outPutMap.remove("error");
            // Lines come out in HashMap iteration order, so their order is not fixed between keys.
            Iterator i = outPutMap.keySet().iterator();
            while (i.hasNext()) {
              Object field = i.next();
              // Values are cast to String, and a null value prints as -1; for example, an entry
              // with key "count" and a null value prints "count=-1".
              out.println(field+"="+StringUtil.nvl((String)outPutMap.get(field),"-1"));
            }
        }else{
        //将发生错误的数据返回前端
            out.println("<html>");
            out.println("<head><title>Servlet1</title></head>");
            out.println("<body bgcolor=\"#ffffff\">");
            // The handler's error text is placed inside the page as it is.
            out.println("<p>出现错误,详细信息是["+error+"]!</p>");
            out.println("</body></html>");
        }
    }

    //Clean up resources
    public void destroy() {
    }
}
