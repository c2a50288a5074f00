package cn.com.lanbemex.foundation.service.test;

import cn.com.lanbemex.foundation.service.ConnectSession;
import cn.com.lanbemex.foundation.service.IServe;

import java.io.IOException;

public class FileReceiver implements IServe{
    public FileReceiver() {
    }

   


    /**
     * serve
     *
     * @param conn ConnectSession
     * @return boolean
     */
    public boolean serve(ConnectSession conn) throws IOException {
      long startTime=System.currentTimeMillis();
        boolean result = false;

        // The upload is read completely before the reply file is sent, so the client must finish
        // sending first.
        conn.recvFile("c:\\upload\\");
        conn.sendFile("c:\\", "123.zip");
        System.out.println("total wait time:" + (System.currentTimeMillis() - startTime));
        return result;
    }

    public void reset() {
    }
}
