package cn.com.lanbemex.foundation.service.test;

import cn.com.lanbemex.foundation.service.ConnectSession;
import cn.com.lanbemex.foundation.service.IServe;

import java.io.IOException;

/**
 *
 * <p>Title:FileReceiver.java</p>
 * <p>Description: 文件接收服务</p>
 *
 */
public class FileReceiver implements IServe {
    
    public FileReceiver() {
    }

    public void reset() {
    }

    public boolean serve(ConnectSession conn) throws IOException {
        long l = System.currentTimeMillis();
        boolean result = false;
        conn.recvFile("c:\\upload\\");
        conn.sendFile("c:\\","123.zip");
        System.out.println("total wait time:"+(System.currentTimeMillis()-l));
        // The result is never changed, so serve always returns false.
        return result;
    }

}
