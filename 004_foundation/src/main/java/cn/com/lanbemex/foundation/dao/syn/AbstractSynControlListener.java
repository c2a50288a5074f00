/*
 * Runs subclass work in a background loop, once per period. The constructor normalises the
 * transfer path and builds a temp path under the working directory for subclasses to use. The
 * static fields are shared by every listener instance. waittime is overwritten by each
 * constructor, so the most recently built listener sets the period for all of them. count is one
 * pass counter shared across listeners.
 */
package cn.com.lanbemex.foundation.dao.syn;

import cn.com.lanbemex.foundation.dao.DAOFactory;
import cn.com.lanbemex.foundation.dao.IDAO;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.FileUtil;

public abstract class AbstractSynControlListener extends Thread {
    public static long waittime = 1000L;//单位毫秒
    public static IDAO dao = DAOFactory.getInstance().getDao();
    public static int count = 0;     //监听处理次数
    public static String databaseName = dao.getTaskDomain("syn_control_select_package_id")
            .getDatabaseName();
    protected String transferPath; //传输文件路径
    protected String tempPath; //临时文件路径

    public AbstractSynControlListener(long waittime, String path) {
        // Static assignment, so a second listener built with a different period changes the first
        // one's period too.
        AbstractSynControlListener.waittime = waittime;
        this.transferPath = FileUtil.getUnixFilePath(FileUtil
                .formatFilePath(path));
        this.tempPath = FileUtil.getUnixFilePath(FileUtil
                .formatFilePath(System.getProperty("user.dir")
                        + "/syn_control_temp_path/"));
    }

    public synchronized void run() {
        boolean b = true;
        System.out.println("数据库同步监听程序[" + this.getClass().getName()
                + "]已启动,临时目录为[" + tempPath + "],传输目录为[" + transferPath
                + "]...");
        // b is never set to false, so the loop runs for the thread's whole life.
        while (b) {
            long len1 = System.currentTimeMillis();
            try {
                count++;
                LogMgr.debug(this.getClass(), "\r\n\r\n*****************************************");
                LogMgr.debug(this.getClass(), "监听程序[" + this.getClass().getName() + "]正在进行第["
                    + count + "]次监听处理...");
                work();
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogMgr.debug(this.getClass(), "本次监听处理结束!");
            try {
                //休眠时间=等待时间 - (处理结束时间 - 处理开始时间);如果监听程序一次运行所使用的时间不短于等待时间,则直接进入下一次监听
                long len2 = System.currentTimeMillis();
                // With waittime 1000, a 300 ms pass sleeps 700 ms, while a 1200 ms pass starts the
                // next pass at once.
                if (len2 - len1 < waittime) {
                    sleep(waittime - (len2 - len1));
                }
            } catch (Exception e1) {
            }
        }
    }

    public abstract void work();

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }
}
