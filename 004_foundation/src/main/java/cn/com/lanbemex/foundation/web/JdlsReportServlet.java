/*
 * Builds a Jasper report from request and session parameters and sends it to the browser as PDF or
 * as HTML, with the HTML optionally shown one page at a time under a navigation bar. doPost merges
 * the request parameters into the session parameter map and checks the requested output type. It
 * then either runs ActionHandlerForCommand to produce a JasperPrint or reuses the one cached in
 * the session under JASPER_PRINT. Page-by-page HTML stores that print and an image map
 * (IMAGES_MAP) in the session, and its links carry print-data-generated=1 so later requests reuse
 * the cached print unless reload=1 is also sent. The types xls, csv and xml pass validation but
 * only get a message page back.
 */
package cn.com.lanbemex.foundation.web;

import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.webfaster.ActionHandlerForCommand;
import cn.com.lanbemex.foundation.webfaster.RequestUtils;

import dori.jasper.engine.JRExporterParameter;
import dori.jasper.engine.JasperExportManager;
import dori.jasper.engine.JasperPrint;
import dori.jasper.engine.export.JRHtmlExporter;
import dori.jasper.engine.export.JRHtmlExporterParameter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JdlsReportServlet
    extends HttpServlet
{
    /**
     * Shared by exportHtml, writeErrorPage and writeMessagePage, and matches the GBK charset
     * declared in the meta tag of the paged HTML.
     */
    private static String contentType = "text/html; charset=GBK";

    /*________________________  methods  _________________________________________*/


    private String buildRequestUrl(HashMap parameterMap)
    {
        // Rebuilds the current URL from the merged parameter map so the navigation links repeat
        // the same report query; callers then append their own navigation keys.
        StringBuffer buffer        = new StringBuffer();
        // doPost stores the request URI under this key before any call reaches here, so the lookup
        // is expected to be non-null.
        String       requestURL    = (String)parameterMap.get("requestURL");
        buffer.append(requestURL);
        // Adding a dummy p=1 gives the URL a query string, so every later parameter can be joined
        // with "&". For example "/report" becomes "/report?p=1&type=html"; p itself is skipped
        // below so it is not repeated.
        if (requestURL.indexOf("?") == -1)
        {
            buffer.append("?p=1");
        }
        Iterator parameterNameIt = parameterMap.keySet().iterator();
        while(parameterNameIt.hasNext())
        {
            String parameterName  = (String)parameterNameIt.next();
            Object parameterValue = parameterMap.get(parameterName);
            // Only non-blank String values are carried into the link; other value types and
            // whitespace-only strings are dropped.
            if (parameterValue instanceof String)
            {
                String stringValue = (String)parameterValue;
                if ((stringValue != null) && (stringValue.trim().length() != 0))
                {
                    // These keys describe navigation state, and callers append fresh values for
                    // them, so old values must not leak into the link. requestURL is not in this
                    // list, so it is carried along as a parameter too.
                    if (parameterName.equals("print-data-generated") ||
                        parameterName.equals("p") ||
                        parameterName.equals("page") ||
                        parameterName.equals("reload"))
                    {
                        continue;
                    }
                    // Both name and value go through escapeHtml because the URL ends up inside a
                    // double-quoted href attribute. HashMap iteration order decides the order of
                    // the appended pairs.
                    buffer.append(new StringBuffer("&").append(escapeHtml(parameterName)).append("=").append(escapeHtml(stringValue)).toString());
                }
            }
        }
        return buffer.toString();
    }

    // Escapes text for safe inclusion in HTML content and attributes
    private static String escapeHtml(String text)
    {
        // Null passes through unchanged, so StringBuffer.append in the page writers prints the
        // text "null" for a missing exception message.
        if (text == null)
        {
            return null;
        }
        // The ampersand is replaced first so the entities produced by the later replacements are
        // not escaped again; "a<b&c" becomes "a&lt;b&amp;c".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    private void exportHtml(HttpServletRequest request, HttpServletResponse response, JasperPrint jasperPrint, boolean pageByPage, HashMap parameterMap)
        throws Exception
    {
        response.setContentType(contentType);

        JRHtmlExporter exporter = new JRHtmlExporter();

        // Without paging, the whole report is written straight to the response writer. The fresh
        // image map is put into the session before export, and the exporter records report images
        // in it.
        if (pageByPage == false)
        {
            HashMap imageMap = new HashMap();

            request.getSession().setAttribute("IMAGES_MAP",imageMap);

            exporter.setParameter(JRExporterParameter.JASPER_PRINT,jasperPrint);    
            exporter.setParameter(JRExporterParameter.OUTPUT_WRITER    ,response.getWriter());
            exporter.setParameter(JRHtmlExporterParameter.IMAGES_MAP   , imageMap);
            exporter.setParameter(JRHtmlExporterParameter.IMAGES_URI   , "report_image?image=");
            exporter.exportReport();
            return;
        }

        // The print is cached so that later page links (print-data-generated=1 without reload) can
        // render another page without running the report again.
        request.getSession().setAttribute("JASPER_PRINT",jasperPrint);

        // With a null page list the last index stays 0. With an empty list it becomes -1, and the
        // clamping below then leaves pageIndex at -1.
        int lastPageIndex = 0;
        if (jasperPrint.getPages() != null)
        {
            lastPageIndex = jasperPrint.getPages().size() - 1;
        }

        String pageIndexStr = request.getParameter("page");
        int pageIndex = 0;
        // A missing or non-numeric page parameter makes parseInt throw, and the empty catch leaves
        // pageIndex at 0, the first page.
        try
        {
            pageIndex = Integer.parseInt(pageIndexStr);
        }
        catch(Exception e)
        {
        }

        // Clamps the requested page into range; with 10 pages (lastPageIndex 9), page=15 gives 9
        // and page=-3 gives 0.
        if (pageIndex < 0)
        {
            pageIndex = 0;
        }

        if (pageIndex > lastPageIndex)
        {
            pageIndex = lastPageIndex;
        }
        
        StringBuffer buffer = new StringBuffer();
        
        // Preloads the navigation icons from resources next to this class. The map replaces any
        // earlier IMAGES_MAP in the session, and the exporter adds the report's own images to it
        // under the same report_image?image= scheme.
        HashMap imageMap = new HashMap();


        imageMap.put("reload_gif"    , FileUtil.readFileToBytes(this.getClass().getResourceAsStream("resource/reload.GIF")));
        imageMap.put("first_gif"     , FileUtil.readFileToBytes(this.getClass().getResourceAsStream("resource/first.GIF")));
        imageMap.put("first_grey_gif", FileUtil.readFileToBytes(this.getClass().getResourceAsStream("resource/first_grey.GIF")));
        imageMap.put("previous_gif"      , FileUtil.readFileToBytes(this.getClass().getResourceAsStream("resource/previous.GIF")));
        imageMap.put("previous_grey_gif" , FileUtil.readFileToBytes(this.getClass().getResourceAsStream("resource/previous_grey.GIF")));
        imageMap.put("next_gif"      , FileUtil.readFileToBytes(this.getClass().getResourceAsStream("resource/next.GIF")));
        imageMap.put("next_grey_gif" , FileUtil.readFileToBytes(this.getClass().getResourceAsStream("resource/next_grey.GIF")));
        imageMap.put("last_gif"      , FileUtil.readFileToBytes(this.getClass().getResourceAsStream("resource/last.GIF")));
        imageMap.put("last_grey_gif" , FileUtil.readFileToBytes(this.getClass().getResourceAsStream("resource/last_grey.GIF")));

        request.getSession().setAttribute("IMAGES_MAP",imageMap);

        exporter.setParameter(JRExporterParameter.JASPER_PRINT,jasperPrint);    
        // Output goes to a buffer, not the writer, so the navigation bar can be written first. The
        // empty header, footer and between-pages HTML make the result a bare fragment that fits
        // into the table cell below.
        exporter.setParameter(JRExporterParameter.OUTPUT_STRING_BUFFER,buffer);
        exporter.setParameter(JRHtmlExporterParameter.IMAGES_MAP   , imageMap);
        exporter.setParameter(JRHtmlExporterParameter.IMAGES_URI   , "report_image?image=");
        exporter.setParameter(JRExporterParameter.PAGE_INDEX,new Integer(pageIndex));
        exporter.setParameter(JRHtmlExporterParameter.HTML_HEADER,"");
        exporter.setParameter(JRHtmlExporterParameter.BETWEEN_PAGES_HTML,"");
        exporter.setParameter(JRHtmlExporterParameter.HTML_FOOTER,"");

        exporter.exportReport();

        PrintWriter writer = response.getWriter();
        writer.println("<html>");
        writer.println("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=GBK\">");
        writer.println("<head>");
        writer.println("  <style type=\"text/css\"> a {text-decoration: none}     </style>");
        writer.println("</head>");
        writer.println("<body text=\"#000000\" link=\"#000000\" alink=\"#000000\" vlink=\"#000000\">");
        writer.println("<table width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">");
        writer.println("<tr>");
        writer.println("  <td width=\"50%\">&nbsp;</td>");
        writer.println("  <td align=\"left\">");
        writer.println("    <hr size=\"1\" color=\"#000000\">");
        writer.println("    <table width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">");
        writer.println("      <tr>");


        // The reload link sends print-data-generated=1 and reload=1, which makes doPost run the
        // handler again. buildRequestUrl drops page, so the reloaded view starts at page 0.
        writer.println(new StringBuffer("        <td><a href=\"")
        .append(buildRequestUrl(parameterMap))
        .append("&")
        .append("print-data-generated")
        .append(new StringBuffer("=").append("1").toString())
        .append("&")
        .append("reload")
        .append(new StringBuffer("=").append("1").toString())
        .append("\"><img src=\"report_image?image=reload_gif\" border=\"0\"></a></td>")
        .toString());


        writer.println("        <td>&nbsp;&nbsp;&nbsp;</td>");

        // First and previous are live links only after the first page; otherwise grey, unlinked
        // icons are shown. At pageIndex 3 they point to page=0 and page=2.
        if (pageIndex > 0)
        {
            writer.println(new StringBuffer("        <td><a href=\"")
            .append(buildRequestUrl(parameterMap))
            .append("&")
            .append("print-data-generated")
            .append(new StringBuffer("=").append("1").append("&page=").append(0).toString())
            .append("\"><img src=\"report_image?image=first_gif\" border=\"0\"></a></td>")
            .toString());
            writer.println(new StringBuffer("        <td><a href=\"")
            .append(buildRequestUrl(parameterMap))
            .append("&")
            .append("print-data-generated")
            .append(new StringBuffer("=").append("1").append("&page=").append(pageIndex-1).toString())
            .append("\"><img src=\"report_image?image=previous_gif\" border=\"0\"></a></td>")
            .toString());
        }
        else
        {
            writer.println("        <td><img src=\"report_image?image=first_grey_gif\" border=\"0\"></td>");
            writer.println("        <td><img src=\"report_image?image=previous_grey_gif\" border=\"0\"></td>");
        }

        // Next and last are live only before the final page; with lastPageIndex 9 and pageIndex 3
        // they point to page=4 and page=9.
        if (pageIndex < lastPageIndex)
        {
            writer.println(new StringBuffer("        <td><a href=\"")
            .append(buildRequestUrl(parameterMap))
            .append("&")
            .append("print-data-generated")
            .append(new StringBuffer("=").append("1").append("&page=").append(pageIndex+1).toString())
            .append("\"><img src=\"report_image?image=next_gif\" border=\"0\"></a></td>")
            .toString());
            writer.println(new StringBuffer("        <td><a href=\"")
            .append(buildRequestUrl(parameterMap))
            .append("&")
            .append("print-data-generated")
            .append(new StringBuffer("=").append("1").append("&page=").append(lastPageIndex).toString())
            .append("\"><img src=\"report_image?image=last_gif\" border=\"0\"></a></td>")
            .toString());
        }
        else
        {
            writer.println("        <td><img src=\"report_image?image=next_grey_gif\" border=\"0\"></td>");
            writer.println("        <td><img src=\"report_image?image=last_grey_gif\" border=\"0\"></td>");
        }

        writer.println("        <td width=\"100%\">&nbsp;</td>");
        writer.println("      </tr>");
        writer.println("    </table>");
        writer.println("    <hr size=\"1\" color=\"#000000\">");
        writer.println("  </td>");
        writer.println("  <td width=\"50%\">&nbsp;</td>");
        writer.println("</tr>");
        writer.println("<tr>");
        writer.println("  <td width=\"50%\">&nbsp;</td>");
        writer.println("  <td align=\"center\">");
        // The exported single-page HTML goes into the centre cell, between two 50% spacer cells.
        writer.println(buffer.toString());
        writer.println("  </td>");
        writer.println("  <td width=\"50%\">&nbsp;</td>");
        writer.println("</tr>");
        writer.println("</table>");
        writer.println("</body>");
        writer.println("</html>");
    }

    private void exportPdf(HttpServletResponse response, JasperPrint jasperPrint)
        throws Exception
    {
        // The whole report is rendered to PDF in memory, so the exact byte count can be sent as
        // the content length.
        byte[] data = JasperExportManager.exportReportToPdf(jasperPrint);
        
        if ((data != null) && (data.length > 0))
        {
            response.setContentType("application/pdf");
            response.setContentLength(data.length);

            OutputStream out = response.getOutputStream();
            out.write(data,0,data.length);
            out.flush();
            out.close();
        }
        else
        {
            // An empty or null PDF result gets an HTML message page instead of an empty PDF
            // response.
            writeMessagePage(response,"打印数据为空");
        }
    }

    /**
     * Shows the escaped exception message and then the stack trace inside a pre block, using the
     * same content type as the other HTML pages.
     */
    private void writeErrorPage(HttpServletResponse response, Exception e)
        throws IOException
    {
        response.setContentType(contentType);
        PrintWriter writer = response.getWriter();
        writer.println("<html>");
        writer.println("<head>");
        writer.println("<title>报表打印</title>");
        writer.println("</head>");
        writer.println("<body bgcolor=\"white\">");
        writer.println(new StringBuffer("<span class=\"bnew\">打印失败,错误为[").append(escapeHtml(e.getMessage())).append("]!</span>").toString());
        writer.println("<pre>");
        e.printStackTrace(writer);
        writer.println("</pre>");
        writer.println("</body>");
        writer.println("</html>");
    }

    private void writeMessagePage(HttpServletResponse response, String message)
        throws IOException
    {
        response.setContentType(contentType);
        PrintWriter writer = response.getWriter();
        writer.println("<html>");
        writer.println("<head>");
        writer.println("<title>报表打印</title>");
        writer.println("</head>");
        writer.println("<body bgcolor=\"white\">");
        writer.println(new StringBuffer("<span class=\"bold\">打印失败,错误为[").append(escapeHtml(message)).append("]!</span>").toString());
        writer.println("</body>");
        writer.println("</html>");
    }

    /**
     * Lazily filled by main through classForName and then reused on later reads.
     */
    static Class reportServletClass;

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError so the call can be used
     * inside an expression.
     */
    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public void destroy()
    {
    }

    /**
     * GET and POST are handled the same way, so report links built by exportHtml work as plain GET
     * requests.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
           throws ServletException, IOException
    {
         this.doPost(request,response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response)
           throws ServletException, IOException
    {
        // Request values overwrite entries with the same key in the session parameter map. The
        // merged map is what the handler receives and what exportHtml uses to build its links.
        HashMap parameterMap = RequestUtils.getRequestParameterMap(request);

        parameterMap.put("requestURL",request.getRequestURI());

        HashMap sessionParameterMap = RequestUtils.getSessionParameterMap(request);
        sessionParameterMap.putAll(parameterMap);
        // The action name is fixed here after the merge, so a request parameter with this key
        // cannot replace it.
        sessionParameterMap.put("mapping-action-name","CommonAction");

        // type is read from the merged map, so a value left over from the session applies when the
        // request omits it; anything outside the five listed types stops here with a message page.
        String type = StringUtil.nvl((String)sessionParameterMap.get("type"));
        
        if (! (type.equals("pdf") || type.equals("html") || type.equals("xls") || type.equals("csv") || type.equals("xml")))
        {
            writeMessagePage(response,new StringBuffer("错误的打印输出类型(").append(type).append("),正确为[pdf,html,xls,csv,xml]之一").toString());
            return;
        }

        JasperPrint jasperPrint = null;

        String error = "";

        String pageByPageStr = StringUtil.nvl((String)sessionParameterMap.get("page-by-page"));
        // The two navigation flags are read from the request parameters only, while page-by-page
        // comes from the merged map.
        String printDataGenerateFlag = StringUtil.nvl((String)parameterMap.get("print-data-generated"));
        String reloadFlag = StringUtil.nvl((String)parameterMap.get("reload"));

        // The cached print is used only when page-by-page=1 and print-data-generated=1 are both
        // present and reload is not 1. Every other combination runs the report handler again.
        if (pageByPageStr.equals("1") && printDataGenerateFlag.equals("1"))
        {
            if (reloadFlag.equals("1"))
            {

                HashMap resultMap = new ActionHandlerForCommand().handle(sessionParameterMap);
                jasperPrint       = (JasperPrint) resultMap.get("result");
                // The handler's result map gives the print under "result" and a status under
                // "error", where "0" means success.
                error             = (String) resultMap.get("error");
            }
            else
            {
                jasperPrint = (JasperPrint)request.getSession().getAttribute("JASPER_PRINT");
                // Marks the cached print as usable so the export branch below runs.
                error       = "0";
            }
        }
        else
        {
            HashMap resultMap = new ActionHandlerForCommand().handle(sessionParameterMap);
            jasperPrint       = (JasperPrint) resultMap.get("result");
            error             = (String) resultMap.get("error");
        }

        if (error.equals("0"))
        {
            try
            {
                // The checks are separate ifs, but only one can match because type holds a single
                // validated value.
                if (type.equals("pdf"))
                {
                    this.exportPdf(response,jasperPrint);
                }
                if (type.equals("html"))
                {
                    // The merged session map is passed on so the navigation links repeat
                    // session-held values as well as request values.
                    this.exportHtml(request,response,jasperPrint,pageByPageStr.equals("1") ? true : false,sessionParameterMap);
                }
                if (type.equals("xls"))
                {
                    writeMessagePage(response,new StringBuffer("打印输出类型(").append(type).append(")未实现").toString());
                }
                if (type.equals("csv"))
                {
                    writeMessagePage(response,new StringBuffer("打印输出类型(").append(type).append(")未实现").toString());
                }
                if (type.equals("xml"))
                {
                    writeMessagePage(response,new StringBuffer("打印输出类型(").append(type).append(")未实现").toString());
                }
            }
            catch (Exception e)
            {
                // Any exception from exporting or writing becomes an error page showing its
                // message and stack trace.
                this.writeErrorPage(response,e);
                return;
            }
        }
        else
        {
            // A non-"0" status is shown to the user as the message text.
            this.writeMessagePage(response,error);
            return;
        }
    }

    public void init()
           throws ServletException
    {
    }

    public static void main(String[] args)
            {
                // Loads the reload icon through the lazily resolved class and prints the byte
                // array's default toString, showing whether the resource can be read from the
                // classpath.
                System.out.println(FileUtil.readFileToBytes((reportServletClass != null ? reportServletClass : (reportServletClass = classForName("cn.com.lanbemex.foundation.web.JdlsReportServlet"))).getResourceAsStream("resource/reload.GIF")));
    }
}
