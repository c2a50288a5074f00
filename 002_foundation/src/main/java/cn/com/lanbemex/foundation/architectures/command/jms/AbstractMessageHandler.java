/*
 * Base class for the queue handlers, giving them two ways to move a serialized VO out of the
 * current system. It can write the bytes to a connection opened on the NetGateURL address and
 * check the short text reply. It can also write the bytes to a uniquely named file under
 * FileChangePath. Subclasses choose between these and JMS in their handle methods and call
 * rollback on failure; the default rollback only logs. writeLogFile optionally records each gate
 * send in a size-capped log file.
 */
package cn.com.lanbemex.foundation.architectures.command.jms;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.jms.IMessageHandler;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * @desc 消息处理的基类,实现了2种类型的数据处理功能: 1:通过URL连接把消息发送到网闸
 *       2:把数据序列化后保存到文件中
 */
public abstract class AbstractMessageHandler implements IMessageHandler {

	/**
	 * 数据回滚,默认仅记录日志
	 */
	protected void rollback(BaseVO request, String queueName) {
		try {
			LogMgr.debug(this.getClass(), "回滚失败!");
		} catch (Exception e) {
			LogMgr.error(this.getClass(), "回滚失败!" + e.getMessage(), e);
			e.printStackTrace();
		}
	}

	/**
	 * Appends one line per send when needRecordNetGateRequestLog is true; e.g. slid A1 and 512
	 * bytes gives "<date>$A1$512". Once the log exceeds 200 MiB (209,715,200 bytes), it replaces
	 * the previous _bak file, so two log files at most are kept. The lock is this handler
	 * instance, so it only orders writes made through the same object.
	 */
	private void writeLogFile(String slid, long length) {
		boolean needRecordNetGateRequestLog = SysUtil.getBoolean(AppEnv.getParameter("needRecordNetGateRequestLog"));
		if (needRecordNetGateRequestLog) {
			synchronized (this) {
				String fileName = AppEnv.getAppFilePath() + "/SendToNetGateLog.txt";
				String bakFileName = fileName + "_bak";
				File f = new File(fileName);
				File bakf = new File(bakFileName);
				if (FileUtil.getSize(fileName) > 1024 * 1024 * 200) {
					FileUtil.deleteFile(bakFileName);
					f.renameTo(bakf);
				}
				String log = SysUtil.getSysDate24() + "$" + slid + "$" + length + "\r\n";
				FileUtil.writeFile(fileName, log, true);
			}
		}
	}

	/**
	 * @desc 把接收到的VO序列化后通过URL连接发送到网闸
	 */
	public boolean sendToNetGate(Object request) throws Exception {
		String urlstr = AppEnv.getParameter("NetGateURL");
		LogMgr.debug(this.getClass(), "正在将请求VO数据保存到网闸[" + urlstr + "]...");
		URL url = new URL(urlstr);
		URLConnection con = url.openConnection();
		con.setDoOutput(true);
		con.setUseCaches(false);
		OutputStream outs = con.getOutputStream();
		// 把VO类型对象序列化成二进制数组,然后发送过去
		byte[] bytes = SysUtil.objectToByte(request);
		// The cast requires a BaseVO. The uniqueHandleID parameter only feeds the log line, which
		// is written before the bytes are sent, so it records attempts as well as successes.
		String slid = ((BaseVO) request).getRequestParameter("uniqueHandleID");
		writeLogFile(slid, bytes.length);
		outs.write(bytes);
		outs.flush();
		outs.close();
		InputStream in = con.getInputStream();
		StringBuffer sbResult = new StringBuffer();
		try {
			int c = 0;
			int count = 0;
			// Keeps at most 30 characters of the reply, one char per byte. Success needs the whole
			// kept text to equal "accept_statue=0", so any extra character, such as a trailing
			// newline, counts as failure.
			while ((c = in.read()) != -1 && count < 30) {
				count++;
				sbResult.append((char) c);
			}
		} finally {
			in.close();
		}
		String result = sbResult.toString();
		if ("accept_statue=0".equals(result)) {
			LogMgr.debug(this.getClass(), "发送到网闸[" + urlstr + "]成功!");
			return true;
		} else {
			LogMgr.debug(this.getClass(), "发送到网闸[" + urlstr + "]失败!网闸返回为[" + result + "]!");
			return false;
		}
	}

	/**
	 * @desc 保存VO对象到文件系统
	 */
	public boolean saveObjectToFile(Object request) {
		try {
			LogMgr.debug(this.getClass(), "正在将请求VO对象保存到文件...");
			byte[] data = SysUtil.objectToByte(request);
			// The name joins the hash code, a timestamp and four random characters, e.g.
			// 12345_<timestamp>_<4 random chars>.vo, so two saves of one object in the same second
			// still usually get different names.
			String path = AppEnv.getParameter("FileChangePath") + "/" + request.hashCode() + "_"
					+ SysUtil.getSysDate("yyyyMMddhhmmss") + "_" + SysUtil.getRandomStr(4) + ".vo";
			FileUtil.writeBytesToFile(path, data);
			LogMgr.debug(this.getClass(), "保存到文件成功!");
			return true;
		} catch (Exception e) {
			LogMgr.debug(this.getClass(), "保存到文件失败!错误为[" + e.getMessage() + "]!");
			LogMgr.getLog(this.getClass()).error("程序错误", e);
			e.printStackTrace();
			return false;
		}
	}
}
