/*
 * Serves uploads, downloads, deletions and directory listings of files beneath one root directory.
 * init sets rootPath and maxSize from init parameters, and every handler resolves client paths
 * against that root. doGet sends the test form when a test parameter is present; otherwise it
 * joins rootPath with the fileName parameter, nulls the result if isUnderRoot rejects it, and
 * dispatches on action to download, delete or list. doPost reads the whole multipart body into
 * memory as an ISO-8859-1 string, finds form fields and the file part by text search, and writes
 * the bytes under rootPath.
 */
package cn.com.lanbemex.foundation.web;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FileUpDownServlet extends HttpServlet {

	/** 存放文件的根目录 */
	String rootPath;

	/** 上传文件尺寸 */
	int maxSize = 50 * 1024 * 1024;


	/**
	 * 显示用于测试的表单
	 */
	private void showUploadForm(HttpServletRequest req,
			HttpServletResponse response) throws Exception {

		response.setContentType("text/html; charset=GBK");
		PrintWriter out = response.getWriter();

		out.println("<HTML>");
		out.println("<HEAD>");
		out.println("<TITLE>文件上传</TITLE>");
		out.println("</HEAD>");
		out.println("<BODY  ><script>");
		// The buttons navigate to the servlet by GET with the chosen action and the downFile value
		// as fileName, so download, list and delete all reach doGet.
		out
				.println(" function execute(action){\r\n location.href=\"fileupdownservlet?action=\"+action+\"&fileName=\"+uploadForm.downFile.value; }\r\n");
		out.println("</script>");
		out
				.println("<form name=\"uploadForm\" method=\"POST\" enctype=\"multipart/form-data\" action=\"fileupdownservlet\">");
		out.println("   目录:<input name=\"Directory\" ><br>");
		out.println("   存在则覆盖:<input name=\"OverWrite\" value=\"true\"><br>");
		out.println("   成功后页面:<input name=\"SuccessPage\" ><br>");
		out
				.println("   上传文件:<input name=\"upFile\" type=\"file\"><br>");
		out.println("  <input name=\"btn\" type=\"submit\" value=\"上传\"> <br><br>");
		out.println("   下载/删除文件:<input name=\"downFile\" ><br>");
		out
				.println("  <input name=\"btn\" type=\"button\" value=\"下载\" onclick=\"execute('download')\">");
		out
				.println("  <input name=\"btn\" type=\"button\" value=\"获取目录下的文件列表\" onclick=\"execute('list')\">");
		out
				.println("  <input name=\"btn\" type=\"button\" value=\"删除\" onclick=\"execute('delete')\"> <br><br>");
		out.println("</form>");
		out.println("</BODY>");
		out.println("</HTML>");

	}

	/**
	 * 下载文件
	 * 
	 * @param req
	 * @param response
	 * @param downFileName
	 * @throws Exception
	 */
	private void download(HttpServletRequest req,
			HttpServletResponse response, String downFileName) throws Exception {
		// A null name here means doGet's root check failed, so such paths get the same not-found
		// reply; the message shows the escaped raw fileName parameter rather than the resolved
		// path.
		if (StringUtil.isNullString(downFileName)
				|| !FileUtil.exists(downFileName)) {
			response.setContentType("text/html; charset=GBK");
			PrintWriter out = response.getWriter();
			out.println("文件[" + escapeMarkup(req.getParameter("fileName")) + "]不存在!\");");
			out.close();
			return;
		}
		// Encoding the name as GBK bytes and reading them back as ISO-8859-1 puts each GBK byte
		// into one header character, so clients that decode the header as GBK see the original
		// name.
		response.setHeader("Content-Disposition", "attachment;filename="
				+ new String(new File(downFileName).getName().getBytes("GBK"),
						"ISO8859_1"));
		response.setHeader("Connection", "close");
		response.setHeader("Content-Type", "application/octet-stream");

		ServletOutputStream ous = response.getOutputStream();
		// 返回客户端

		byte[] bx = FileUtil.readFileToBytes(downFileName);
		// The whole file is held in memory and written in one call; flushBuffer commits it to the
		// client.
		response.getOutputStream().write(bx);
		response.flushBuffer();
		LogMgr.debug(this.getClass(), "下载成功!");
	}

	/**
	 * 删除文件
	 * 
	 * @param req
	 * @param response
	 * @param deleteFileName
	 * @throws Exception
	 */
	private void delete(HttpServletRequest req,
			HttpServletResponse response, String deleteFileName)
			throws Exception {
		// Same not-found handling as download, including paths rejected by doGet.
		if (StringUtil.isNullString(deleteFileName)
				|| !FileUtil.exists(deleteFileName)) {
			response.setContentType("text/html; charset=GBK");
			PrintWriter out = response.getWriter();
			out.println("文件[" + escapeMarkup(req.getParameter("fileName")) + "]不存在!\");");
			out.close();
			return;
		}
		response.setContentType("text/html; charset=GBK");
		PrintWriter out = response.getWriter();
		FileUtil.deleteFile(deleteFileName);
		LogMgr.debug(this.getClass(), "文件["
				+ req.getParameter("fileName") + "]删除成功!");
		out.println("文件[" + escapeMarkup(req.getParameter("fileName")) + "]删除成功!");
		out.close();
	}

	private void list(HttpServletRequest req, HttpServletResponse response,
			String listDirectoryName) throws Exception {
		if (StringUtil.isNullString(listDirectoryName)
				|| !FileUtil.exists(listDirectoryName)) {
			return;
		}
		response.setContentType("text/xml; charset=GBK");
		PrintWriter out = response.getWriter();
		File d = new File (listDirectoryName);
		File [] fs= d.listFiles();
		out.println("<?xml version=\"1.0\" encoding=\"GBK\"?><root>");
		for(int i=0;i<fs.length;i++) {
			if(fs[i].isFile())
				out.println("<file>"+escapeMarkup(fs[i].getName())+"</file>");
		}
		out.println("</root>");
		out.close();
	}

	public void doGet(HttpServletRequest req, HttpServletResponse response) {
		try {
			// The test parameter takes precedence over any action.
			if (!StringUtil.isNullString(req.getParameter("test"))) {
				showUploadForm(req, response);
				return;
			}
			// A missing fileName parameter is concatenated as the text "null".
			String fileName = rootPath
					+ req.getParameter("fileName");
			// isUnderRoot compares canonical paths, so a name whose .. segments climb out of the
			// root becomes null, which each handler treats as missing.
			if (!isUnderRoot(fileName)) {
				fileName = null;
			}

			String action = req.getParameter("action");
			LogMgr.debug(this.getClass(), new StringBuffer("\r\n====进入FileUpDownServlet,开始处理文件下[")
					.append(action).append("]...").toString());
			if ("download".equals(action)) {
				download(req, response, fileName);
			} else if ("delete".equals(action)) {
				delete(req, response, fileName);
			} else if ("list".equals(action)) {
				list(req, response, fileName);
			} else {
				response.setContentType("text/html; charset=GBK");
				PrintWriter out = response.getWriter();
				out.println("无效的动作类型[" + escapeMarkup(action) + "]!\");");
				out.close();
			}
		} catch (Exception me) {
			// Failures are only printed, so the client may receive an empty response.
			me.printStackTrace();
		}

	}

	/**
	 * 任何一个action,表单method="post"都会调到这个函数
	 * 
	 * @param req
	 * @param response
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse response) {
		LogMgr.debug(this.getClass(), "\r\n====进入FileUpDownServlet,开始处理文件上传,"
					+ "正在读取文件内容...");
		ServletOutputStream out = null;
		try {
			// The content type must be set before the stream is obtained; every later message goes
			// through this byte stream.
			response.setContentType("text/plain;charset=GBK");
			out = response.getOutputStream();
		} catch (IOException e) {
			System.out.println("Error getting output stream.");
			System.out.println("Error description: " + e);
			return;
		}
		try {
			// Figure out what the boundaries are
			String contentType = req.getContentType();
			if ((contentType == null)
					|| (contentType.indexOf("multipart/form-data") == -1)) {
				out.println("Request not multipart/form-data.");
				return;
			}

			// getContentLength is -1 when the client does not declare a length, and such requests
			// are refused.
			int contentLength = req.getContentLength();
			if (contentLength < 0) {
				out.println("Request content length required.");
				return;
			}
			// The declared length is checked first; the default limit is 50 * 1024 * 1024 =
			// 52428800 bytes.
			if (contentLength > maxSize) {
				out.println("对不起, 文件超过允许的最大尺寸[" + maxSize / 1024
						/ 1024 + "M],系统拒绝上传.");
				return;
			}
			DataInputStream in = new DataInputStream(req.getInputStream());
			byte[] data = new byte[contentLength];
			int totBytes = 0;
			// The loop reads until the buffer holds contentLength bytes or the stream ends; an
			// early end leaves the remaining bytes zero.
			while (totBytes < data.length) {
				if (totBytes + in.available() > maxSize) {
					out.println("对不起, 文件超过允许的最大尺寸[" + maxSize / 1024
							/ 1024 + "M],系统拒绝上传.");
					return;
				}
				int n = in.read(data, totBytes, data.length - totBytes);
				if (n < 0)
					break;
				totBytes += n;
			}
			// 以ISO-8859-1字符方式读入
			String fileContentStr = new String(data, "ISO-8859-1");
			// 从content type中抓取文件分隔字符串
			String boundary = contentType.substring(contentType
					.lastIndexOf("=") + 1, contentType.length());
			// 目录
			String directory = "";
			// After the marker, the value starts past the rest of that header line and the blank
			// line and runs to the next newline minus the carriage return, so
			// name="Directory"\r\n\r\nimg\r\n yields img.
			if (fileContentStr.indexOf("name=\"Directory\"") > 0) {
				String ds = fileContentStr.substring(fileContentStr
						.indexOf("name=\"Directory\""));
				ds = ds.substring(ds.indexOf("\n") + 1); // end line
				ds = ds.substring(ds.indexOf("\n") + 1); // blank line
				directory = ds.substring(0, ds.indexOf("\n") - 1);
				// Any Directory value containing .. is refused before any path is built.
				if (directory.indexOf("..") >= 0) {
					out
							.println("Security Error: You can't upload to a directory higher in the directory tree.");
					return;
				}
			}

			// 上传成功后返回的页面
			String successUrl = "";
			if (fileContentStr.indexOf("name=\"SuccessPage\"") > 0) {
				String ds = fileContentStr.substring(fileContentStr
						.indexOf("name=\"SuccessPage\""));
				ds = ds.substring(ds.indexOf("\n") + 1); // end line
				ds = ds.substring(ds.indexOf("\n") + 1); // blank line
				successUrl = ds.substring(0, ds.indexOf("\n") - 1);
			}

			// 是否覆盖已存在的文件
			String isOverWrite = "false";
			// Overwriting needs this field; without it isOverWrite stays false.
			if (fileContentStr.indexOf("name=\"OverWrite\"") > 0) {
				String ds = fileContentStr.substring(fileContentStr
						.indexOf("name=\"OverWrite\""));
				ds = ds.substring(ds.indexOf("\n") + 1); // end line
				ds = ds.substring(ds.indexOf("\n") + 1); // blank line
				isOverWrite = ds.substring(0, ds.indexOf("\n") - 1);
			}

			// 如果文件已经存在,跳转到的页面
			String overWritePage = "";
			// The test form has no OverWritePage field, so it is set only by other pages posting
			// here.
			if (fileContentStr.indexOf("name=\"OverWritePage\"") > 0) {
				String ds = fileContentStr.substring(fileContentStr
						.indexOf("name=\"OverWritePage\""));
				ds = ds.substring(ds.indexOf("\n") + 1); // end line
				ds = ds.substring(ds.indexOf("\n") + 1); // blank line
				overWritePage = ds.substring(0, ds.indexOf("\n") - 1);
			}

			// 获取文件名
			String fileName = fileContentStr.substring(fileContentStr
					.indexOf("filename=\"")
					+ 10);
			// The filename value is cut at the line end, then taken from after the last backslash
			// up to the closing quote, so filename="C:\docs\a.txt" gives a.txt; only the first
			// file part is used.
			fileName = fileName.substring(0, fileName.indexOf("\n"));
			fileName = fileName.substring(fileName.lastIndexOf("\\") + 1,
					fileName.indexOf("\""));
			/**
			 * 抓取文件内容,开始的位置是filename之后的第三个换行符,
			 * 结束的位置是其后的分隔符减去回车换行和"--".
			 */
			int start = fileContentStr.indexOf("\n", fileContentStr.indexOf(
					"\n", fileContentStr.indexOf("\n", fileContentStr
							.indexOf("filename=\"")) + 1) + 1) + 1;

			// The content ends four characters before the boundary text, dropping the \r\n and --
			// that precede the closing boundary.
			String fileContent = fileContentStr.substring(start, fileContentStr
					.indexOf(boundary, start) - 4);

			// Only the values shown are converted; overWritePage is used unchanged.
			directory = StringUtil.ISO8859_1ToGB2312(directory);
			fileName = StringUtil.ISO8859_1ToGB2312(fileName);
			successUrl = StringUtil.ISO8859_1ToGB2312(successUrl);
			isOverWrite = StringUtil.ISO8859_1ToGB2312(isOverWrite);
			directory = FileUtil.formatFilePath(rootPath + directory);
			String writeFileName = directory + fileName;
			// The joined path is checked again against the canonical root, which catches what the
			// .. test on Directory alone would not.
			if (!isUnderRoot(writeFileName)) {
				out
						.println("Security Error: You can't upload to a directory higher in the directory tree.");
				return;
			}
			LogMgr.debug(this.getClass(), "正在写文件[" + writeFileName
					+ "]...");
			File destFile = new File(writeFileName);
			// An existing file is replaced only when OverWrite is true in any letter case;
			// otherwise the client gets a message, or a redirect when OverWritePage is given.
			if (destFile.exists() && isOverWrite.toLowerCase().equals("true")) {
				// 啥都不干,呵呵
			} else if (destFile.exists()) {
				if (overWritePage.equals("")) {
					out.println("对不起,文件已经存在.");
					return;
				} else {
					response.sendRedirect(overWritePage);
					return;

				}
			}
			// Turning the string back into ISO-8859-1 bytes restores the uploaded bytes one for
			// one, because each character was made from a single byte.
			FileUtil.writeBytesToFile(writeFileName, fileContent.getBytes("ISO-8859-1"));
			LogMgr.debug(this.getClass(), "上传成功!");
			if (successUrl.equals(""))
				out.println("文件上传成功!\r\n已经保存到服务器: " + writeFileName);
			else
				response.sendRedirect(successUrl);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// The exception message is sent to the client, guarded because the stream itself
				// may have failed.
				out.println(e.getMessage());
			} catch (Exception me) {
			}
		}
	}

	/**
	 * 转义HTML/XML特殊字符
	 */
	private static String escapeMarkup(String s) {
		// String.valueOf turns null into "null", so filterForHtml always receives a string.
		return StringUtil.filterForHtml(String.valueOf(s));
	}

	/**
	 * 判断路径是否位于根目录之下
	 */
	private boolean isUnderRoot(String path) throws IOException {
		// Canonical paths resolve .. segments and links; a failure throws IOException to the
		// calling handler.
		String base = new File(rootPath).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		// Appending the separator keeps a sibling such as /data2 from passing as inside /data.
		String prefix = base.endsWith(File.separator) ? base : base
				+ File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	/**
	 * 获取在web.xml中定义的参数
	 * 
	 * @param config
	 * @throws ServletException
	 */
	public void init(ServletConfig config) throws ServletException {
		// super.init must run first so getServletContext works below.
		super.init(config);
		// 未配置或相对的根目录放在WEB-INF下:容器不直接提供其中的文件,上传的页面脚本不会被执行
		String rootPath = FileUtil.formatFilePath(this.getServletContext().getRealPath("/WEB-INF"));
		// A configured rootPath that already exists is used as given; any other value is appended
		// to the WEB-INF path.
		this.rootPath = config.getInitParameter("rootPath");
		if (StringUtil.isNullString(this.rootPath))
			this.rootPath = rootPath;
		else if (!new File(this.rootPath).exists())
			this.rootPath = rootPath + this.rootPath;
		this.rootPath = FileUtil.formatFilePath(this.rootPath);

		String maxSizeStr = config.getInitParameter("maxSize");

		if (!StringUtil.isNullString(maxSizeStr))
			this.maxSize = (int) ((new Double(maxSizeStr)).intValue() * 1024L * 1024L);
		LogMgr.debug(this.getClass(), "\r\n====FileUpDownServlet上传文件存放根目录为:"
				+ this.rootPath + ",文件限制最大尺寸为:" + (this.maxSize) / 1024
				/ 1024 + "MB\r\n");
	}
}
