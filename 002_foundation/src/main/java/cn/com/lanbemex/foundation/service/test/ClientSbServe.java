/*
 * Serve routine that receives a PDU, Base64-decodes it into a file, sends the original PDU back,
 * calls recvString(1) and prints the elapsed milliseconds.
 */
package cn.com.lanbemex.foundation.service.test;

import cn.com.lanbemex.foundation.service.ConnectSession;
import cn.com.lanbemex.foundation.service.IServe;
import cn.com.lanbemex.foundation.util.Base64;

import java.io.FileOutputStream;
import java.io.IOException;

public class ClientSbServe implements IServe {

    public ClientSbServe() {
    }

    public void reset() {
    }

    public boolean serve(ConnectSession conn) throws IOException {
        boolean result = false;
        long l = System.currentTimeMillis();
        byte[] request = conn.recvSimplePdu();
        byte[] response = Base64.decode(request);
        // The name recv.data is appended directly to the session's receive_file_path value, so
        // that value needs its own trailing separator; false overwrites any existing file.
        FileOutputStream fos = new FileOutputStream(conn.get("receive_file_path") + "recv.data", false);
        fos.write(response);
        fos.close();
        // Echoes the still-encoded request, not the decoded bytes.
        conn.sendSimplePdu(request);
        conn.recvString(1);
        System.out.println("sb total waste time:"+(System.currentTimeMillis()-l));
        return result;
    }

}
