/*
 * Connects to an FTP server through Apache Commons Net to upload local files, download remote
 * files or list the names in a remote folder. The server, port, user, password and path come from
 * the request parameters of a BaseServiceVO. Each VO entry point opens its own connection with
 * connectServer and hands the work to the lower-level FTPClient methods. Failures are recorded on
 * the VO with setError instead of being thrown, and the client is disconnected in a finally block.
 * Transfers use the client's stream methods, so each stream must be closed and
 * completePendingCommand called before the same client sends another command.
 */
package cn.com.lanbemex.foundation.architectures.soa.agent.service;

import cn.com.lanbemex.foundation.architectures.soa.agent.BaseServiceVO;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

/**
 * <p>
 * 功能：文件上传下载FTP服务
 * </p>
 */
public class FtpService extends BaseService {
	// 登陆FTP服务器失败
	static class FtpLoginException extends IOException {
		/**
		 * Thrown by connectServer when login returns false; each entry point catches it ahead of
		 * IOException so that a bad login gets its own message.
		 */
		FtpLoginException(String s) {
			super(s);
		}
	}

	public FtpService() {
	}

	public void upload(BaseServiceVO serviceVO) {
		String server = serviceVO.getRequestParameter("server");
		String port = serviceVO.getRequestParameter("port");
		String user = serviceVO.getRequestParameter("user");
		String password = serviceVO.getRequestParameter("password");
		String path = serviceVO.getRequestParameter("path");
		// 需要处理的文件列表
		ArrayList fileList = (ArrayList) serviceVO.getRequestObject("fileList");
		// An empty or missing list is rejected before any connection is opened.
		if (fileList == null || fileList.size() == 0) {
			serviceVO.setError("需要上传的文件列表fileList不能为空!");
			return;
		}

		FTPClient ftpClient = null;
		try {
			ftpClient = connectServer(server, port, user, password, path);
			// Each file is checked just before it is sent, so if a later file is missing the
			// method returns and the files already sent stay on the server; the finally block
			// still disconnects.
			for (int i = 0; i < fileList.size(); i++) {
				if (!FileUtil.exists((String) fileList.get(i))) {
					serviceVO.setError("文件[" + fileList.get(i) + "]不存在!");
					return;
				}
				// The remote name is only the last path part, so "a/b/c.txt" is stored as "c.txt"
				// in the working directory.
				upload(ftpClient, (String) fileList.get(i));
			}
		} catch (FtpLoginException e) {
			serviceVO.setError("登陆主机:" + server + "失败!请检查用户名或密码是否正确：" + e);
			log.error("系统错误，错误信息", e);
			e.printStackTrace();
		} catch (IOException e) {
			serviceVO.setError("连接主机:" + server + "失败!请检查端口是否正确：" + e);
			log.error("系统错误，错误信息", e);
			e.printStackTrace();
		} catch (java.lang.SecurityException e) {
			serviceVO.setError("无权限与主机:" + server + "连接!请检查是否有访问权限：" + e);
			log.error("系统错误，错误信息", e);
			e.printStackTrace();
		} catch (Exception e) {
			serviceVO.setError("未知错误：" + e);
			log.error("系统错误，错误信息", e);
			e.printStackTrace();
		} finally {
			try {
				closeServer(ftpClient);
			} catch (Exception e1) {
				serviceVO.setError("断开FTP服务器连接时出现错误：" + e1);
				log.error("系统错误，错误信息", e1);
				e1.printStackTrace();
			}
		}
	}// upload(..)

	public void download(BaseServiceVO serviceVO) {
		String server = serviceVO.getRequestParameter("server");
		String port = serviceVO.getRequestParameter("port");
		String user = serviceVO.getRequestParameter("user");
		String password = serviceVO.getRequestParameter("password");
		String path = serviceVO.getRequestParameter("path");
		// 需要处理的文件列表
		ArrayList fileList = (ArrayList) serviceVO.getRequestObject("fileList");
		if (fileList == null || fileList.size() == 0) {
			serviceVO.setError("需要下载的文件列表fileList不能为空!");
			return;
		}

		// 是否删除远程服务器的文件
		String deleteFlag = serviceVO.getRequestParameter("deleteFlag");
		boolean needDelete = SysUtil.getBoolean(deleteFlag);

		// 文件在本地的路径
		String localPath = FileUtil.formatFilePath(serviceVO.getRequestParameter("localPath"));

		FTPClient ftpClient = null;
		String filename;
		String localFilename;
		try {
			ftpClient = connectServer(server, port, user, password, path);
			for (int i = 0; i < fileList.size(); i++) {
				filename = (String) fileList.get(i);
				// The remote name is appended to localPath unchanged, so "dir/x.doc" lands in the
				// "dir" subfolder under localPath.
				localFilename = localPath + filename;
				// Names that resolve outside localPath, such as "../x.doc", stop the whole run;
				// files downloaded before that point are kept.
				if (!isInsideFolder(localPath, localFilename)) {
					serviceVO.setError("文件[" + filename + "]不在本地路径[" + localPath + "]内!");
					return;
				}
				download(ftpClient, filename, localFilename);
			}
			// Deletion runs only after every download has succeeded, because any exception or
			// early return skips this block.
			if (needDelete) {
				String cmd;
				for (int i = 0; i < fileList.size(); i++) {
					filename = (String) fileList.get(i);
					// The CRLF is trimmed off again, so "DELE name" is what gets sent; the reply
					// code is not checked, so a failed delete is not reported.
					cmd = "DELE " + filename + "\r\n";
					ftpClient.sendCommand(cmd.trim());
				}
			}
		} catch (FtpLoginException e) {
			serviceVO.setError("登陆主机:" + server + "失败!请检查用户名或密码是否正确：" + e);
			log.error("系统错误，错误信息", e);
			e.printStackTrace();
		} catch (IOException e) {
			serviceVO.setError("连接主机:" + server + "失败!请检查端口是否正确：" + e);
			log.error("系统错误，错误信息", e);
			e.printStackTrace();
		} catch (java.lang.SecurityException e) {
			serviceVO.setError("无权限与主机:" + server + "连接!请检查是否有访问权限：" + e);
			log.error("系统错误，错误信息", e);
			e.printStackTrace();
		} catch (Exception e) {
			serviceVO.setError("未知错误：" + e);
			log.error("系统错误，错误信息", e);
			e.printStackTrace();
		} finally {
			try {
				closeServer(ftpClient);
			} catch (Exception e1) {
				serviceVO.setError("断开FTP服务器连接时出现错误：" + e1);
				log.error("系统错误，错误信息", e1);
				e1.printStackTrace();
			}
		}
	}// download(..)

	public void getFileList(BaseServiceVO serviceVO) {
		String server = serviceVO.getRequestParameter("server");
		String port = serviceVO.getRequestParameter("port");
		String user = serviceVO.getRequestParameter("user");
		String password = serviceVO.getRequestParameter("password");
		String path = serviceVO.getRequestParameter("path");

		FTPClient ftpClient = null;
		try {
			ftpClient = connectServer(server, port, user, password, path);
			// "." lists the working directory, which connectServer has already changed to path.
			ArrayList list = getFileList(ftpClient, ".");
			serviceVO.setResponseObject("fileList", list);
		} catch (FtpLoginException e) {
			serviceVO.setError("登陆主机:" + server + "失败!请检查用户名或密码是否正确：" + e);
			log.error("系统错误，错误信息", e);
			e.printStackTrace();
		} catch (IOException e) {
			serviceVO.setError("连接主机:" + server + "失败!请检查端口是否正确：" + e);
			log.error("系统错误，错误信息", e);
			e.printStackTrace();
		} catch (java.lang.SecurityException e) {
			serviceVO.setError("无权限与主机:" + server + "连接!请检查是否有访问权限：" + e);
			log.error("系统错误，错误信息", e);
			e.printStackTrace();
		} catch (Exception e) {
			serviceVO.setError("未知错误：" + e);
			log.error("系统错误，错误信息", e);
			e.printStackTrace();
		} finally {
			try {
				closeServer(ftpClient);
			} catch (Exception e1) {
				serviceVO.setError("断开FTP服务器连接时出现错误：" + e1);
				log.error("系统错误，错误信息", e1);
				e1.printStackTrace();
			}
		}
	}// getFileList(..)

	/**
	 * 連接到server
	 * 
	 * @param server
	 *            主机名
	 * @param port
	 *            端口
	 * @param user
	 *            登陆用户名
	 * @param password
	 *            登陆密码
	 * @param path
	 *            远程文件保存路径
	 * @throws IOException
	 * @return
	 */
	public FTPClient connectServer(String server, String port, String user, String password, String path) throws IOException {
		FTPClient ftpClient;
		ftpClient = new FTPClient();
		// With no port, connect(String) uses the default FTP port.
		if (StringUtil.isNullString(port)) {
			ftpClient.connect(server);
		}
		else {
			// The port is parsed as a Double, so "21.0" is accepted and any fraction is dropped; a
			// non-numeric value throws NumberFormatException, which callers report as an unknown
			// error.
			ftpClient.connect(server, (int) new Double(port).intValue());
		}
		if (!ftpClient.login(user, password))
			throw new FtpLoginException(ftpClient.getReplyString());
		// An empty path keeps the login directory.
		if (path.length() != 0) {
			if (!ftpClient.changeWorkingDirectory(path))
				throw new IOException(ftpClient.getReplyString());
		}
		// Binary mode sends file bytes without any line-ending conversion.
		ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

		return ftpClient;
	}// connectServer(..)

	/**
	 * 上传文件到server
	 * 
	 * @param ftpClient
	 *            FTP客户端连接
	 * @param filename
	 *            文件名
	 * @param newname
	 *            远程名
	 * @return 已上传字节数
	 */
	public long upload(FTPClient ftpClient, String filename, String newname)
			throws Exception {
		long result = 0;
		OutputStream os = null;
		FileInputStream is = null;
		try {
			File file_in = new File(filename);
			// A missing file returns -1 and an empty file returns -2, both before any remote file
			// is created; the VO upload ignores these codes.
			if (file_in.exists() == false) {
				return -1;
			}
			if (file_in.length() == 0) {
				return -2;
			}
			os = ftpClient.storeFileStream(newname);
			// The result is the local file length, not a count of the bytes actually written.
			result = file_in.length();
			is = new FileInputStream(file_in);
			int c;
			byte[] bytes = new byte[1024];
			while ((c = is.read(bytes)) != -1) {
				os.write(bytes, 0, c);
			}
		} catch (Exception e) {
			throw (e);
		} finally {
			// The input is closed first, then the data stream; completePendingCommand then reads
			// the server's final reply for the transfer, without which the next command would read
			// a stale reply.
			if (is != null) {
				is.close();
			}
			if (os != null) {
				os.close();
				ftpClient.completePendingCommand();
			}
		}
		return result;
	}// upload(..)

	/**
	 * 上传文件到server
	 * 
	 * @param ftpClient
	 *            FTP客户端连接
	 * @param filename
	 *            文件名
	 * @return 已上传字节数
	 */
	public long upload(FTPClient ftpClient, String filename) throws Exception {
		String newname = new File(filename).getName();
		return upload(ftpClient, filename, newname);
	}// upload(..)

	// 下载文件
	public long download(FTPClient ftpClient, String filename, String newfilename) throws Exception {
		long result = 0;

		InputStream is = null;
		try {
			is = ftpClient.retrieveFileStream(filename);
			// The whole remote file is held in memory before it is written locally.
			byte[] data = SysUtil.readFromStream(is);
			if (!FileUtil.writeBytesToFile(newfilename, data)) {
				throw new IOException("写文件[" + newfilename + "]失败!");
			}
			result = data.length;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (is != null) {
				is.close();
				ftpClient.completePendingCommand();
			}
		}
		return result;
	}// download(..)

	/*
	 * 功能：判断文件是否位于指定目录之内
	 */
	private boolean isInsideFolder(String folder, String file) throws IOException {
		// An empty folder means the current directory; canonical paths resolve "..", so
		// "base/../x" is compared as it really resolves.
		File base = new File(StringUtil.isNullString(folder) ? "." : folder).getCanonicalFile();
		File target = new File(file).getCanonicalFile();
		// Only ancestors of the target are compared, so the folder itself does not count as
		// inside. Example: base /t and file /t/a/b.doc give parent /t/a, then /t, which matches
		// and returns true.
		for (File f = target.getParentFile(); f != null; f = f.getParentFile()) {
			if (f.equals(base)) {
				return true;
			}
		}
		return false;
	}

	/*
	 * 功能：获取使用空格分隔的字符串的最后一段内容 参数：处理的字符串 返回值：分隔后的字符串
	 */
	private String getName(String s) {
		// The delimiter characters are spaces, so this returns the last space-separated token, or
		// s unchanged when it has no tokens.
		StringTokenizer st = new StringTokenizer(s, "   ");
		while (st.hasMoreTokens())
			s = st.nextToken();
		return s;
	}

	public ArrayList getFileList(FTPClient ftpClient, String path) throws Exception {
		ArrayList list = new ArrayList();
		String[] names = ftpClient.listNames(path);
		// If listNames returns null, the result is an empty list.
		for (int i = 0; names != null && i < names.length; i++) {
			// Each name is passed through the StringUtil conversion before it is added.
			String filename = StringUtil.ISO8859_1ToGB2312(names[i]);
			list.add(filename);
		}
		return list;
	}// getFileList(..)

	/**
	 * 断开Ftp服务器连接
	 */
	public void closeServer(FTPClient ftpClient) throws IOException {
		// The null check is needed because the entry points call this from finally even when
		// connectServer never returned a client.
		if (ftpClient != null) {
			ftpClient.disconnect();
		}
	}// closeServer(..)

	/**
	 * A manual run that downloads a sample list with deletion turned on and prints the VO's
	 * response map.
	 */
	public static void main(String[] args) throws Exception {
		FtpService ftp = new FtpService();
		AppEnv.setDebug(true);
		BaseServiceVO vo = new BaseServiceVO();
		vo.setRequestObject("server", "192.168.2.95");
		vo.setRequestObject("port", "");
		vo.setRequestObject("user", "ftpuser");
		vo.setRequestObject("password", "<password>");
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
