package cn.com.lanbemex.foundation.web;

import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * QxkzFilter forwards requests without a logged-in user to the login page
 */
public class QxkzFilter  implements Filter {
    
    /**
     * login page
     */
    protected String loginPage = null;
    /**
     * ignoreURL in web.xml
     */
    protected String ignoreURL = null;
    
    /**
     * KEY_USERNAME in web.xml
     */
    protected String KEY_USERNAME = null;
    /**
     * URL fragments that need no login
     */
    protected ArrayList alIgnoreURL = new ArrayList();

    protected static Log log = LogFactory.getLog(QxkzFilter.class); 
    
   
    /**
     * filterConfig
     */
    protected FilterConfig filterConfig = null;


    public QxkzFilter() {
    }

    /**
     * destroy
     */
    public void destroy() {
        this.loginPage = null;
    }

    /**
     * doFilter
     * @param request
     * @param response
     * @param chain
     * @throws javax.servlet.ServletException if an error occurs
     * @throws java.io.IOException if an error occurs
     */
    public void doFilter(ServletRequest request,
                         ServletResponse response,
                         FilterChain chain) throws
            IOException, ServletException {
    	HttpServletRequest requestHttp = (HttpServletRequest)request;
    
        HttpSession session = requestHttp.getSession();

        String requestURI = requestHttp.getRequestURI().toString();

        /**
         * session key of the user name, defaults to USERNAME when not configured
         */
         if (KEY_USERNAME == null)
         	KEY_USERNAME = "USERNAME" ;
         
        if (session != null && session.getAttribute(KEY_USERNAME) != null ||
            isIgnoreURL(requestURI)) {
            chain.doFilter(requestHttp, response);
        } else {
            log.error("来自IP:"+
                    requestHttp.getRemoteAddr()+
                    "用户访问页面"+
                    requestURI+
                    "时没有登录!"+
                    session.getId());
            ServletContext context = this.filterConfig.getServletContext();
            RequestDispatcher dispatcher = context.getRequestDispatcher(this.loginPage);
            dispatcher.forward(request,response);
        }
    }

    /**
     * init
     * @param filterConfig
     * @throws ServletException if an error occurs
     */
    public void init(FilterConfig filterConfig) throws ServletException {
        this.filterConfig = filterConfig;
        this.loginPage = filterConfig.getInitParameter("loginPage");
        this.ignoreURL = filterConfig.getInitParameter("ignoreURL");
        this.KEY_USERNAME = filterConfig.getInitParameter("KEY_USERNAME");
        //split ignoreURL by comma
        StringTokenizer st = new StringTokenizer(this.ignoreURL,",");
        while(st.hasMoreElements()) {
            String ignoreUrl = (String)st.nextElement();
            alIgnoreURL.add(ignoreUrl);
        }
    }
    /**
     * checks whether the URI contains one of the ignored URL fragments
     * @param requestURI
     * @return boolean
     */
    public boolean isIgnoreURL(String requestURI) {
        for(int i = 0;i < this.alIgnoreURL.size();i++) {
            if (requestURI.indexOf((String)this.alIgnoreURL.get(i)) != -1)
                return true;
        }
        return false;
    }    
}
