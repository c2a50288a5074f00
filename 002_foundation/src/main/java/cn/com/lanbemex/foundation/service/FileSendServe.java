/*
 * Serves one download: it reads a full file path as a string PDU and splits it into parent
 * directory and file name. It passes both to ConnectSession.sendFile, logs the outcome, pauses 100
 * ms and returns the transfer's result.
 */
package cn.com.lanbemex.foundation.service;

import cn.com.lanbemex.foundation.log.LogMgr;

import java.io.File;
import java.io.IOException;

public class FileSendServe implements IServe {

    public void reset() {
    }

    public boolean serve(ConnectSession conn) throws IOException {
        String fileName = conn.recvSimpleStringPdu();

        File file = new File(fileName);

        String path = file.getParent();
        String name = file.getName();

        LogMgr.debug(this.getClass(), "开始发送文件【" + path + "/" + name + "】...");

        boolean result = conn.sendFile(path, name);

        if (result) {
            LogMgr.debug(this.getClass(), "发送文件【" + path + "/" + name + "】成功！");
        } else {
            LogMgr.debug(this.getClass(), "发送文件【" + path + "/" + name + "】失败！");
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
