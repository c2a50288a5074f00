/*
 * Wraps one client socket with buffered streams and the small wire protocol the handlers use. Raw
 * transfers move data in 1024-byte blocks and, when packedSize is positive, exchange a one-byte
 * acknowledgement after every packedSize full blocks, the receiver sending "1" and the sender
 * waiting for it, so both ends must use the same packedSize. PDUs prefix a payload with its length
 * as a 10-character decimal field; file transfer builds on PDUs, exchanging a resume offset before
 * the data and a closing "1" after it.
 */
package cn.com.lanbemex.foundation.service;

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
import java.util.HashMap;

public class ConnectSession
{
  private static final int BUFFER_SIZE = 1024;
  private static final int NUMBER_LENGTH = 10;
  private HashMap globalVarMap = null;
  private Socket socket        = null;
  private InputStream is       = null;
  private OutputStream os      = null;
  private BufferedInputStream bis   = null;
  private BufferedOutputStream bos  = null;
  private DataInputStream dis  = null;
  private DataOutputStream dos = null;
  private BufferedReader br    = null;
  private PrintWriter pw       = null;
  private byte buf[] = new byte[BUFFER_SIZE];

  public ConnectSession(Socket s)
  {
    try
    {
      this.socket = s;
      this.is  = s.getInputStream();
      this.os  = s.getOutputStream();
      // bis, dis and br each wrap the raw stream separately with their own buffers; every transfer
      // method here reads through bis, so reading through the others as well can lose bytes.
      this.bis = new BufferedInputStream(is);
      this.bos = new BufferedOutputStream(os);
      this.dis = new DataInputStream(is);
      this.dos = new DataOutputStream(os);
      this.br  = new BufferedReader(new InputStreamReader(is));
      this.pw  = new PrintWriter(os, true);
      globalVarMap = new HashMap();
    }
    catch (Exception ex)
    {
      // If the socket's streams cannot be obtained, the error is printed and the remaining fields,
      // the variable map included, stay null.
      System.out.println("Exception at create SocketConnection: " + ex);
      ex.printStackTrace();
    }
  }

  public Object get(Object varName)
  {
    return globalVarMap.get(varName);
  }

  public void put(Object varName, Object varValue)
  {
    globalVarMap.put(varName, varValue);
  }

  public void setTimeOut(int timeOut) throws SocketException
  {
    socket.setSoTimeout(timeOut);
  }

  public int getAvailable() throws IOException
  {
    // Bytes readable without blocking; recvBytes() and recvString() use this as their length, so
    // with nothing pending they return an empty result.
    return bis.available();
  }

  public InputStream getInputStream()
  {
    return this.is;
  }

  public OutputStream getOutputStream()
  {
    return this.os;
  }

  public BufferedInputStream getBufferedInputStream()
  {
    return this.bis;
  }

  public BufferedOutputStream getBufferedOutputStream()
  {
    return this.bos;
  }

  public DataInputStream getDataInputStream()
  {
    return this.dis;
  }

  public DataOutputStream getDataOutputStream()
  {
    return this.dos;
  }

  public BufferedReader getReader()
  {
    return this.br;
  }

  public PrintWriter getWriter()
  {
    return this.pw;
  }

  public byte[] recvBytes() throws IOException
  {
    return recvBytes(getAvailable());
  }

  public byte[] recvBytes(int length) throws IOException
  {
    return recvBytes(length, 5);
  }

  /**
   * Returns exactly length bytes, or null if the stream ends first. Full blocks are read in the
   * loop and the remainder after it: length 5121 reads five full blocks, sending "1" after the
   * fifth, then one byte, while length 5120 reads four blocks plus a final 1024 and sends no
   * acknowledgement.
   */
  public byte[] recvBytes(int length, int packedSize) throws IOException
  {
    byte[] result   = new byte[length];
    int    has_read = 0;
    int    left     = length - has_read;
    int j=0;
    
    while (left > BUFFER_SIZE)
    {
      if(!read(buf, BUFFER_SIZE))return null;

      for (int i = 0; i < BUFFER_SIZE; i++)
      {
        result[has_read + i] = buf[i];
      }
      has_read += BUFFER_SIZE;
      left     -= BUFFER_SIZE;
      if(packedSize>0)
      {
        j++;
        if(j==packedSize)
        {
          sendBytes("1".getBytes());
          j=0;
        }
      }
    }

    if(!read(buf, left))return null;

    for (int i = 0; i < left; i++)
    {
      result[has_read + i] = buf[i];
    }
    return result;
  }

  public boolean sendBytes(byte[] bytes) throws IOException
  {
    return sendBytes(bytes, bytes.length);
  }

  public boolean sendBytes(byte[] bytes, int length) throws IOException
  {
    return sendBytes(bytes, 0, length);
  }

  /**
   * end is an exclusive end index, not a length; the byte count is end minus start.
   */
  public boolean sendBytes(byte[] bytes, int start, int end) throws IOException
  {
    return sendBytes(bytes, start, end, 5);
  }

  /**
   * Mirrors recvBytes: blocks go out while more than 1024 bytes remain and the rest in one final
   * write, so the acknowledgement points line up with the receiver's. Returns false only when an
   * awaited acknowledgement cannot be read.
   */
  public boolean sendBytes(byte[] bytes, int start, int end, int packedSize)
      throws IOException
  {
    int has_send = 0;
    int left     = end - start;
    int j=0;

    while (left > BUFFER_SIZE)
    {
      write(bytes, start + has_send, BUFFER_SIZE);
      has_send += BUFFER_SIZE;
      left     -= BUFFER_SIZE;
      if(packedSize>0)
      {
        j++;
        if(j==packedSize)
        {
          //每发送packedSize个块等待一个确认包
          if(recvBytes(1)==null) return false;
          j=0;
        }
      }
    }

    write(bytes, start + has_send, left);
    return true;
  }

  private int read(byte[] bytes) throws IOException
  {
    return bis.read(bytes);
  }

  private boolean read(byte[] bytes, int length) throws IOException
  {
    if(read(bytes, 0, length)==length)return true;
    return false;
  }

  /**
   * Keeps reading until len bytes have arrived; when the stream ends it stops and returns a count
   * below len, which callers treat as failure.
   */
  private int read(byte[] bytes, int off, int len) throws IOException
  {
    int i        = bis.read(bytes, off, len);
    int has_read = i;

    while (has_read < len)
    {
      if (i < 0) break;//流已结束
      i        = bis.read(bytes, off + has_read, len - has_read);
      has_read += i;
    }
    return has_read;
  }

  private void write(byte[] bytes) throws IOException
  {
    write(bytes, bytes.length);
  }

  private void write(byte[] bytes, int length) throws IOException
  {
    write(bytes, 0, length);
  }

  private void write(byte[] bytes, int off, int len) throws IOException
  {
    // Flushing pushes each block to the peer before any acknowledgement wait; otherwise blocks
    // could sit in bos while both ends wait.
    bos.write(bytes, off, len);
    bos.flush();
  }

  public String recvString() throws IOException
  {
    return recvString(getAvailable());
  }

  public String recvString(int length) throws IOException
  {
    byte[] bytes = recvBytes(length);
    if(bytes==null)return null;
    return new String(bytes);
  }

  public boolean sendString(String s) throws IOException
  {
    return sendBytes(s.getBytes());
  }

  public boolean sendString(char[] chars) throws IOException
  {
    String s = new String(chars);
    return sendString(s);
  }
  
  /**
   * Writes the length as a decimal string padded to 10 characters by StringUtil.padLeftSpace; the
   * receiver trims the padding before parsing.
   */
  public boolean sendPduLength(long pduLength) throws IOException
  {
      String str = String.valueOf(pduLength);
      return sendString(StringUtil.padLeftSpace(str, NUMBER_LENGTH));//长度10
  }
  
  public int recvPduLength() throws IOException
  {
      String str = recvString(NUMBER_LENGTH);//长度10
      // -1 signals that the stream ended before 10 characters arrived; text that is not a number
      // throws NumberFormatException.
      if(str!=null)return Integer.parseInt(str.trim());
      else return -1;
  }

  public void sendSimplePdu(byte[] bytes) throws IOException
  {
      sendSimplePdu(bytes, bytes.length);
  }
  
  public void sendSimplePdu(byte[] bytes, int n) throws IOException
  {
      if(n>bytes.length)n=bytes.length;
      sendPduLength(n);
      sendBytes(bytes, 0, n);
  }
  
  public void sendSimplePduNoPackedSize(byte[] bytes) throws IOException
  {
      int n = bytes.length;
      sendPduLength(n);
      sendBytes(bytes, 0, n,-1);
  }

  public byte[] recvSimplePdu() throws IOException
  {
      long length = recvPduLength();
      int m = Integer.parseInt(String.valueOf(length));
      if(m==-1)return null;
      return recvBytes(m);
  }

  public byte[] recvSimplePduNoPackedSize() throws IOException
  {
      long length = recvPduLength();
      int m = Integer.parseInt(String.valueOf(length));
      if(m==-1)return null;
      return recvBytes(m, -1);
  }
  
  public void sendSimpleStringPdu(String str) throws IOException
  {
      sendSimplePdu(str.getBytes());
  }
  
  public String recvSimpleStringPdu() throws IOException
  {
      byte[] bytes = recvSimplePdu();
      if(bytes==null)return null;
      return new String(bytes);
  }
  
  public boolean recvFile(String filePath) throws IOException
  {
    boolean result = true;
    
    //获取是否续传
    String appendType = recvString(1);
    // The exchange opens with a one-character flag; "1" resumes onto an existing file, anything
    // else starts it over.
    if(appendType==null)return false;
    appendType = appendType.trim();
    boolean append = false;
    if(appendType.equals("1"))append = true;
      
    //获取文件名
    String name = recvSimpleStringPdu();
    if(name==null)return false;
    String folder = FileUtil.formatFilePath(filePath);
    String filename = folder+name;

    //获取文件大小
    long file_size = recvPduLength();
    if(file_size==-1)return false;
    File file = new File(filename);
    if(!isInsideFolder(folder, file))return false;
    
    //获取文件的当前文件大小
    if(!file.exists())
    {
        file.createNewFile();
    }else 
    {
        if(!append)
        {
            file.delete();
            file.createNewFile();
        }
    }
    // A new or recreated file has length 0; a kept file's length becomes the resume offset
    // reported to the sender, which skips that many bytes.
    long currentFileSize = file.length();
    
    sendPduLength(currentFileSize);

    // Bytes still expected: a 5000-byte file with 2048 already present leaves 2952.
    long receiveFileSize = file_size-currentFileSize;
    FileOutputStream fos = null;

    try
    {
        fos = new FileOutputStream(filename, true);
        int hasReceivedFileSize = 0;
        int n = 0;
        byte[] buf;
        int i=0;
        // When the peer is sendFile, each PDU carries at most 1024 bytes, so no acknowledgement
        // occurs inside a PDU; the loop sends its own "1" after every fifth PDU to match the
        // sender's wait.
        while ( hasReceivedFileSize < receiveFileSize )
        {
          buf = recvSimplePdu();
          if(buf==null)break;
          n = buf.length;
          fos.write(buf);
          hasReceivedFileSize += n;
          i++;
          //发送一个确认包
          if(i==5)
          {
              sendString("1");
              i=0;//执行清零操作
          }
        }
    }catch(Exception ex)
    {
      System.out.println("Exception at file receive: "+ex.getMessage());
      ex.printStackTrace();
      result = false;
    }finally
    {
      if(fos!=null)fos.close();
    }

    // The closing "1" is sent even after a write failure, so the sender's final wait completes.
    sendString("1");//结束包

    return result;
  }
  
  /**
   * Compares canonical paths, so ".." segments are resolved; an empty folder means the current
   * directory. The trailing separator matters: with folder /data/in, a name resolving to
   * /data/in2/x fails the prefix test, as does ../x resolving to /data/x.
   */
  private static boolean isInsideFolder(String folder, File file) throws IOException
  {
    String base = new File(folder.length() == 0 ? "." : folder).getCanonicalPath();
    if (!base.endsWith(File.separator))
    {
      base = base + File.separator;
    }
    return file.getCanonicalPath().startsWith(base);
  }

  /**
   * Sender side of the file exchange: it discards the peer's one-character flag, sends the name
   * and total size, then sends only the bytes past the offset the peer reports back.
   */
  public boolean sendFile(String filePath, String fileName) throws IOException
  {
    boolean result = true;
    
    //询问是否继续发送
    recvString(1);
   
    //发送文件名
    sendSimpleStringPdu(fileName);
    
    String filename = FileUtil.formatFilePath(filePath)+fileName;
    File file = new File(filename);
    // File.length() is 0 for a missing file; opening it below then throws, which is caught and
    // makes the result false.
    long currentFileSize = file.length();
    
    //发送文件大小
    sendPduLength(currentFileSize);
    
    //读取续传文件大小
    long readFromFileSize = recvPduLength();
    if(readFromFileSize==-1)return false;
    
    long sendFileSize = currentFileSize-readFromFileSize;
    
    FileInputStream fis = null;

    try
    {
        fis = new FileInputStream(filename);
        fis.skip(readFromFileSize);//从readFromFileSize位置开始读取
        int hasSendedFileSize = 0;
        int n = 0;
        int i=0;
        byte[] buf = new byte[BUFFER_SIZE];
        while ( hasSendedFileSize < sendFileSize )
        {
          n = fis.read(buf);
          sendSimplePdu(buf, n);
          hasSendedFileSize += n;
          i++;
          //确认包
          if(i==5)
          {
              // After every fifth PDU a one-byte acknowledgement is awaited; end of stream stops
              // the transfer.
              if(recvString(1)==null)break;//确认包校验有误，退出
              i=0;
          }
          
        }
    }catch(Exception ex)
    {
      System.out.println("Exception at file send: "+ex.getMessage());
      ex.printStackTrace();
      result = false;
    }finally
    {
      if(fis!=null)fis.close();
    }

    // Waits for the receiver's closing "1"; if none arrives, false is returned whatever result
    // holds.
    if(recvString(1)==null) return false;//结束包

    return result;
  }

  public int getLocalPort()
  {
    return socket.getLocalPort();
  }

  public String getLocalHostIP()
  {
    return socket.getLocalAddress().getHostAddress();
  }

  public int getRemotePort()
  {
    return socket.getPort();
  }

  public String getRemoteHostIP()
  {
    return socket.getInetAddress().getHostAddress();
  }
  
  public String getRemoteHostInfo()
  {
    return ""+socket.getRemoteSocketAddress(); 
  }
  
  public Socket getSocket()
  {
      return socket;
  }

  public String getLocalHostInfo()
  {
    return "[name:" + socket.getLocalAddress().getHostName() + " IP:" +
           socket.getLocalAddress().getHostAddress() + " port:" +
           socket.getLocalPort() + "]";
  }
  
  public boolean isValid()
  {
      return !SocketUtil.invalidSocket(socket);
  }

  /**
   * Streams and socket are closed only when SocketUtil.invalidSocket returns false; the fields are
   * then nulled and the map cleared, and any exception ends the method silently, leaving the
   * session unusable.
   */
  public void release()
  {
    try
    {
      if (!SocketUtil.invalidSocket(socket))
      {
        os.close();
        is.close();
        socket.close();
      }

      socket = null;
      is     = null;
      os     = null;
      bis = null;
      bos = null;
      dis = null;
      dos = null;
      br     = null;
      pw     = null;
      buf = null;
      globalVarMap.clear();
      globalVarMap = null;
    }
    catch (Exception ex)
    {}
  }
}
