/*
 * Servlet filter that picks the entry servlet from the TaxId header. A missing or blank TaxId
 * forwards to /businessServlet, and TaxId "06" forwards to /businessServletMIME. It forwards the
 * request instead of calling the filter chain, so the request finishes in the chosen servlet.
 * Exceptions during forwarding are logged and not rethrown.
 */
package cn.com.lanbemex.foundation.slpt;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class ProtocolFilter extends HttpServlet implements Filter {

    /**
     * Single log4j logger shared by all filter instances.
     */
    private static Logger log = Logger.getLogger(ProtocolFilter.class.getName());
    private static final String CONTENT_TYPE = "text/html; charset=GBK";

    private FilterConfig filterConfig;

    /**
     * Stores the container-supplied configuration.
     */
    public void init(FilterConfig filterConfig) {
        this.filterConfig = filterConfig;
    }

    public void doFilter(ServletRequest servletrequest, ServletResponse servletresponse, FilterChain filterChain) {

        try {
            log.debug("进行过滤操作------");

            String url = "";
            String method = "";

            HttpServletRequest request = (HttpServletRequest) servletrequest;
            HttpServletResponse response = (HttpServletResponse) servletresponse;

            String taxId = request.getHeader("TaxId");
            // The header is trimmed, so a TaxId of whitespace only counts as blank and " 06 "
            // selects the MIME servlet.
            if (taxId == null || "".equals(taxId.trim())) {
                url = "/businessServlet";
            }

            if (taxId != null && "06".equals(taxId.trim())) {
                url = "/businessServletMIME";
            }

            RequestDispatcher requestdis = request.getRequestDispatcher(url);
            // Forwarding hands the request and response to the target servlet, which produces the
            // whole reply.
            requestdis.forward(request, response);
        } catch (Exception sx) {
            // Only the message is logged; the response is left as it stands and the chain is not
            // continued.
            log.error(new StringBuffer().append("过滤器异常：").append(sx.getMessage()).toString());
        }
    }

    public void destroy() {
    }
}
