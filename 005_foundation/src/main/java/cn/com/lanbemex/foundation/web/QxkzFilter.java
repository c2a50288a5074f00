package cn.com.lanbemex.foundation.web;

import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  <p>Title: QxkzFilter.java</p>
 *  <p>Description: 这是权限控制过滤器，未登录的访问要访问的页面都将被转发到登录页面</p>
 */
public class QxkzFilter implements Filter {

    protected String loginPage = null; //登录的画面
    protected String ignoreURL = null; //不过滤的URL片段，以逗号分隔
    protected String KEY_USERNAME = null; //记录用户登录信息在session中的key的名字。

    protected ArrayList alIgnoreURL = new ArrayList();
    //初始化log对象
    protected static Log log = LogFactory.getLog(cn.com.lanbemex.foundation.web.QxkzFilter.class);
    protected FilterConfig filterConfig = null;

    public QxkzFilter() {
    }

    /**
     * destroy 方法运行时清空登录页面设置
     */
    public void destroy() {
        loginPage = null;
    }

    /**
     * 过滤器的主方法
     * @param servletRequest
     * @param response
     * @param chain
     * @throws IOException
     * @throws ServletException
     */
  public void doFilter(ServletRequest servletRequest, ServletResponse response, FilterChain chain) throws IOException,
          ServletException {
      HttpServletRequest request = (HttpServletRequest)servletRequest;
      HttpSession session = request.getSession();
      String url = request.getRequestURI().toString();

      if (KEY_USERNAME == null) KEY_USERNAME = "USERNAME";

      //判断是否登录，如果session中KEY_USERNAME对应的值为NULL表示未登录。
      if (session == null || session.getAttribute(KEY_USERNAME) == null) {
          //判断url中有无忽略列表中的字段，有就不过滤，没有才过滤
          if (!isIgnoreURL(url)) {
              //没有登录!
              log.error("来自IP:" + request.getRemoteAddr() + "用户访问页面" + url + "时没有登录!");

              if (!"XMLHttpRequest".equalsIgnoreCase(request.getHeader("x-requested-with")))
              {
                  filterConfig.getServletContext().getRequestDispatcher(loginPage).forward(servletRequest, response);
              }
              else
              {
                  HttpServletResponse rep = (HttpServletResponse)response;
                  rep.sendError(900);
              }
              return;
          }
      }

      chain.doFilter(request, response);
  }

    /**
     * 初始化，参数
     * loginPage: 登录页面
     *
     * @param filterConfig
     * @throws ServletException
     */
    public void init(FilterConfig filterConfig) throws ServletException {
        this.filterConfig = filterConfig;

        // 获取web.xml中loginPage的值
        loginPage = filterConfig.getInitParameter("loginPage");
        ignoreURL = filterConfig.getInitParameter("ignoreURL");
        KEY_USERNAME = filterConfig.getInitParameter("KEY_USERNAME");

        if (ignoreURL != null) {
            StringTokenizer st = new StringTokenizer(ignoreURL,",");
            while (st.hasMoreElements()) {
                String str = (String)st.nextElement();
                alIgnoreURL.add(str);
            }
        }
    }

    /**
     * 判断连接是否在忽略列表内
     * @param url
     * @return url包含忽略列表中的任一字段时返回true
     */
    public boolean isIgnoreURL(String url)
    {
        boolean flag = false;
        for (int i=0;i<alIgnoreURL.size();i++)
        {
            String str = (String)alIgnoreURL.get(i);
            int loc = url.indexOf(str);
            if (loc!=-1)
            {
                flag = true;
                break;
            }
        }

        return flag;
    }
}
