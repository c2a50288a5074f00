/*
 * Servlet that turns a submitted query, engine name and result count into an external search URL
 * and redirects the browser there, or answers with an error when no URL can be built. POST
 * requests go through the same path as GET.
 */
package cn.com.lanbemex.foundation.search;

import cn.com.lanbemex.foundation.util.StringUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SearchEngine extends HttpServlet {
    private static final String CONTENT_TYPE = "text/html; charset=GBK";

    //Initialize global variables
    public void init() throws ServletException {
    }

    //Clean up resources
    public void destroy() {
    }

    //Process the HTTP Get request
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        response.setContentType(CONTENT_TYPE);
        response.getWriter();

        String searchString = request.getParameter("searchString");
        String engine = request.getParameter("searchEngine");
        String numResults = request.getParameter("numResults");

        // makeURL returns null for a missing search string or an engine name not found in
        // SearchSpec's table.
        String url = SearchSpec.makeURL(engine, searchString, numResults);

        if (StringUtil.isNullString(url)) {
            sendErrorPage(response, "Missing search string or search engine.");
            return;
        } else {
            response.sendRedirect(url);
            return;
        }
    }

    //Process the HTTP Post request
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doGet(request, response);
    }

    private void sendErrorPage(HttpServletResponse response, String message)
            throws IOException {
        // The error goes out with status 404 and the message wrapped in an H2 heading.
        response.sendError(HttpServletResponse.SC_NOT_FOUND,
                           "<H2>" + message + "</H2>");
    }
}
