/*
 * Serves one exchange. It receives a Base64-encoded PDU, writes the decoded bytes to recv.data
 * under the session's receive_file_path, and echoes the still-encoded PDU back. It then calls
 * recvString(1) before logging the elapsed time. serve always returns false.
 */
package cn.com.lanbemex.foundation.service.test;

import cn.com.lanbemex.foundation.service.ConnectSession;
import cn.com.lanbemex.foundation.service.IServe;
import cn.com.lanbemex.foundation.util.Base64;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Sb服务
 */
public class ClientSbServe
    implements IServe {
  public ClientSbServe() {
  }

  /**
   * serve
   *
   * @param conn ConnectSession
   * @return boolean
   */
  public boolean serve(ConnectSession conn) throws IOException {
    boolean result = false;
    long startTime = System.currentTimeMillis();
    byte dt[] = conn.recvSimplePdu();

    //将base64字节数组解码
    byte[] tmp=Base64.decode(dt);


    // The path is built by plain concatenation, so receive_file_path must end with a separator;
    // false overwrites any earlier recv.data.
    FileOutputStream fos=new FileOutputStream(conn.get("receive_file_path")+"recv.data",false);
    fos.write(tmp);
    fos.close();
    conn.sendSimplePdu(dt);
    conn.recvString(1);
    System.out.println("sb total waste time:"+(System.currentTimeMillis()-startTime));
    return result;
  }

  public void reset() {
  }
}
