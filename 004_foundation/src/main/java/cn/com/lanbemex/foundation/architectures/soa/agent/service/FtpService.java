/*
 * Exposes FTP upload, download and remote listing as service calls that read connection settings
 * and file names from a BaseServiceVO and report failures back into it through setError. Each
 * public VO method opens a session through connectServer (connect, log in, change directory,
 * switch to binary). It then runs the lower-level transfer or listing methods on that client and
 * closes it in a finally block through closeServer. Exceptions are mapped by type to a login,
 * connection, permission or generic error message.
 */
package cn.com.lanbemex.foundation.architectures.soa.agent.service;

import cn.com.lanbemex.foundation.architectures.soa.agent.BaseServiceVO;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import sun.net.TelnetInputStream;
import sun.net.TelnetOutputStream;
import sun.net.ftp.FtpClient;
import sun.net.ftp.FtpLoginException;

/**
 * <p>
 * Description: FTP服务
 * </p>
 */
public class FtpService extends BaseService {
	/**
	 * 上传
	 * 
	 * @param serviceVO
	 */
	public void upload(BaseServiceVO serviceVO) {
		String server = serviceVO.getRequestParameter("server");
		String port = serviceVO.getRequestParameter("port");
		String user = serviceVO.getRequestParameter("user");
		String password = serviceVO.getRequestParameter("password");
		String path = serviceVO.getRequestParameter("path");
		ArrayList fileList = (ArrayList)serviceVO.getRequestObject("fileList");
		
		// An absent or empty list is rejected before any connection is opened.
		if (fileList == null || fileList.size() == 0) {
			serviceVO.setError("需要上传的文件列表fileList不能为空!");
			return;
		}
		
		FtpClient ftpClient = null;
		
		try {
			ftpClient = connectServer(server, port, user, password, path);
			
			// Files are checked and sent one at a time, so a missing file ends the loop after
			// earlier files have already been uploaded. Each file goes to the remote directory
			// under its local base name.
			for (int i = 0; i < fileList.size(); i++) {
				if (!FileUtil.exists((String)fileList.get(i))) {
					serviceVO.setError("文件[" + fileList.get(i) + "]不存在!");
					return;
				}
				 
				upload(ftpClient, ((String)fileList.get(i)));
			}
		} catch (FtpLoginException e) {
			serviceVO.setError("登陆主机:" + server + "失败!请检查用户名或密码是否正确：" + e);
			log.error(e);
			e.printStackTrace();
		} catch (IOException e) {
			serviceVO.setError("连接主机:" + server + "失败!请检查端口是否正确：" + e);
			log.error(e);
			e.printStackTrace();
		} catch (SecurityException e) {
			serviceVO.setError("无权限与主机:" + server + "连接!请检查是否有访问权限：" + e);
			log.error(e);
			e.printStackTrace();
		} catch (Exception e) {
			serviceVO.setError("未知错误：" + e);
			log.error(e);
			e.printStackTrace();
		} finally {
			try {
				// This runs on every path, including the early return, so the session is closed
				// whenever connectServer succeeded. A failed connect leaves ftpClient null, which
				// closeServer ignores.
				closeServer(ftpClient);
			} catch (Exception e) {
				serviceVO.setError("断开FTP服务器连接时出现错误：" + e);
				log.error(e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * 下载文件
	 * 
	 * @param serviceVO
	 */
	public void download(BaseServiceVO serviceVO) {
		String server = serviceVO.getRequestParameter("server");
		String port = serviceVO.getRequestParameter("port");
		String user = serviceVO.getRequestParameter("user");
		String password = serviceVO.getRequestParameter("password");
		String path = serviceVO.getRequestParameter("path");
		ArrayList fileList = (ArrayList)serviceVO.getRequestObject("fileList");

		if (fileList == null || fileList.size() == 0) {
			serviceVO.setError("需要下载的文件列表fileList不能为空!");
			return;
		}

		String deleteFlag = serviceVO.getRequestParameter("deleteFlag");
		// When the flag parses as true, each listed remote file is removed after all downloads
		// finish.
		boolean needDelete = SysUtil.getBoolean(deleteFlag);
		String localPath = FileUtil.formatFilePath(serviceVO.getRequestParameter("localPath"));

		FtpClient ftpClient = null;
		
		try {
			ftpClient = connectServer(server, port, user, password, path);
			
			// All names are validated before any transfer, so a name such as ../x that
			// canonicalises outside localPath aborts the call with no file written.
			for (int i = 0; i < fileList.size(); i++) {
				String filename = (String)fileList.get(i);
				
				if (!isInsideDirectory(localPath, localPath + filename)) {
					serviceVO.setError("文件[" + filename + "]不在本地目录[" + localPath + "]内!");
					return;
				}
			}
			
			for (int i = 0; i < fileList.size(); i++) {
				String filename = (String)fileList.get(i);
				// Remote names are resolved against the directory selected by path, and the local
				// copy keeps the same relative name under localPath.
				download(ftpClient, filename, localPath + filename);
			}
			
			// This is reached only if every download returned without throwing, so no server file
			// is deleted after a failed transfer.
			if (needDelete) {
				for (int i = 0; i < fileList.size(); i++) {
					String filename = (String)fileList.get(i);
					// Raw FTP DELE command with a CRLF terminator, sent on the control connection.
					String cmd = "DELE "+filename+"\r\n";
					ftpClient.sendServer(cmd);
				}
			}
		} catch (FtpLoginException e) {
			serviceVO.setError("登陆主机:" + server + "失败!请检查用户名或密码是否正确：" + e);
			log.error(e);
			e.printStackTrace();
		} catch (IOException e) {
			serviceVO.setError("连接主机:" + server + "失败!请检查端口是否正确：" + e);
			log.error(e);
			e.printStackTrace();
		} catch (SecurityException e) {
			serviceVO.setError("无权限与主机:" + server + "连接!请检查是否有访问权限：" + e);
			log.error(e);
			e.printStackTrace();
		} catch (Exception e) {
			serviceVO.setError("未知错误：" + e);
			log.error(e);
			e.printStackTrace();
		} finally {
			try {
				closeServer(ftpClient);
			} catch (Exception e) {
				serviceVO.setError("断开FTP服务器连接时出现错误：" + e);
				log.error(e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * 取远程FTP上的文件列表
	 * 
	 * @param serviceVO
	 */
	public void getFileList(BaseServiceVO serviceVO) {
		String server = serviceVO.getRequestParameter("server");
		String port = serviceVO.getRequestParameter("port");
		String user = serviceVO.getRequestParameter("user");
		String password = serviceVO.getRequestParameter("password");
		String path = serviceVO.getRequestParameter("path");
		
		FtpClient ftpClient = null;
		
		try {
			ftpClient = connectServer(server, port, user, password, path);
			// Lists the current remote directory, which is the one selected by path during
			// connectServer.
			ArrayList list = getFileList(ftpClient, ".");
			serviceVO.setResponseObject("fileList", list);
		} catch (FtpLoginException e) {
			serviceVO.setError("登陆主机:" + server + "失败!请检查用户名或密码是否正确：" + e);
			log.error(e);
			e.printStackTrace();
		} catch (IOException e) {
			serviceVO.setError("连接主机:" + server + "失败!请检查端口是否正确：" + e);
			log.error(e);
			e.printStackTrace();
		} catch (SecurityException e) {
			serviceVO.setError("无权限与主机:" + server + "连接!请检查是否有访问权限：" + e);
			log.error(e);
			e.printStackTrace();
		} catch (Exception e) {
			serviceVO.setError("未知错误：" + e);
			log.error(e);
			e.printStackTrace();
		} finally {
			try {
				closeServer(ftpClient);
			} catch (Exception e) {
				serviceVO.setError("断开FTP服务器连接时出现错误：" + e);
				log.error(e);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 连接服务器
	 * 
	 * @param server
	 * @param port
	 * @param user
	 * @param password
	 * @param path
	 * @return
	 * @throws IOException
	 */
	public FtpClient connectServer(String server, String port,
			String user, String password, String path) throws IOException {
		FtpClient ftpClient = new FtpClient();
		
		// A blank port uses the client's default port. Otherwise the text is parsed as a number
		// and truncated, so "21" and "21.0" both give 21, and non-numeric text throws
		// NumberFormatException.
		if (StringUtil.isNullString(port)) {
			ftpClient.openServer(server);
		} else {
			ftpClient.openServer(server, new Double(port).intValue());
		}
			
		ftpClient.login(user, password);
		
		// path must be non-null; an empty string stays in the login directory.
		if (path.length() != 0) {
			ftpClient.cd(path);
		}

		// Binary mode keeps file bytes unchanged during transfer.
		ftpClient.binary();
		return ftpClient;
	}

	/**
	 * 上传文件
	 * 
	 * @param ftpClient
	 * @param filename
	 * @param newname
	 * @return
	 * @throws Exception
	 */
	public long upload(FtpClient ftpClient, String filename, String newname) throws Exception {
		long result = 0;
		TelnetOutputStream os = null;
		FileInputStream is = null;

		try {
			File file_in = new File(filename);
			
			// Returns -1 for a missing file and -2 for an empty one, both before any remote file
			// is opened; otherwise the result is the local file length.
			if (!file_in.exists()) {
				return -1;
			}
			
			if (file_in.length() == 0) {
				return -2;
			}
			
			os = ftpClient.put(newname);
			result = file_in.length();
			is = new FileInputStream(file_in);
			byte[] bytes = new byte[1024];
			int c;
			
			// Copies in 1024-byte chunks, and both streams are closed in the finally block even if
			// the copy throws.
			while ((c = is.read(bytes)) != -1) {
				os.write(bytes, 0, c);
			}
		} finally {
			if (is != null) {
				is.close();
			}
			
			if (os != null) {
				os.close();
			}
		}
		
		return result;
	}

	/**
	 * 上传文件
	 * 
	 * @param ftpClient
	 * @param filename
	 * @return
	 * @throws Exception
	 */
	public long upload(FtpClient ftpClient, String filename) throws Exception {
		// Uploads under the local base name, so c:/data/a.doc becomes a.doc on the server.
		String newname = new File(filename).getName();
		return upload(ftpClient, filename, newname);
	}

	/**
	 * 下载文件
	 * 
	 * @param ftpClient
	 * @param filename
	 * @return
	 */
	public long download(FtpClient ftpClient, String filename, String newfilename) throws Exception {
		long result = 0;
		TelnetInputStream is = null;
		
		try {
			is = ftpClient.get(filename);

			// The whole remote file is held in memory before being written, and the returned count
			// is its byte length.
			byte[] data = SysUtil.readFromStream(is);
			if (!FileUtil.writeBytesToFile(newfilename, data)) {
				// A false result from writeBytesToFile becomes an IOException, so callers report
				// it like a transfer error.
				throw new IOException("写文件[" + newfilename + "]失败!");
			}
			result = data.length;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (is != null) {
				is.close();
			}
		}
		
		return result;
	}
	
	/**
	 * 判断目标文件是否位于指定目录内
	 * 
	 * @param baseDir
	 * @param target
	 * @return
	 * @throws IOException
	 */
	private boolean isInsideDirectory(String baseDir, String target) throws IOException {
		// Both paths are canonicalised so that .. segments are resolved before comparison. An
		// empty base means the current directory.
		File base = new File(StringUtil.isNullString(baseDir) ? "." : baseDir).getCanonicalFile();
		File file = new File(target).getCanonicalFile();
		String basePath = base.getPath();
		
		// The trailing separator stops a sibling with a common prefix from passing: base /tmp/dl
		// must not accept /tmp/dl2/a.
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		
		return file.getPath().startsWith(basePath);
	}
	
	/**
	 * 获取文件名
	 * 
	 * @param s
	 * @return
	 */
	private String getName(String s) {
		// Splits on spaces and returns the last token, so a listing line ending in report.doc
		// yields report.doc. A string with no tokens is returned unchanged.
		StringTokenizer st = new StringTokenizer(s, "   ");
		
		while (st.hasMoreTokens()) {
			s = st.nextToken();
		}
		
		return s;
	}

	/**
	 * 获取文件列表
	 * 
	 * @param ftpClient
	 * @return
	 * @throws Exception
	 */
	public ArrayList getFileList(FtpClient ftpClient, String path) throws Exception {
		ArrayList list = new ArrayList();
		DataInputStream dis = new DataInputStream(ftpClient.nameList(path));
		String filename = "";
		
		// Each line of the server's name list becomes one entry after conversion through
		// StringUtil.ISO8859_1ToGB2312.
		while ((filename = dis.readLine()) != null) {
			filename = StringUtil.ISO8859_1ToGB2312(filename);
			list.add(filename);
		}
		
		return list;
	}

	/**
	 * 关闭服务器连接
	 * 
	 * @param ftpClient
	 * @throws IOException
	 */
	public void closeServer(FtpClient ftpClient) throws IOException {
		// Accepts null because callers invoke it from finally even when connecting failed.
		if (ftpClient != null) {
			ftpClient.closeServer();
		}
	}

	/**
	 * Manual driver that builds a request VO for a download with deletion enabled, runs it, and
	 * prints the response map.
	 */
	public static void main(String[] args) throws Exception {
		FtpService ftp = new FtpService();
		AppEnv.setDebug(true);
		
		BaseServiceVO vo = new BaseServiceVO();
		vo.setRequestObject("server", "192.168.2.95");
		vo.setRequestObject("port", "");
		vo.setRequestObject("user", "ftpuser");
		vo.setRequestObject("password", "PASSWORD_PLACEHOLDER");
		
		vo.setRequestObject("path", "guest/上传文件/demo/");
		vo.setRequestObject("localPath", "c:/temp/download/");
		vo.setRequestObject("deleteFlag", "true");
		vo.setRequestObject("includeSubDir", "true");
		
		ArrayList al = new ArrayList();
		al.add("新文件夹/123.doc");
		al.add("新文件夹/数据抽取说明.doc");
		al.add("新文件夹/开发宝典.doc");
		al.add("2007年度订单记录总表.xls");
		vo.setRequestObject("fileList", al);
		
		ftp.download(vo);
		System.out.println(vo.getResponseDataMap());
	}
}
