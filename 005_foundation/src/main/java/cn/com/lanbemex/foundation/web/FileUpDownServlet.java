/*
 * Serves a file store under one root directory. GET requests can download a file, delete it, list
 * the regular files in a directory as GBK XML, or show a test form, chosen by the test and action
 * parameters. POST requests parse a multipart/form-data body by hand and write the single uploaded
 * file. init sets rootPath, the size limit and the filename-encoding flag once, and doGet and
 * doPost only read them. Every target path is rootPath joined to a request-supplied name. GET
 * refuses a fileName containing two dots, and POST refuses a Directory field containing them.
 */
package cn.com.lanbemex.foundation.web;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>Title: 文件上传或下载</p>
 * <p>Description:默认每次上传文件大小不大于50M </p>
 */
public class FileUpDownServlet extends HttpServlet
{
  /**
   * Upload limit in bytes, 50 MB by default (52428800), checked against both the declared content
   * length and the bytes received.
   */
  int MAX_SIZE = 50 * 1024 * 1024;
  /**
   * 文件上传存放的根目录
   */
  String rootPath;

  /**
   * When true, the download header carries the bare file name; when false, the name's GBK bytes
   * are passed through as ISO-8859-1 characters.
   */
  boolean notEncodeFileName = false;

  /**
   * Resolves the storage root and limits once at startup; doGet and doPost rely on rootPath
   * already being set.
   */
  public void init(ServletConfig config) throws ServletException
  {
    // Must run first, because getServletContext below relies on the config that the superclass
    // stores here.
    super.init(config);
    // 未配置或相对的根目录放在WEB-INF下:容器不直接提供其中的文件,上传的页面脚本不会被执行
    String initPath = FileUtil.formatFilePath(this.getServletContext().getRealPath("/WEB-INF"));
    rootPath = config.getInitParameter("rootPath");
    // An empty rootPath falls back to WEB-INF itself. A configured path that does not exist as
    // given is treated as relative and appended to the WEB-INF path.
    if (StringUtil.isNullString(rootPath)) {
      rootPath = initPath;
    } else if(!new File(rootPath).exists()) {
      rootPath = initPath + rootPath;
    }
    notEncodeFileName = SysUtil.getBoolean(config.getInitParameter("notEncodeFileName"));
    rootPath = FileUtil.formatFilePath(rootPath);

    String maxSize = config.getInitParameter("maxSize");
    if (!StringUtil.isNullString(maxSize)) {
      // maxSize is in megabytes and truncated to whole megabytes, so "2.5" gives 2 * 1024 * 1024 =
      // 2097152 bytes.
      MAX_SIZE = (new Double(maxSize)).intValue() * 1024 * 1024;
    }
    LogMgr.debug(getClass(), "\r\n====FileUpDownServlet上传文件存放根目录为:" +
      rootPath + ",文件限制最大尺寸为:" + MAX_SIZE / 1024 / 1024 + "MB\r\n");
  }

  private static String escapeHtml(String s)
  {
    // String.valueOf turns a null parameter into the text "null", so the HTML filter never
    // receives null.
    return StringUtil.filterForHtml(String.valueOf(s));
  }

  private void download(HttpServletRequest request,
    HttpServletResponse response, String fileName) throws Exception
  {
    // Both a missing name and a path that does not exist get the same not-found page, which echoes
    // the raw fileName parameter escaped for HTML.
    if (StringUtil.isNullString(fileName) || !FileUtil.exists(fileName)) {
      response.setContentType("text/html; charset=GBK");
      PrintWriter out = response.getWriter();
      out.println("文件[" + escapeHtml(request.getParameter("fileName")) + "]不存在!\");");
      out.close();
      return;
    }

    if (notEncodeFileName) {
      //不转换文件名编码
      response.setHeader("Content-Disposition", "attachment;filename="+(new File(fileName)).getName());
    } else {
      // Encoding the name as GBK and decoding it as ISO8859_1 sends one header character per GBK
      // byte, so a client reading the header as GBK recovers a Chinese name.
      response.setHeader("Content-Disposition", "attachment;filename=" +
        new String( (new File(fileName)).getName().getBytes("GBK"),"ISO8859_1"));
    }

    response.setHeader("Connection", "close");
    response.setHeader("Content-Type","application/octet-stream");

    response.getOutputStream();

    // Reads the whole file into memory and writes it in one call, so memory use grows with the
    // size of the file.
    byte[] data = FileUtil.readFileToBytes(fileName);
    response.getOutputStream().write(data);
    response.flushBuffer();
    LogMgr.debug(this.getClass(), "下载成功!");
  }

  private void delete(HttpServletRequest request,
    HttpServletResponse response, String fileName) throws Exception
  {
    // The existence check runs before the writer is opened, so a missing file gets only the
    // not-found page.
    if (StringUtil.isNullString(fileName) || !FileUtil.exists(fileName)) {
      response.setContentType("text/html; charset=GBK");
      PrintWriter out = response.getWriter();
      out.println("文件[" + escapeHtml(request.getParameter("fileName")) + "]不存在!\");");
      out.close();
      return;
    }

    response.setContentType("text/html; charset=GBK");
    PrintWriter out = response.getWriter();
    FileUtil.deleteFile(fileName);
    LogMgr.debug(this.getClass(),
      "文件[" + request.getParameter("fileName") + "]删除成功!");
    out.println("文件[" + escapeHtml(request.getParameter("fileName")) + "]删除成功!");
    out.close();
  }

  private void list(HttpServletRequest request,
    HttpServletResponse response, String fileName) throws Exception
  {
    // A missing name or path returns without writing anything, which leaves the response empty.
    if(StringUtil.isNullString(fileName)) return;
    if (!FileUtil.exists(fileName)) return;

      response.setContentType("text/xml; charset=GBK");
      PrintWriter out = response.getWriter();

      File[] ls = (new File(fileName)).listFiles();
      out.println("<?xml version=\"1.0\" encoding=\"GBK\"?><root>");
      // Only regular files become file elements. Subdirectories are skipped, and names are escaped
      // so they cannot break the XML.
      for (int i = 0; i < ls.length; i++) {
        if (ls[i].isFile()) {
          out.println("<file>" + escapeHtml(ls[i].getName()) + "</file>");
        }
      }
      out.println("</root>");
      out.close();
  }

  /**
   * Writes a manual test page. The multipart form posts back here with the field names doPost
   * looks for, and the buttons issue GET requests with action and fileName.
   */
  private void test(HttpServletRequest request,
    HttpServletResponse response) throws Exception
  {
    response.setContentType("text/html; charset=GBK");
    PrintWriter out = response.getWriter();
    out.println("<HTML>");
    out.println("<HEAD>");
    out.println("<TITLE>文件上传</TITLE>");
    out.println("</HEAD>");
    out.println("<BODY  ><script>");
    out.println(" function execute(action){\r\n" +
                " location.href=\"fileupdownservlet?action=\"+action+\"&fileName=\"+uploadForm.downFile.value; }\r\n");
    out.println("</script>");
    out.println(
      "<form name=\"uploadForm\" method=\"POST\" enctype=\"multipart/form-data\" action=\"fileupdownservlet\">");
    out.println("   目录:<input name=\"Directory\" ><br>");
    out.println("   存在则覆盖:<input name=\"OverWrite\" value=\"true\"><br>");
    out.println("   成功后页面:<input name=\"SuccessPage\" ><br>");
    out.println("   上传文件:<input name=\"upFile\" type=\"file\"><br>");
    out.println("  <input name=\"btn\" type=\"submit\" value=\"上传\"> <br><br>");
    out.println("   下载/删除文件:<input name=\"downFile\" ><br>");
    out.println(
      "  <input name=\"btn\" type=\"button\" value=\"下载\" onclick=\"execute('download')\">");
    out.println(
      "  <input name=\"btn\" type=\"button\" value=\"获取目录下的文件列表\" onclick=\"execute('list')\">");
    out.println(
      "  <input name=\"btn\" type=\"button\" value=\"删除\" onclick=\"execute('delete')\"> <br><br>");
    out.println("</form>");
    out.println("</BODY>");
    out.println("</HTML>");
  }

  public void doGet(HttpServletRequest request, HttpServletResponse response)
  {
    try
    {
      // Any non-empty test parameter shows the form before the path check and action dispatch run.
      if (!StringUtil.isNullString(request.getParameter("test"))) {
        test(request, response);
        return;
      }

      // Don't allow ".." in the requested path for security.
      String requestedName = request.getParameter("fileName");
      // A name containing "..", anywhere in the string, is refused before it is joined to
      // rootPath.
      if (requestedName != null && requestedName.indexOf("..") > -1) {
        response.setContentType("text/html; charset=GBK");
        PrintWriter out = response.getWriter();
        out.println("Security Error: You can't access a directory higher in the directory tree.");
        out.close();
        return;
      }

      // A missing fileName turns into the text "null" after rootPath, so the existence checks in
      // each action decide what happens.
      String fileName = rootPath + request.getParameter("fileName");
      String action = request.getParameter("action");
      LogMgr.debug(this.getClass(),
        "\r\n====进入FileUpDownServlet,开始处理文件下[" + action + "]...");

      if ("download".equals(action)) {
        download(request, response, fileName);
        return;
      }

      if ("delete".equals(action)) {
        delete(request, response, fileName);
        return;
      }

      if ("list".equals(action)) {
        list(request, response, fileName);
        return;
      }

      // An unknown or missing action falls through to an error page that echoes the escaped
      // action.
      response.setContentType("text/html; charset=GBK");
      PrintWriter out = response.getWriter();
      out.println("无效的动作类型[" + escapeHtml(action) + "]!\");");
      out.close();

    }catch(Exception ex)
    {
      // Exceptions are only printed to the server console, and no error status is set on the
      // response.
      ex.printStackTrace();
    }
  }

  public void doPost(HttpServletRequest request, HttpServletResponse response)
  {
    LogMgr.debug(this.getClass(), "\r\n====进入FileUpDownServlet,开始处理文件上传,正在读取文件内容...");
    ServletOutputStream out = null;
    DataInputStream in = null;
    FileOutputStream fileOut = null;

    try
    {
      response.setContentType("text/plain;charset=GBK");
      // The byte stream is opened before anything else so that every later message, including
      // errors, goes through it; if it fails, nothing can be reported to the client.
      out = response.getOutputStream();
    }
    catch (IOException e)
    {
      System.out.println("Error getting output stream.");
      System.out.println("Error description: " + e);
      return;
    }

    try
    {
      String contentType = request.getContentType();
      if ( (contentType != null) &&
          (contentType.indexOf("multipart/form-data") != -1))
      {
        in = new DataInputStream(request.getInputStream());
        int formDataLength = request.getContentLength();
        // A body sent without a declared length is refused, because the whole body is read into
        // one array of exactly that size.
        if (formDataLength < 0) {
          out.println("Request content length unknown.");
          return;
        }
        if (formDataLength > MAX_SIZE) {
          out.println("对不起, 文件超过允许的最大尺寸["+MAX_SIZE/1024/1024+"M],系统拒绝上传.");
          return;
        }
        byte dataBytes[] = new byte[formDataLength];
        int byteRead = 0;
        int totalBytesRead = 0;
        int sizeCheck = 0;

        while (totalBytesRead < formDataLength)
        {
         // Re-checks the limit against the bytes already read plus those available without
         // blocking, in case more arrives than was declared.
         sizeCheck = totalBytesRead + in.available();
         if(sizeCheck > MAX_SIZE) {
           out.println("对不起, 文件超过允许的最大尺寸["+MAX_SIZE/1024/1024+"M],系统拒绝上传.");
           return;
         }

          byteRead = in.read(dataBytes, totalBytesRead, formDataLength - totalBytesRead);
          totalBytesRead += byteRead;

        }

        // ISO-8859-1 maps each byte to exactly one character, so the string can be searched as
        // text and getBytes("ISO-8859-1") later restores the file bytes unchanged.
        String file = new String(dataBytes, "ISO-8859-1");
        dataBytes = null;

        // Get the boundary string. It's used to separate the different
        // fields of the multi-part form.

        int lastIndex = contentType.lastIndexOf("=");
        // Takes everything after the last "=" in the header, so "multipart/form-data;
        // boundary=----abc" gives "----abc".
        String boundary = contentType.substring(lastIndex + 1,
                                                contentType.length());

        // Get the directory path in which to save the file.
        String directory = "";

        if (file.indexOf("name=\"Directory\"") > 0)
        {
          directory = file.substring(file.indexOf("name=\"Directory\""));
          // The first cut moves past the part's header line and the second past the blank line.
          // The last cut ends one character before the next "\n" so the trailing "\r" is dropped,
          // leaving only the field value.
          directory = directory.substring(directory.indexOf("\n") + 1);
          directory = directory.substring(directory.indexOf("\n") + 1);
          directory = directory.substring(0, directory.indexOf("\n") - 1);

          // Don't allow ".." in the directory path for security.
          if (directory.indexOf("..") > -1)
          {
            out.
                println(
                "Security Error: You can't upload to a directory higher in the directory tree.");

            return;
          }
        }

        // See if success page is specified.
        String successPage = "";

        if (file.indexOf("name=\"SuccessPage\"") > 0)
        {
          successPage = file.substring(file.indexOf("name=\"SuccessPage\""));
          successPage = successPage.substring(successPage.indexOf("\n") + 1);
          successPage = successPage.substring(successPage.indexOf("\n") + 1);
          successPage = successPage.substring(0, successPage.indexOf("\n") - 1);
        }

        // See if overwrite flag is on.
        String overWrite = "";
        if (file.indexOf("name=\"OverWrite\"") > 0)
        {
          overWrite = file.substring(file.indexOf("name=\"OverWrite\""));
          overWrite = overWrite.substring(overWrite.indexOf("\n") + 1);
          overWrite = overWrite.substring(overWrite.indexOf("\n") + 1);
          overWrite = overWrite.substring(0, overWrite.indexOf("\n") - 1);
        } else {
          // With no OverWrite field, an existing file is never replaced.
          overWrite = "false";
        }

        // See if the page is specified.
        String overWritePage = "";

        if (file.indexOf("name=\"OverWritePage\"") > 0)
        {
          overWritePage = file.substring(file.indexOf("name=\"OverWritePage\""));
          overWritePage = overWritePage.substring(overWritePage.indexOf("\n") + 1);
          overWritePage = overWritePage.substring(overWritePage.indexOf("\n") + 1);
          overWritePage = overWritePage.substring(0, overWritePage.indexOf("\n") - 1);
        }


        // Get the file name to save the file as.
        String saveFile = file.substring(file.indexOf("filename=\"") + 10);
        saveFile = saveFile.substring(0, saveFile.indexOf("\n"));
        // Keeps only the text after the last backslash and before the closing quote, so a
        // browser-sent "C:\docs\a.txt" becomes "a.txt". The next line strips any forward-slash
        // path in the same way.
        saveFile = saveFile.substring(saveFile.lastIndexOf("\\") + 1,
                                      saveFile.indexOf("\""));
        saveFile = saveFile.substring(saveFile.lastIndexOf("/") + 1);

        int pos = file.indexOf("filename=\"");
        // Skips three line ends: the Content-Disposition line, the Content-Type line and the blank
        // line. This assumes the file part has exactly one header line after the name, so that pos
        // lands on the first byte of the content.
        pos = file.indexOf("\n", pos) + 1;
        pos = file.indexOf("\n", pos) + 1;
        pos = file.indexOf("\n", pos) + 1;

        // In the body the closing boundary is preceded by "\r\n--", so stepping back 4 characters
        // excludes that separator from the saved content.
        int boundaryLocation = file.indexOf(boundary, pos) - 4;

        file = file.substring(pos, boundaryLocation);

        //转换字符集
        directory = StringUtil.ISO8859_1ToGB2312(directory);
        saveFile = StringUtil.ISO8859_1ToGB2312(saveFile);
        successPage = StringUtil.ISO8859_1ToGB2312(successPage);
        overWrite = StringUtil.ISO8859_1ToGB2312(overWrite);

        String filePath = FileUtil.formatFilePath(rootPath + directory);
        String fileName = filePath + saveFile;

        LogMgr.debug(this.getClass(), "正在写文件[" + fileName + "]...");
        File checkFile = new java.io.File(fileName);

        // "TRUE" and "True" also allow overwriting, since the value is lowercased before the
        // comparison.
        if (checkFile.exists() && !overWrite.toLowerCase().equals("true"))
        {
          if (overWritePage.equals("")) {
            out.println("对不起,文件已经存在.");
            return;
          }

          response.sendRedirect(overWritePage);
          return;
        }

        FileUtil.writeBytesToFile(fileName, file.getBytes("ISO-8859-1"));
        LogMgr.debug(this.getClass(), "上传成功!");

        if (successPage.equals("")) {
          out.println("文件上传成功!\r\n已经保存到服务器: " + fileName);
          return;
        }
        // The success text is written only when no SuccessPage is given; otherwise the browser is
        // redirected there.
        response.sendRedirect(successPage);
      }
      else
      {
        out.println("Request not multipart/form-data.");
      }

    }
    catch (Exception e)
    {
      e.printStackTrace();
      try
      {
        // The exception message is written to the client on a best-effort basis, and any failure
        // while writing it is ignored.
        out.println(e.getMessage());
      }
      catch (Exception e2)
      {}
    }

  }

}
