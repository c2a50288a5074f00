/*
 * Serves a PDF chosen by which request attribute an earlier component has set. service resolves
 * every file under the pdfconfig directory of AppEnv's config path and builds one PDFCreator from
 * userConfig.xml there. It then checks the object, pdf, fo, xml and xmlcontent attributes in that
 * order and handles only the first one present. Each branch writes bytes to the response output
 * stream, and when no attribute is set an HTML error page is written instead. A request with
 * parameter test=1 also runs Testor.test first.
 */
package cn.com.lanbemex.foundation.web;

import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.PDFCreator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Generates PDF output from request attributes.
 */
public class PDFServlet extends HttpServlet {

	/**
     * content type of the generated PDF
     */
    private static final String CONTENT_TYPE_PDF = "application/pdf";

    /**
     * request attribute holding an object to render as PDF
     */
    private static final String ATTR_OBJECT ="object";
    /**
     * request attribute holding an FO file name
     */
    private static final String ATTR_FO = "fo";
    /**
     * Request attribute whose presence alone selects the XML branch; its value is never read
     * because that branch uses a fixed file name.
     */
    private static final String ATTR_XML = "xml";
    /**
     * Request attribute naming the XSLT file relative to the pdfconfig directory; the object, xml
     * and xmlcontent branches use it.
     */
    private static final String ATTR_XSLT = "xslt";
    /**
     * request attribute holding a ready PDF file name
     */
    private static final String ATTR_PDF = "pdf";
    
    /**
     * PDFCreator configuration file, resolved inside the same pdfconfig directory as the
     * templates.
     */
    private static final String USER_CONFIG_FILE = "userConfig.xml";
    

    /**
     * request attribute holding XML content
     */
    private static final String ATTR_XML_CONTENT ="xmlcontent";


    protected Log log = LogFactory.getLog(PDFServlet.class);

    public PDFServlet() {
        super();
    }

    public void destroy() {
        
    }

    /**
     * init
     *
     * @throws ServletException if an error occurs
     */
    public void init() throws ServletException {
    }

    /**
     * service
     *
     * @param request
     * @param response
     * @throws ServletException if an error occurs
     * @throws IOException if an error occurs
     */
    public void service(HttpServletRequest request,
                        HttpServletResponse response) throws ServletException,
            IOException {
        // Only the exact value "1" triggers the test run; a missing parameter compares false
        // without throwing because the literal is the receiver.
        if ("1".equals(request.getParameter("test")))
        {
         Testor.test();
        }

        // Attribute values are appended to this directory as they are, so they must be relative
        // names such as "report.xsl".
        String configFileDir = AppEnv.getConfigFilePath() +
                "/pdfconfig/";
        // Built before any branch is chosen; an unset xslt attribute is concatenated as the text
        // "null" rather than failing here.
        String xsltFileName = configFileDir+ (String) request.getAttribute(ATTR_XSLT);
        File xsltFile = new File(xsltFileName);
        
        String userConfigFile =configFileDir +USER_CONFIG_FILE;
        
        log.debug("PDF打印配置文件:"+userConfigFile);
        log.debug("PDF打印配置xslt文件:"+xsltFile);
        
        // A new creator is built for each request, so changes to the config file apply to the next
        // request.
        PDFCreator pdfC = new PDFCreator(new File(userConfigFile));
        
        
        
        // If several attributes are set, only the first one in this order is used.
        if (request.getAttribute(ATTR_OBJECT) != null)
        {
            //generate PDF
         Object obj = request.getAttribute(ATTR_OBJECT);
        
        try {
              // The content type is set before the stream is taken, and the length comes from the
              // finished byte array, so the whole PDF is held in memory before anything is
              // written.
              response.setContentType(CONTENT_TYPE_PDF);
              byte[] pdfbs = pdfC.createFromObject(obj,xsltFile);
              System.out.println(pdfbs.length);
              response.setContentLength(pdfbs.length);
              OutputStream out = response.getOutputStream();
              out.write(pdfbs);
              out.flush();
              out.close();
                 }
        catch (Exception ex) {
           // Failures in creation or writing are only printed, and the request ends without an
           // error status.
           ex.printStackTrace();

        }
        }
        else if (request.getAttribute(ATTR_PDF) != null)
        {
          
          // Sends a ready-made PDF from the config directory without setting a content type or
          // length.
          File pdfFile =new File (configFileDir+request.getAttribute(ATTR_PDF));
          FileInputStream fin = new FileInputStream(pdfFile);
          // The buffer is sized by available() and filled by a single read call.
          byte[] pdfbs = new byte[fin.available()];
          fin.read(pdfbs);
          fin.close();
        
          OutputStream out = response.getOutputStream();
          out.write(pdfbs);
          out.flush();
          out.close();
        
        }
        else if (request.getAttribute(ATTR_FO) != null)
        {
          // Converts an XSL-FO file directly, so the XSLT file is not used in this branch.
          File fo = new File(configFileDir+(String) request.getAttribute(ATTR_FO));
          
          try {
            response.setContentType(CONTENT_TYPE_PDF);
            byte[] pdfbs = pdfC.createFromFO(fo);
           
            response.setContentLength(pdfbs.length);
            OutputStream out = response.getOutputStream();
            out.write(pdfbs);
            out.flush();
            out.close();
         } catch (Exception ex) {
             ex.printStackTrace();

         }
          
        }
       else if (request.getAttribute(ATTR_XML) != null)
        {
           // Transforms a fixed XML file in the config directory with the requested XSLT.
           File xml = new File(configFileDir+"DZSBB.XML");
  
           try {
                response.setContentType(CONTENT_TYPE_PDF);
                byte[] pdfbs = pdfC.createFromXML(xml,xsltFile);
                response.setContentLength(pdfbs.length);
                OutputStream out = response.getOutputStream();
                out.write(pdfbs);
                out.flush();
                out.close();
           } catch (Exception ex) {
              ex.printStackTrace();

              }
          
       }
        else if (request.getAttribute(ATTR_XML_CONTENT) != null)
        {
           try {
               // The XML text comes straight from the attribute through a StringReader, so no data
               // file is read.
               String xmlcontent = (String) request.getAttribute(ATTR_XML_CONTENT);
               response.setContentType(CONTENT_TYPE_PDF);
               
               byte[] pdfbs = pdfC.createFromXML(new StringReader(xmlcontent),xsltFile);
               response.setContentLength(pdfbs.length);
               OutputStream out = response.getOutputStream();
               out.write(pdfbs);
               out.flush();
               out.close();
               } catch (Exception ex) {
               ex.printStackTrace();

              }
          
       }
        else 
        {
            // Reached only when none of the five attributes is set.
            PrintWriter out = response.getWriter();
            out.println("<html><head><title>错误</title></head>\n" +
    		                "<body><h1>生成PDF时出现错误</h1></body></html>");
            out.close();
            
         
        }
       
    }


}
