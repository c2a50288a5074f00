/*
 * Serves one upload: it reads the target directory as a string PDU and hands the transfer to
 * ConnectSession.recvFile. It logs the outcome, pauses 100 ms before returning, and returns
 * recvFile's result as success or failure.
 */
package cn.com.lanbemex.foundation.service;

import cn.com.lanbemex.foundation.log.LogMgr;

import java.io.IOException;

public class FileReceiveServe implements IServe {

    private static final int BUFFER_SIZE = 1024;

    public void reset() {
    }

    public boolean serve(ConnectSession conn) throws IOException {

        String path = conn.recvSimpleStringPdu();// 文件存储路径

        LogMgr.debug(this.getClass(), "开始接收文件到目录【" + path + "】...");

        boolean result = conn.recvFile(path);

        if (result) {
            LogMgr.debug(this.getClass(), "接收文件到目录：" + path + "成功！");
        } else {
            LogMgr.debug(this.getClass(), "接收文件到目录：" + path + "失败！");
        }

        try {
            Thread.currentThread();
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return result;
    }
}
