/*
 * Builds an Excel download from an HTML template file under the web application root. The template
 * name comes from the "xlsfile" parameter, or from the request attribute of that name, and the
 * rows come from the "xlsdata" attribute as a list of lists of strings. The text between the
 * template's row markers is copied once per row with its placeholders filled. The result is sent
 * with the Excel content type, and a name that resolves outside the root gets a 404.
 */
package cn.com.lanbemex.foundation.web;

import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class XLSServlet extends HttpServlet {
    private static final String CONTENT_TYPE = "text/html; charset=GBK";

    //Initialize global variables
    public void init() throws ServletException {
    }

    //Process the HTTP Get request
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws
        ServletException, IOException {
        doPost(request, response);
    }

    //Process the HTTP Post request
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws
        ServletException, IOException {
        String xlsFile=request.getParameter("xlsfile");
        ArrayList data=(ArrayList) request.getAttribute("xlsdata");
        if (xlsFile==null) { //说明使用的是Dispatcher传值，不是直接form submit
            xlsFile=(String) request.getAttribute("xlsfile");
        }
        // A missing name becomes empty, which points at the root itself.
        if (xlsFile==null) {
            xlsFile="";
        }
        response.setContentType("application/vnd.ms-excel");
        String filedir=this.getServletContext().getRealPath("/")+"/";
        // For example, with root /app and xlsfile "../etc/x", the path resolves to /etc/x, which
        // is outside /app, so the response is 404.
        if (!isWithinDir(filedir, filedir+xlsFile)) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        String xhtml=FileUtil.readFile(filedir+xlsFile);
        int trStartLoc=xhtml.indexOf("<!--<tr>-->");
        int trEndLoc=xhtml.indexOf("<!--</tr>-->");
        // The offset of 11 is the length of "<!--<tr>-->", so the row pattern starts just after
        // the opening marker.
        String trMode=xhtml.substring(trStartLoc+11,trEndLoc);
        StringBuffer out=new StringBuffer(xhtml.substring(0,trStartLoc));
        System.out.println(trMode);
        if (data!=null) {
            for (int i=0; i<data.size(); i++) {
                ArrayList al=(ArrayList) data.get(i);
                String tr=trMode;
                for (int j=0; j<al.size(); j++) {
                    // Placeholder $j$ takes column j; for example, the row ["a","b"] turns
                    // "$0$-$1$" into "a-b".
                    tr=StringUtil.replaceStr(tr, "$"+j+"$", (String) al.get(j));
                }
                out.append(tr);
            }
        }
        // The output resumes at the closing marker, so that marker stays in the output while the
        // opening one is dropped.
        out.append(xhtml.substring(trEndLoc));
        PrintWriter w=response.getWriter();
        w.println(StringUtil.GB2312ToISO8859_1(out.toString()));
        w.close();
    }

    private static boolean isWithinDir(String dir, String path) throws IOException {
        String base=new File(dir).getCanonicalPath();
        String target=new File(path).getCanonicalPath();
        // The trailing separator stops a sibling such as /app2 from counting as inside /app.
        String prefix=base.endsWith(File.separator) ? base : base+File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    //Clean up resources
    public void destroy() {
    }
}
