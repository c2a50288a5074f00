package cn.com.lanbemex.foundation.web;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * ResponseHeaderFilter is use for add header info to the response object
 */

public class ResponseHeaderFilter implements javax.servlet.Filter{

    /**
     * Stays null until init runs, and doFilter relies on it being set.
     */
    FilterConfig filterConfig = null;

    public ResponseHeaderFilter() {
    }

    /**
     * destroy
     */
    public void destroy() {
        this.filterConfig=null;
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
                         FilterChain chain)throws java.io.IOException,ServletException {
        HttpServletResponse auxResponse = (HttpServletResponse) response;
        // Every init parameter of the filter becomes a response header, with the parameter name as
        // the header name.
        Enumeration e = filterConfig.getInitParameterNames();
        while (e.hasMoreElements()) {
            String headerName = (String) e.nextElement();
            // addHeader appends rather than replaces, so a header that is already present gets a
            // second value.
            auxResponse.addHeader(headerName,
                    filterConfig.getInitParameter(headerName));
        }
        // Headers are added before the chain runs, so later code can still replace them with
        // setHeader.
        chain.doFilter(request, auxResponse);
    }

    /**
     * init
     * @param filterConfig
     */
    public void init(FilterConfig filterConfig) {
        this.filterConfig = filterConfig;

    }
}
