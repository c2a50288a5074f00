/*
 * Answers GET requests with a diagnostic page listing the request URI, URL, context path and
 * servlet path, along with the servlet context's name, hash code, real root path and string form
 * and the WebfasterFactory map, followed by a short fixed HTML body. The four request-derived
 * values pass through escapeHtml, which replaces & < > " and ' with entities. The context and
 * factory values are written as they are. The response is declared as HTML encoded in GBK.
 */
package cn.com.lanbemex.foundation.test;

import cn.com.lanbemex.foundation.webfaster.WebfasterFactory;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TestServlet extends HttpServlet {

	@Override
	public void destroy() {
	}

	private static final String CONTENT_TYPE = "text/html; charset=GBK";
	
	public void init() throws ServletException {
	    

	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	    // The content type is set before getWriter, so the writer picks up the GBK charset.
	    response.setContentType(CONTENT_TYPE);
	    PrintWriter out = response.getWriter();
	    out.println(new StringBuffer("RequestURI::").append(escapeHtml(request.getRequestURI())).toString());
	    out.println(new StringBuffer("RequestURL::").append(escapeHtml(request.getRequestURL())).toString());
	    out.println(this.getServletContext().getServletContextName());
	    out.println(this.getServletContext().hashCode());
	    out.println(new StringBuffer("contentpath::").append(escapeHtml(request.getContextPath())).toString());
	    out.println(new StringBuffer("realPath:").append(this.getServletContext().getRealPath("/")).toString());
	    out.println(this.getServletContext());
	    out.println(new StringBuffer("ServletPath::").append(escapeHtml(request.getServletPath())).toString());
	    out.println(WebfasterFactory.getInstance().getWebfasterMap());
	    out.println("<html>");
	    out.println("<head><title>TestServlet</title></head>");
	    out.println("<body bgcolor=\"#ffffff\">");
	    out.println("<p>The servlet has received a GET. This is the reply.</p>");
	    out.println("</body></html>");
	    
	}

	/**
	 * String.valueOf turns null into the text null, so a missing value prints as that word instead
	 * of throwing.
	 */
	private static String escapeHtml(Object value) {
	    // Capacity starts at the input length and grows as entities lengthen the text, e.g. "<a>"
	    // becomes "&lt;a&gt;".
	    String s = String.valueOf(value);
	    StringBuffer sb = new StringBuffer(s.length());
	    for (int i = 0; i < s.length(); i++) {
	        char c = s.charAt(i);
	        switch (c) {
	            // Each character is visited once, so entities produced here are never escaped
	            // again; for example, a & b becomes a &amp; b, not a &amp;amp; b.
	            case '&': sb.append("&amp;"); break;
	            case '<': sb.append("&lt;"); break;
	            case '>': sb.append("&gt;"); break;
	            case '"': sb.append("&quot;"); break;
	            case '\'': sb.append("&#39;"); break;
	            default: sb.append(c);
	        }
	    }
	    return sb.toString();
	}
}
