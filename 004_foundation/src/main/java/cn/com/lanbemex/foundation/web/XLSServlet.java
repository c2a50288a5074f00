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

/**
 * 
 * Fills an HTML template between the row markers with the row data and returns it as an Excel document.
 * 
 */
public class XLSServlet extends HttpServlet {

    /**
     * content type
     */
    private static final String CONTENT_TYPE_HTML = "text/html; charset=GBK";

    /**
     * destroy
     */
    public void destroy() {
    }

    /**
     * doGet
     * 
     * @param request
     * @param response
     * @throws ServletException if an error occurs
     * @throws IOException if an error occurs
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {

        doPost(request, response );

    }

    /**
     * doPost
     * 
     * @param request
     * @param response
     * @throws ServletException if an error occurs
     * @throws IOException if an error occurs
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {

        //template file and row data
        String xlsFile = request.getParameter("xlsfile");
        // Each row is a list of Strings, and column j replaces the placeholder "$j$" in the row
        // template.
        ArrayList xlsData = (ArrayList)request.getAttribute("xlsdata");

        // The request parameter takes precedence over the attribute, and if both are missing the
        // name is "", which means the application root.
        if ( xlsFile == null )
            xlsFile = (String)request.getAttribute("xlsfile");

        if ( xlsFile == null )
            xlsFile = "";

        String appRoot = getServletContext().getRealPath("/")+"/";
        // Canonical paths resolve ".." and links, so a name that leads outside the application
        // root gets a 404.
        if ( !isInsideDir(new File(appRoot), new File(appRoot+xlsFile)) ) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        response.setContentType("application/vnd.ms-excel");

        String xlsStr = FileUtil.readFile(appRoot+xlsFile);

        // The template must contain both markers with the head marker first, otherwise substring
        // throws.
        int trHeadIndex = xlsStr.indexOf("<!--<tr>-->");
        int trTailIndex = xlsStr.indexOf("<!--</tr>-->");

        // row template between the markers; 11 is the length of "<!--<tr>-->"
        String line = xlsStr.substring(trHeadIndex+11,trTailIndex);

        // The head marker is dropped, while the tail marker is kept because the closing substring
        // starts at it.
        StringBuffer bf = new StringBuffer(xlsStr.substring(0,trHeadIndex));

        System.out.println(line);

        // With no row data, only the text around the row template is written.
        if(xlsData!=null)
	    for(int i=0;i<xlsData.size();i++){
		
		ArrayList lineData = (ArrayList)xlsData.get(i);
		String cline = line;
		for(int j=0;j<lineData.size();j++){
		
		    // Placeholders that have no matching column stay in the output as literal text.
		    cline = StringUtil.replaceStr(cline,"$"+j+"$",(String)lineData.get(j));
		}
		
		bf.append(cline);
	    }
	    
	bf.append(xlsStr.substring(trTailIndex));
	
	PrintWriter out = response.getWriter();

	 out.println(StringUtil.GB2312ToISO8859_1(bf.toString()));
	out.close();
  }

  /**
   * checks whether the file lies within the given directory
   */
  private static boolean isInsideDir(File dir, File file) throws IOException {
      String dirPath = dir.getCanonicalPath();
      String filePath = file.getCanonicalPath();
      // The separator stops a sibling such as "/app2" from passing as inside "/app".
      String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
      // The directory itself also counts as inside.
      return filePath.equals(dirPath) || filePath.startsWith(prefix);
  }

  /**
   * init
   * 
   * @throws ServletException if an error occurs
   */
  public void init() throws ServletException {
  }

}
