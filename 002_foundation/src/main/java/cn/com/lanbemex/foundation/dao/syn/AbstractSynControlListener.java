/*
 * Base for the sync listeners. Each runWorking pass increments a counter, runs the subclass's
 * work(), and prints any exception instead of letting it escape. It then sleeps for whatever is
 * left of waittime, so one pass lasts at least that long. The DAO, wait time, pass counter and
 * database name are static, so every listener instance shares them. The database name is read once
 * at class load, from the task domain syn_control_select_package_id.
 */
package cn.com.lanbemex.foundation.dao.syn;

import cn.com.lanbemex.foundation.dao.DAOFactory;
import cn.com.lanbemex.foundation.dao.IDAO;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.startup.AbstractDeadCycleThread;
import cn.com.lanbemex.foundation.util.FileUtil;

public abstract class AbstractSynControlListener extends AbstractDeadCycleThread {
	private long startTime = 0;
	private long endTime = 0;
	protected String transferPath;
	public static IDAO dao = DAOFactory.getInstance().getDao();
	public static long waittime = 1000;
	public static int count = 0;
	protected String tempPath;

	public static String databaseName = dao.getTaskDomain("syn_control_select_package_id").getDatabaseName();

	public AbstractSynControlListener(long waittime, String transferPath) {
		this.waittime = waittime;
		this.transferPath = FileUtil.getUnixFilePath(FileUtil.formatFilePath(transferPath));

		// 默认临时路径
		this.tempPath = FileUtil.getUnixFilePath(FileUtil.formatFilePath(System.getProperty("user.dir")+"/syn_control_temp_path/"));
	}

	/**
	 * 重新设置临时路径
	 * 
	 * @param tempPath
	 */
	public void setTempPath(String tempPath) {
		this.tempPath = tempPath;
	}

	public void runBefore() {
		 System.out.println("数据库同步监听程序["+getClass().getName() + "]已启动,临时目录为[" + tempPath + "],传输目录为[" + transferPath + "]...");
		startTime = 0;
		endTime = 0;
	}

	public void runAfter() {
	}

	public void runWorking() {
		startTime = System.currentTimeMillis();
		try {
			count++;
			LogMgr.debug(this.getClass(), "\r\n\r\n*****************************************");
			LogMgr.debug(this.getClass(), "监听程序[" + getClass().getName() + "]正在进行第[" + count + "]次监听处理...");
			work();
		} catch (Exception ex1) {
			ex1.printStackTrace();
		}
		LogMgr.debug(this.getClass(), "本次监听处理结束!");

		// 确保循环时间为等待时间
		try {
			endTime = System.currentTimeMillis();
			// Example: with waittime 1000, a 300 ms pass sleeps 700 ms, and a 1200 ms pass does
			// not sleep.
			if (endTime - startTime < waittime) {
				sleep(waittime - (endTime - startTime));
			}
		} catch (Exception ex) {
		}
	}

	public abstract void work();
}
