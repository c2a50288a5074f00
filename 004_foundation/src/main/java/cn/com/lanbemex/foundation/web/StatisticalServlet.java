package cn.com.lanbemex.foundation.web;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.webfaster.ActionHandlerForCommand;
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
 * Passes monitoring requests to the "statistical" logic and prints the returned values as key=value lines
 */
public class StatisticalServlet extends HttpServlet {

    /**
     * content type
     */
    private static final String CONTENT_TYPE_HTML = "text/html; charset=GBK";

    /**
     * destroy
     */
    public void destroy() {
    }

    /**
     * doGet
     * @param request
     * @param response
     * @throws ServletException if an error occurs
     * @throws IOException if an error occurs
     */
    public void doGet(HttpServletRequest request,
                      HttpServletResponse response) throws ServletException,
            IOException {

    	// GET is handled the same way as POST.
    	doPost(request, response );

    }

    /**
     * doPost
     * @param request
     * @param response
     * @throws ServletException if an error occurs
     * @throws IOException if an error occurs
     */
    public void doPost(HttpServletRequest request,
                       HttpServletResponse response) throws ServletException,
            IOException {

     	// The two fixed keys are put after the request parameters are copied, so they override
     	// request parameters with the same names.
     	HashMap parameterMap = RequestUtils.getRequestParameterMap( request );
     	parameterMap.put("mapping-action-name", "CommonAction");
     	parameterMap.put("logic-name", "statistical");
     	LogMgr.debug(this.getClass(), "*******************************************");
     	LogMgr.debug(this.getClass(), "监控请求的数据参数:" + parameterMap + "\r\n");
     	//使用通用的解析请求的类来处理此请求
     	ActionHandlerForCommand commandActionHandler=new ActionHandlerForCommand();
		// The handler's result map reports success with an "error" entry of "0".
		HashMap returnParam = commandActionHandler.handle(parameterMap);
		LogMgr.debug(this.getClass(), "\r\n监控返回的数据参数:" + returnParam);
		LogMgr.debug(this.getClass(), "*******************************************\r\n");

        // The result must contain an "error" entry, because a missing one makes the equals call
        // below throw NullPointerException.
        String action = (String) returnParam.get("error");

        response.setContentType(CONTENT_TYPE_HTML);

        PrintWriter out = response.getWriter();

        if(action.equals("0")){
            // The status entry is removed so that only data lines are printed.
            returnParam.remove("error");

            Iterator iter = returnParam.keySet().iterator();

            // Iteration follows HashMap order, so the order of the lines is not fixed.
            while(iter.hasNext()){
            	Object keyo = iter.next();
            	// Values must be Strings, and a null value prints as -1.
            	String value = (String)returnParam.get(keyo);
            	out.println(keyo+"="+StringUtil.nvl(value,"-1"));
            }

        }
        else{
            out.println("<html>");
            out.println("<head><title>Servlet1</title></head>");
            out.println("<body bgcolor=\"#ffffff\">");
            out.println("<p>出现错误,详细信息是[" + action + "]!</p>");
            out.println("</body></html>");
        }

    }

    /**
     * init
     * @throws ServletException if an error occurs
     */
    public void init() throws ServletException {
    }

}
