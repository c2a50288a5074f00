/*
 * Answers with an HTTP/1.0 200 status and a text/plain header, then copies one string read from
 * the client into the body; serve always returns false.
 */
package cn.com.lanbemex.foundation.service.test;

import cn.com.lanbemex.foundation.service.ConnectSession;
import cn.com.lanbemex.foundation.service.IServe;

import java.io.IOException;

public class HTTPMirror implements IServe {
    public HTTPMirror() {
    }

   

//将客户端发过来的请求响应回去(简单的镜像服务)
    public boolean serve(ConnectSession conn) throws IOException {
        boolean result = false;

        // Headers go out before the request is read, and lines end in a bare \n rather than \r\n.
        conn.sendString("HTTP/1.0 200 \n");
        conn.sendString("Content-Type: text/plain\n\n");

        conn.sendString(conn.recvString());
        return result;
    }

    public void reset() {
    }
}
