/*
 * Wraps one TCP socket and layers a small framing protocol on it: raw byte blocks, PDUs that carry
 * a length header, and a file transfer that can resume, built from those PDUs. Large transfers
 * move in 1024-byte blocks. After every fifth full block the reader sends a one-byte "1", and the
 * writer waits for it, so both peers must use the same block and group sizes. All reads go through
 * bis and the shared buffer, and all writes go through bos.
 */
package cn.com.lanbemex.foundation.service;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.service.sctp.ICommuniteHandler;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ConnectSession {

    /**
     * Block size for chunked sends and receives; both peers must agree on it, because the ack
     * counting works on full blocks.
     */
    private static final int BUFFER_SIZE = 1024;
    /**
     * Fixed width in bytes of a PDU length header, written by sendPduLength and read by
     * recvPduLength.
     */
    private static final int NUMBER_LENGTH = 10;

    /**
     * Per-session variables set with put and read with get; release clears and drops this map.
     */
    private HashMap globalVarMap = null;
    //底层socket连接
    private Socket socket = null;

    private InputStream is = null;
    private OutputStream os = null;
    private BufferedInputStream bis = null;
    private BufferedOutputStream bos = null;
    private DataInputStream dis = null;
    private DataOutputStream dos = null;
    private BufferedReader br = null;
    private PrintWriter pw = null;
    /**
     * Scratch buffer reused by every recvBytes call, so only one thread may read from a session at
     * a time.
     */
    private byte[] buf = new byte[BUFFER_SIZE];
    /**
     * When true, every internal write flushes bos at once; when false, data stays in bos until
     * flush() is called or the buffer fills.
     */
    private boolean flush = true;

    private ICommuniteHandler communiteHandler;
    private List processStatck = new ArrayList();
    private Date lastActiveDate = new Date();

    public ConnectSession(Socket s) {
        try {
            socket = s;
            // Linger on with a zero timeout makes close abort the connection with a reset and drop
            // unsent data, instead of waiting.
            socket.setSoLinger(true, 0); // 优化options之一

            socket.setSendBufferSize(32768); // 优化options之一,socket输出流缓冲大小
            socket.setReceiveBufferSize(32768); // 优化options之一,socket输入流缓冲大小
            socket.setTcpNoDelay(true); // 优化options之一
            socket.setKeepAlive(true); // 优化options之一
            socket.setReuseAddress(true); // 优化options之一

            is = socket.getInputStream();
            os = socket.getOutputStream();
            bis = new BufferedInputStream(is);
            bos = new BufferedOutputStream(os);
            dis = new DataInputStream(bis);
            dos = new DataOutputStream(bos);
            // BufferedReader reads ahead from bis, so text read through getReader should not be
            // mixed with byte reads on the same data.
            br = new BufferedReader(new InputStreamReader(bis));
            pw = new PrintWriter(bos, true);

            globalVarMap = new HashMap();
        } catch (Exception ex) {
            LogMgr.error(getClass(), "Exception at create SocketConnection: ", ex);
            ex.printStackTrace();
        }
    }
    
    public Object get(Object varName) {
        if(globalVarMap == null)
            return null;
        return globalVarMap.get(varName);
    }
    
    public void put(Object varName, Object varValue) {
        globalVarMap.put(varName, varValue);
    }

    //set timeOut on a blocking Socket connection
    public void setTimeOut(int timeOut) throws SocketException {
        // Applies to blocking reads on this socket's streams; a read that waits longer throws
        // SocketTimeoutException.
        socket.setSoTimeout(timeOut);
    }

    public int getAvailable() throws IOException {
        return bis.available();
    }

    public InputStream getInputStream() {
        return is;
    }

    public OutputStream getOutputStream() {
        return os;
    }

    public BufferedInputStream getBufferedInputStream() {
        return bis;
    }

    public BufferedOutputStream getBufferedOutputStream() {
        return bos;
    }

    public DataInputStream getDataInputStream() {
        return dis;
    }

    public DataOutputStream getDataOutputStream() {
        return dos;
    }

    public BufferedReader getReader() {
        return br;
    }

    public PrintWriter getWriter() {
        return pw;
    }

    /**
     * Polls available() up to 5000 times with 1 ms sleeps, so it waits at least about five
     * seconds, and returns null if nothing arrived. Otherwise it reads exactly as many bytes as
     * were available at that moment, using the default group of 5. With 3000 bytes available it
     * reads two blocks and then 952 bytes, with no ack.
     */
    public byte[] recvBytes() throws IOException {

        int i = getAvailable();
        if (i <= 0) { //如果无数据可读则最多等几秒中再试

            int j = 0;
            while (i <= 0) {

                if (j == 5000) //5000*1=5秒
                {
                    break;
                }

                i = getAvailable();

                j++;
                try {
                    Thread.currentThread();
                    Thread.sleep(1);
                } catch (InterruptedException ex) {
                }
            }
        }
        if (i <= 0) { //超过5秒还是无数据返回
            return null;
        } else {
            return recvBytes(i);
        }
    }

    public byte[] recvBytes(int length) throws IOException {
        return recvBytes(length, 5);
    }

    /**
     * Reads exactly length bytes: full 1024-byte blocks while more than 1024 remain, then the rest
     * in one read. It sends "1" after every packedSize blocks, and 0 or less turns this off. For
     * 6000 bytes with a group of 5, left goes 6000, 4976, 3952, 2928, 1904, 880; it acks once,
     * then reads the last 880.
     */
    public byte[] recvBytes(int length, int packedSize) throws IOException {

        byte[] result = new byte[length];
        int hasRead = 0; // 已读取字节
        int left = length - hasRead; //剩余字节
        int j = 0;
        while (left > BUFFER_SIZE) {
            if (!read(buf, BUFFER_SIZE)) {
                return null;
            }
            for (int i = 0; i < BUFFER_SIZE; i++) {
                result[hasRead + i] = buf[i];
            }
            hasRead += BUFFER_SIZE;
            left -= BUFFER_SIZE;
            if (packedSize > 0) {
                j++;
                if (j == packedSize) {
                    sendBytes("1".getBytes());//告诉对方已经收完一组包
                    j = 0;
                }

            }
        }
        // For length 0 this reads nothing and returns an empty array.
        if (!read(buf, left)) {
            return null;
        }
        for (int i = 0; i < left; i++) {
            result[hasRead + i] = buf[i];
        }

        return result;
    }

    public boolean sendBytes(byte[] bytes) throws IOException {
        return sendBytes(bytes, bytes.length);
    }

    public boolean sendBytes(byte[] bytes, int length) throws IOException {
        return sendBytes(bytes, 0, length);
    }

    /**
     * end is an exclusive index, not a count, so sendBytes(bytes, length) passes 0 and length.
     */
    public boolean sendBytes(byte[] bytes, int start, int end) throws IOException {
        return sendBytes(bytes, start, end, 5);
    }

    /**
     * Writes 1024-byte blocks while more than 1024 remain. After every packedSize blocks it blocks
     * on a one-byte ack and returns false if that ack can't be read. The tail, at most 1024 bytes,
     * goes out in one write. The reader must use the same group size, or one side waits forever.
     */
    public boolean sendBytes(byte[] bytes, int start, int end, int packedSize) throws IOException {
        int hasSend = 0;
        int left = end - start;
        int j = 0;
        while (left > BUFFER_SIZE) {
            write(bytes, start + hasSend, BUFFER_SIZE);
            hasSend += BUFFER_SIZE;
            left -= BUFFER_SIZE;
            if (packedSize > 0) {
                j++;
                if (j == packedSize) {
                    if(recvBytes(1) == null)
                        return false;//和对方确认已经收完一组包
                    j = 0;
                }

            }
        }

        write(bytes, start + hasSend, left);

        return true;
    }

    private int read(byte[] bytes) throws IOException {
        return bis.read(bytes);
    }

    private boolean read(byte[] bytes, int length) throws IOException {
        if (read(bytes, 0, length) == length) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Loops because one socket read may return fewer than len bytes; a -1 before the buffer fills
     * raises EOFException. With len 1024 and reads of 600 and then 424, it returns after two
     * calls.
     */
    private int read(byte[] bytes, int off, int len) throws IOException {

        int i = bis.read(bytes, off, len);
        int has_read = i;
        while (has_read < len) {
            if (i < 0) throw new java.io.EOFException("连接已被对方关闭");//流已结束
            i = bis.read(bytes, off + has_read, len - has_read);
            has_read += i;
        }
        return has_read;
    }

    private void write(byte[] bytes) throws IOException {
        write(bytes, bytes.length);
    }

    private void write(byte[] bytes, int length) throws IOException {
        write(bytes, 0, length);
    }

    /**
     * The ack wait in sendBytes needs the blocks to reach the peer first, so grouped sends should
     * run with flush left on.
     */
    private void write(byte[] bytes, int off, int len) throws IOException {
        bos.write(bytes, off, len);
        if (isFlush()) {
            bos.flush();
        }
    }

    /**
     * Returns an empty string, not null, when recvBytes() timed out; bytes decode with the
     * platform default charset.
     */
    public String recvString() throws IOException {
        byte[] data = recvBytes();
        if(data == null)
            return "";
        return new String(data);
    }

    public String recvString(int length) throws IOException {
        return new String(recvBytes(length));
    }

    /**
     * The length sent is the byte count in the platform default charset, not the char count.
     */
    public boolean sendString(String s) throws IOException {
        return sendBytes(s.getBytes());
    }

    public boolean sendString(char[] chars) throws IOException {
        String s = new String(chars);
        return sendString(s);
    }

    /**
     * The value is written as decimal text through StringUtil.padLeftSpace to NUMBER_LENGTH; the
     * receiver reads exactly NUMBER_LENGTH bytes and trims them before parsing.
     */
    public boolean sendPduLength(long pduLength) throws IOException {

        String str = String.valueOf(pduLength);
        return sendString(StringUtil.padLeftSpace(str, NUMBER_LENGTH));

    }

    /**
     * Text that isn't numeric after trimming throws NumberFormatException.
     */
    public int recvPduLength() throws IOException {
        String str = recvString(NUMBER_LENGTH);
        if (str != null) {
            return Integer.parseInt(str.trim());
        } else {
            return -1;
        }
    }

    public void sendSimplePdu(byte[] bytes) throws IOException {
        sendSimplePdu(bytes, bytes.length);
    }

    /**
     * n is clamped to the array length. The body goes out with the default group of 5, so a body
     * over 5120 bytes needs the peer's ack, which recvSimplePdu sends.
     */
    public void sendSimplePdu(byte[] bytes, int n) throws IOException {
        if (n > bytes.length) {
            n = bytes.length;
        }
        sendPduLength(n);
        sendBytes(bytes, 0, n);
    }

    /**
     * Turns block acks off with a group size of -1; the peer must read with
     * recvSimplePduNoPackedSize.
     */
    public void sendSimplePduNoPackedSize(byte[] bytes) throws IOException {
        int n = bytes.length;
        sendPduLength(n);
        sendBytes(bytes, 0, n, -1);
    }

    public byte[] recvSimplePdu() throws IOException {
        int length = recvPduLength();
        if (length == -1) {
            return null;
        } else {
            return recvBytes(length);
        }
    }

    public byte[] recvSimplePduNoPackedSize() throws IOException {
        int length = recvPduLength();
        if (length == -1) {
            return null;
        } else {
            return recvBytes(length, -1);
        }
    }

    public void sendSimpleStringPdu(String str) throws IOException {
        sendSimplePdu(str.getBytes());
    }

    public String recvSimpleStringPdu() throws IOException {
        byte[] bytes = recvSimplePdu();
        return new String(bytes);
    }

    /**
     * Receiving side of a resumable transfer into filePath. It reads a one-byte flag ("1" means
     * resume), the name as a string PDU and the total size. It then replies with the size it
     * already holds and reads body PDUs until the missing part has arrived. It sends "1" after
     * every fifth PDU and once more at the end.
     */
    public boolean recvFile(String filePath) throws IOException {
        boolean result = true;
        //接收文件是否是续收
        String appendType = recvString(1).trim();
        if (appendType == null) {
            return false;
        }

        boolean append = false;
        if (appendType.equals("1")) {
            append = true;
        }

        //接收文件名
        String name = recvSimpleStringPdu();
        if (name == null) {
            return false;
        }

        String fileName = FileUtil.formatFilePath(filePath) + name;

        //接收文件长度
        long fileSize = recvPduLength();
        if (fileSize == -1) {
            return false;
        }

        File file = new File(fileName);
        String base = new File(FileUtil.formatFilePath(filePath)).getCanonicalPath();
        // Refuses a name whose canonical path falls outside the canonical target directory, such
        // as one containing "../". The separator is appended so that a sibling directory sharing
        // the same prefix does not pass.
        if (!file.getCanonicalPath().startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
            return false;
        }

        // Without resume, an existing file is replaced by an empty one, so the size reported back
        // is 0 and the sender starts from byte 0.
        if (!file.exists()) {
            file.createNewFile();
        } else {
            if (!append) {
                //非续传文件,将原文件删除掉
                file.delete();
                file.createNewFile();
            }
        }

        // With resume, a 10000-byte file of which 4096 bytes are already here leaves 5904 bytes to
        // receive, and the sender skips those same 4096.
        long currentFileSize = file.length();

        //发送现有文件的大小
        sendPduLength(currentFileSize);

        //当前需要接收的文件字节长度
        long receiveFileSize = fileSize - currentFileSize;

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileName, true);//true to indicate append
            //write file
            int hasReceivedFileSize = 0;
            int n = 0;
            int i = 0;
            while (hasReceivedFileSize < receiveFileSize) {

                byte[] buf = recvSimplePdu();
                if (buf == null) {
                    break;
                }

                n = buf.length;
                fos.write(buf);

                hasReceivedFileSize += n;
                i++;
                if (i == 5) {
                    sendString("1");//告诉对方已经收完5个包
                    i = 0;
                }

            }

        } catch (Exception ex) {
            System.out.println("Exception at file receive: " + ex.getMessage());
            ex.printStackTrace();
            result = false;
        } finally {
            if (fos != null) {
                fos.close();
            }
        }

        //已经接收完所有的文件,向发送端发送信息
        sendString("1");

        return result;

    }

    /**
     * Sending side of recvFile's transfer. It reads and ignores the peer's one-byte flag, then
     * sends the name and the full size. It reads how many bytes the peer holds and skips that many
     * in the file. It sends the rest as PDUs of up to 1024 bytes, waiting for a "1" after every
     * fifth PDU and for a final "1".
     */
    public boolean sendFile(String path, String name) throws IOException {
        boolean result = true;

        //接收续传标志
        recvString(1);

        //发送文件名
        sendSimpleStringPdu(name);

        String fileName = FileUtil.formatFilePath(path) + name;

        File file = new File(fileName);
        long currentFileSize = file.length();

        //发送现有文件的大小
        sendPduLength(currentFileSize);

        //接收端已经存在的文件大小
        long readFromFileSize = recvPduLength();
        if (readFromFileSize == -1) {
            return false;
        }

        long sendFileSize = currentFileSize - readFromFileSize;

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fileName);
            //skip
            fis.skip(readFromFileSize);

            int hasSendedFileSize = 0;
            int n = 0;
            int i = 0;
            byte[] buf = new byte[BUFFER_SIZE];

            while (hasSendedFileSize < sendFileSize) {

                n = fis.read(buf);

                sendSimplePdu(buf, n);

                hasSendedFileSize += n;
                i++;
                if (i == 5) {
                    if (recvString(1) == null) {
                        break;
                    }
                    i = 0;
                }

            }

        } catch (Exception ex) {
            System.out.println("Exception at file send: " + ex.getMessage());
            ex.printStackTrace();
            result = false;
        } finally {
            if (fis != null) {
                fis.close();
            }
        }

        //接收接收端发送的信息,确定文件接收正常
        if (recvString(1) == null) {
            return false;
        }

        return result;

    }

    public int getLocalPort() {
        return socket.getLocalPort();
    }

    public String getLocalHostIP() {
        return socket.getLocalAddress().getHostAddress();
    }

    public int getRemotePort() {
        return socket.getPort();
    }

    public String getRemoteHostIP() {
        return socket.getInetAddress().getHostAddress();
    }

    public String getRemoteHostInfo() {
        return "" + socket.getRemoteSocketAddress();
    }

    public Socket getSocket() {
        return socket;
    }

    public String getLocalHostInfo() {
        return "[name:" + socket.getLocalAddress().getHostName() + " IP:" + socket.getLocalAddress().getHostAddress() + " port:" + socket.getLocalPort() + "]";
    }

    public boolean isValid() {
        return !SocketUtil.invalidSocket(socket);
    }

    /**
     * Closes the streams and the socket, swallowing every error, then drops all references and the
     * variable map; the session can't be used after this.
     */
    public void release() {
        try {

            if (os != null) {
                try {
                    os.close();
                } catch (Exception ex) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                }
            }

            if (socket != null) {
                socket.close();
            }

            socket = null;
            is = null;
            os = null;
            bis = null;
            bos = null;
            dis = null;
            dos = null;
            br = null;
            pw = null;
            buf = null;

            globalVarMap.clear();
            globalVarMap = null;

        } catch (Exception ex) {
        }
    }

    public void flush() throws IOException {
        bos.flush();
    }

    public boolean isFlush() {
        return flush;
    }

    public void setFlush(boolean flush) {
        this.flush = flush;
    }

    /**
     * @return the communiteHandler
     */
    public ICommuniteHandler getCommuniteHandler() {
        return communiteHandler;
    }

    /**
     * @param communiteHandler the communiteHandler to set
     */
    public void setCommuniteHandler(ICommuniteHandler communiteHandler) {
        this.communiteHandler = communiteHandler;
    }

    /**
     * @return the processStatck
     */
    public List getProcessStatck() {
        return processStatck;
    }

    /**
     * @param processStatck the processStatck to set
     */
    public void setProcessStatck(List processStatck) {
        this.processStatck = processStatck;
    }

    /**
     * @return the lastActiveDate
     */
    public Date getLastActiveDate() {
        return lastActiveDate;
    }

    /**
     * @param lastActiveDate the lastActiveDate to set
     */
    public void setLastActiveDate(Date lastActiveDate) {
        this.lastActiveDate = lastActiveDate;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

}
