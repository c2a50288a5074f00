/*
 * Servlet front end for the CRUD tool: each GET or POST merges request parameters and session
 * attributes into one map, then adds the request path and a rebuilt full URL. It dispatches on
 * crudId and crudAction. A missing or unknown id gets a plain message, and reload rereads the
 * manager's definitions. show forwards to /fastqueryservlet with queryId crud_<id>, and any other
 * action writes the HTML generated by CRUDManager.
 */
package cn.com.lanbemex.foundation.tool.crud;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.webfaster.RequestUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CRUDServlet extends HttpServlet {
	/**
	 * 内容类型
	 */
	private final static String CONTENT_TYPE="text/html; charset=GBK";

	/**
	 * ignoreSessionAttributeList 不从session传递的参数
	 */
	private static ArrayList ignoreSessionAttributeList=null;


	/**
	 * 在本servlet被创建时,会调用init函数
	 * @throws ServletException
	 */
	public void init() throws ServletException {
		// Comma-separated names of session attributes that must not be merged into the request
		// data.
		String s = getServletConfig().getInitParameter("ignore-session-attribute-list");
		ignoreSessionAttributeList=SysUtil.translateStringToArrayList(s,",");
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
		// GET and POST are handled identically.
		doPost(request, response);
	}

  /**
   * 根据request的请求数据参数取得需要的完整RequestUrl参数
   * @param requestDataMap
   * @return
   */
  private String getRequestFullURL(HashMap requestDataMap) {
    StringBuffer strbuf = new StringBuffer();
    String requestURL = (String) requestDataMap.get("requestURL");
    strbuf.append(requestURL);

    //判断是否存在?号
    if(requestURL.indexOf("?") == -1){
      // Adds a placeholder first parameter so every real parameter can be appended with & without
      // checking.
      strbuf.append("?p=1");
    }

    Iterator i = requestDataMap.keySet().iterator();
    while (i.hasNext()) {
      String sParam = (String)i.next();
      // Internal routing keys are left out so they are not echoed back into the rebuilt URL.
      if (!sParam.equals("requestURL") && !sParam.equals("requestURL2") && !sParam.equals("_targetName") && !sParam.equals("logic-name") && !sParam.equals("mapping-action-name")) {
        Object value = requestDataMap.get(sParam);
        if (value != null) {
          if (value instanceof String) {
            String sValue = (String) value;
            strbuf.append("&"+sParam+"="+URLEncoder.encode(sValue));
          }
          else if (value instanceof String[]) {
            String[] temp = (String[]) value;
            for (int j=0;j<temp.length;j++) {
              String sValue = temp[j];
              strbuf.append("&"+sParam+"="+URLEncoder.encode(sValue));
            }
          }
        }
      }
    }

    return strbuf.toString();
  }

  /**
	 *
	 * @param request 请求信息变量
	 * @param response 输出
	 * @throws ServletException
	 * @throws IOException
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
    LogMgr.debug(this.getClass(), "\r\n*******************************************");
		String path = request.getRequestURI();
		LogMgr.debug(this.getClass(), "CRUDServlet["+SysUtil.getSysDate24()+"]收到来自用户["+request.getRemoteAddr()+"]的查询请求,URL为::"+path);

		HashMap requestDataMap = RequestUtils.getRequestParameterMap(request);
		HashMap sessionDataMap = RequestUtils.getSessionParameterMap(request);

		//从sessionDataMap中去掉ignoreSessionAttributeList中的参数
		for (int i=0;i<this.ignoreSessionAttributeList.size();i++) {
			// Ignored attributes are removed before the merge, so the request's own values for
			// those names survive.
			sessionDataMap.remove(ignoreSessionAttributeList.get(i));
		}

		//私人信息
		requestDataMap.putAll(sessionDataMap);
		// Session values overwrite same-named request parameters in the putAll above; requestURL
		// is set before requestURL2 because getRequestFullURL reads it.
		requestDataMap.put("requestURL", path);
    requestDataMap.put("requestURL2",getRequestFullURL(requestDataMap));
    LogMgr.debug(this.getClass(), "\r\n请求的数据参数::"+requestDataMap+"\r\n");

    // These keys can come from the session as well as from the request, because the maps were
    // merged above.
    String crudId = (String) requestDataMap.get("crudId");
    String crudAction = (String) requestDataMap.get("crudAction");

		response.setContentType(CONTENT_TYPE);
		//不要缓存页面
		response.setHeader("Cache-Control", "no-cache");
		PrintWriter out = response.getWriter();

    //判断是否传入了crudId
		if (StringUtil.isNullString(crudId)) {
      out.println("清传递crudId参数!");
      LogMgr.debug(this.getClass(), "*******************************************");
      return;
		}

    //判断crudId是否存在
		if (!CRUDManager.getInstance().existCRUD(crudId)) {
      // 输出前转义HTML特殊字符
      String safeCrudId = crudId.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
      // The id is escaped because it is echoed back into an HTML response.
      out.println("crudId["+safeCrudId+"]不存在!");
      LogMgr.debug(this.getClass(), "*******************************************");
      return;
		}

    //默认传入的crudAction为show动作
		if (StringUtil.isNullString(crudAction)) {
      // A request without crudAction is treated as show.
      crudAction = "show";
		}

    //重新初始化Config
		if ("reload".equals(crudAction)) {
			// Rereads the files into the existing maps and reloads the template, then returns
			// without rendering anything.
			CRUDManager.getInstance().reload();
      out.println("重新初始化成功!");
      LogMgr.debug(this.getClass(), "*******************************************");
      return;
		}

    //跳转到具体的Query的展现层去
		if ("show".equals(crudAction)) {
        // The query id travels as a request attribute, built from the crud_ prefix plus the
        // crudId.
        request.setAttribute("queryId","crud_"+crudId);
        request.setAttribute("queryAction","show");
        RequestDispatcher rd=getServletContext().getRequestDispatcher("/fastqueryservlet");
        rd.forward(request, response);
        return;
		}

		// 生成CRUD所定义HTML文件内容
		String responseHtml = CRUDManager.getInstance().generateCRUDHtml(crudId,requestDataMap);
		// Every action other than reload or show, including unrecognised names, reaches this
		// rendering path, and generateCRUDHtml has also added its entries to requestDataMap.
		out.println(responseHtml);
		out.flush();

    LogMgr.debug(this.getClass(), "*******************************************");
	}

	/**
	 * 当销毁该servlet时
	 */
	public void destroy() {
	}

}
