/*
 * Client for a remote CA server: each public operation packs a command name and its arguments into
 * an ordered list of byte arrays and hands it to sendRequest. sendRequest opens a TCP socket to
 * the configured host and port, exchanges length-prefixed PDUs through ConnectSession and wraps
 * the reply in a SecurityResult. The first reply element is a status string: "1" means success,
 * and the second element, if present, becomes the output data; any other status makes the second
 * element the error text. An instance holds only the host and port, so each call opens and
 * releases its own socket.
 */
package cn.com.lanbemex.foundation.security;

import cn.com.lanbemex.foundation.service.ConnectSession;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.net.Socket;
import java.util.ArrayList;

public class JdlsCAInvoker {
    /**
     * Read again at connect time on every request, so a change through the setters affects only
     * later calls.
     */
    private String caServerIp;
    private int caServerPort;

    /**
     * Private so that callers go through getInstance, which creates a new instance each time.
     */
    private JdlsCAInvoker(String caIp, int caPort) {
        this.caServerIp = caIp;
        this.caServerPort = caPort;
    }


    /**
     * Sends GETSTRINGEXTENSION, then the certificate serial, the OID and the attribute as separate
     * elements in that order; strings are encoded with the platform default charset, as in the
     * other methods here.
     */
    public SecurityResult GetStringExtension(String certSn, String oid, String attribute) {
        ArrayList requestArray = new ArrayList();
        requestArray.add("GETSTRINGEXTENSION".getBytes());
        requestArray.add(certSn.getBytes());
        requestArray.add(oid.getBytes());
        requestArray.add(attribute.getBytes());
        return this.sendRequest(requestArray);

    }

    /**
     * Wire order is the element count, then each element, then the reply count and each reply
     * element, with every received element acknowledged by the bytes of "1". Any exception,
     * including a reply with no elements or a failure reply with only one element, lands in the
     * catch and returns success=false with the stack trace as the message.
     */
    private SecurityResult sendRequest(ArrayList requestMsgs) {
        SecurityResult result = new SecurityResult();
        Socket conn = null;

        // up to three connection attempts
        try {
            try {
                conn = new Socket(caServerIp, caServerPort);
            } catch (Exception e) {
                conn = new Socket(caServerIp, caServerPort);
            }
        } catch (Exception ex) {
            try {
                conn = new Socket(caServerIp, caServerPort);
            } catch (Exception ex1) {
                // An error is returned only after the third attempt fails, and only that attempt's
                // stack trace becomes the message; the earlier exceptions are dropped.
                ex1.printStackTrace();
                result.setSuccess(false);
                result.appendMsg(
                        SysUtil.getStackTraceAsString(ex1));
                return result;
            }
        }

        // The session is created only once a socket exists; the finally below releases it on every
        // later path, including the success return.
        ConnectSession session = new ConnectSession(conn);
        try {
            session.sendPduLength(requestMsgs.size());
            int i = 0;
            for (i = 0; i < requestMsgs.size(); i++) {
                session.sendSimplePdu((byte[]) requestMsgs.get(i));
            }

            ArrayList received = new ArrayList();

            int receivedLength = session.recvPduLength();
            for (i = 0; i < receivedLength; i++) {
                received.add(session.recvSimplePdu());

                session.sendBytes("1".getBytes());
            }
            result.setResponse(received);

            // The status is compared as text. For example, a reply ["1", data] gives success with
            // outData=data, ["1"] gives success with outData left null, and ["0", "msg"] gives
            // failure with message msg.
            String status = new String((byte[]) received.get(0));
            if (status.equals("1")) { //success
                result.setSuccess(true);
                result.appendMsg("本方法远程调用成功!");
                if (received.size() > 1) {
                    result.setOutData((byte[]) (byte[]) received.get(1));
                }
                return result;
            }
            result.setSuccess(false);
            result.appendMsg(new String((byte[]) received.get(1)));
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println(ex.getMessage());
            result.setSuccess(false);
            result.appendMsg(SysUtil.getStackTraceAsString(ex));
            return result;
        } finally {
            session.release();
        }
    }


    /**
     *
     * @param userName String
     * @param oldPassword String
     * @param newPassword String
     * @return SecurityResult
     */
    public SecurityResult changePassword(String userName, String oldPassword, String newPassword) {
        // Four elements are sent, so the count prefix the server reads is 4.
        ArrayList requestArray = new ArrayList();
        requestArray.add("CHANGEPASSWORD".getBytes());
        requestArray.add(userName.getBytes());
        requestArray.add(oldPassword.getBytes());
        requestArray.add(newPassword.getBytes());
        return this.sendRequest(requestArray);
    }

    /**
     *
     * @param userName String
     * @param certSn String
     * @param inData byte[]
     * @return SecurityResult
     */
    public SecurityResult decrypt(String userName, String certSn, byte[] inData) {
        // inData is added as raw bytes without string encoding; the server's second reply element
        // comes back in outData.
        ArrayList requestArray = new ArrayList();
        requestArray.add("DECRYPT".getBytes());
        requestArray.add(userName.getBytes());
        requestArray.add(certSn.getBytes());
        requestArray.add(inData);
        return this.sendRequest(requestArray);
    }

    /**
     *
     * @param userName String
     * @param certSn String
     * @param inData byte[]
     * @return SecurityResult
     */
    public SecurityResult encrypt(String userName, String certSn, byte[] inData) {
        // The same layout as decrypt, differing only in the command name.
        ArrayList requestArray = new ArrayList();
        requestArray.add("ENCRYPT".getBytes());
        requestArray.add(userName.getBytes());
        requestArray.add(certSn.getBytes());
        requestArray.add(inData);
        return this.sendRequest(requestArray);
    }

    public String getCaServerIp() {
        return caServerIp;
    }

    public int getCaServerPort() {
        return caServerPort;
    }
    /**
     * No caching: every call returns a new object, and the host and port are not checked until a
     * request connects.
     */
    public static JdlsCAInvoker getInstance(String caIp, int caPort)
    {
        return new JdlsCAInvoker(caIp, caPort);
    }

    /**
     * Only two elements are sent, so the count prefix is 2.
     */
    public SecurityResult getServerCert(String compCode) {
        ArrayList requestArray = new ArrayList();
        requestArray.add("GETSERVERCERT".getBytes());
        requestArray.add(compCode.getBytes());
        return this.sendRequest(requestArray);
    }

    /**
     * Manual check that signs a local file, writes the returned outData to a file, then reads that
     * file back as the signature argument for verifySign.
     */
    public static void main(String[] s) {
        JdlsCAInvoker tempInvoker = JdlsCAInvoker.getInstance("192.168.2.194", 1024);
        String userName="10000000000";

        String passWord = "12345";
        byte[] indata=FileUtil.readFileToBytes("c:/temp/1.doc");
        SecurityResult result;

        result = tempInvoker.sign(userName, passWord, indata );
        if(result.isSuccess())
        {
            System.out.println("签名成功");
            FileUtil.writeBytesToFile("c:/temp/out.data", result.getOutData());
        }
        else
        {
            System.out.println(result.getResultMsg());
        }
        result = tempInvoker.verifySign(userName, passWord, indata, FileUtil.readFileToBytes("c:/temp/out.data"));
        if(result.isSuccess())
        {
            System.out.println("验证签名成功");
        }
        else
            System.out.println(result.getResultMsg());
    }


    public void setCaServerIp(String caServerIp) {
        this.caServerIp = caServerIp;
    }

    public void setCaServerPort(int caServerPort) {
        this.caServerPort = caServerPort;
    }

    /**
     * Unlike encrypt and decrypt, the second argument sent here is a password rather than a
     * certificate serial.
     */
    public SecurityResult sign(String userName, String passWord, byte[] inData) {
        // 签名方法
        ArrayList requestArray = new ArrayList();
        requestArray.add("SIGN".getBytes());
        requestArray.add(userName.getBytes());
        requestArray.add(passWord.getBytes());
        requestArray.add(inData);

        return this.sendRequest(requestArray);
    }

    /**
     *
     * @param compCode String
     * @param cert byte[]
     * @return SecurityResult
     */

    public SecurityResult uploadServerCert(String compCode, byte[] cert) {
        ArrayList requestArray = new ArrayList();
        requestArray.add("UPLOADSERVERCERT".getBytes());
        requestArray.add(compCode.getBytes());
        requestArray.add(cert);
        return this.sendRequest(requestArray);
    }

    /**
     *
     * @param userName String
     * @param certSN String
     * @param cert byte[]
     * @return SecurityResult
     */
    public SecurityResult uploadUserCert(String userName, String certSN, byte[] cert) {
        // The element order differs from the parameter order: serial, certificate bytes, then the
        // user name last.
        ArrayList requestArray = new ArrayList();
        requestArray.add("UPLOADUSERCERT".getBytes());
        requestArray.add(certSN.getBytes());
        requestArray.add(cert);
        requestArray.add(userName.getBytes());
        return this.sendRequest(requestArray);
    }

    /**
     * @param userName String
     * @param certSn String
     * @param indata byte[]
     * @param singData byte[]
     * @return SecurityResult
     */
    public SecurityResult verifySign(String userName, String certSn, byte[] indata, byte[] singData) {

        // Five elements go out in this order, and success depends only on the server's status
        // element.
        ArrayList requestArray = new ArrayList();
        requestArray.add("VERIFYSIGN".getBytes());
        requestArray.add(userName.getBytes());
        requestArray.add(certSn.getBytes());
        requestArray.add(indata);
        requestArray.add(singData);
        return this.sendRequest(requestArray);
    }
}
