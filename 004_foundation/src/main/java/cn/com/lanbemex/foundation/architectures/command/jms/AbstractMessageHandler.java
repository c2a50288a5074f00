/*
 * Gives queue handlers three shared outlets for a VO: a rollback hook, writing the serialised
 * object to a file, and posting it to a gateway URL over HTTP. Subclasses implement handle and
 * choose among these by configuration. The file path and the URL are read from AppEnv parameters
 * on each call.
 */
package cn.com.lanbemex.foundation.architectures.command.jms;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.jms.IMessageHandler;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public abstract class AbstractMessageHandler implements IMessageHandler
{

    public AbstractMessageHandler()
    {

    }

    public abstract void handle(BaseVO vo);

    /**
     * Only writes a debug entry. Any exception from that logging is caught and logged as an error,
     * so callers never see it.
     */
    protected void rollback(BaseVO vo, String queueName)
    {
        try
        {
            LogMgr.debug(getClass(), "回滚失败!");
        } catch (Exception e)
        {
            LogMgr.error(getClass(), "回滚失败!" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The file name joins the FileChangePath parameter, the object's hash code, a timestamp and
     * four random characters, so two saves of one object within the same second usually get
     * different names. Any failure, including serialisation, is logged and reported as false.
     */
    public boolean saveObjectToFile(Object o)
    {
        try
        {
            LogMgr.debug(getClass(), "正在将请求VO对象保存到文件...");
            byte[] obyte = SysUtil.objectToByte(o);
            String sfile = AppEnv.getParameter("FileChangePath") + "/" + o.hashCode() + "_" + SysUtil.getSysDate("yyyyMMddhhmmss") + "_" + SysUtil.getRandomStr(4) + ".vo";
            FileUtil.writeBytesToFile(sfile, obyte);
            LogMgr.debug(getClass(), "保存到文件成功!");
            return true;
        } catch (Exception e)
        {
            LogMgr.debug(getClass(), "保存到文件失败!错误为[" + e.getMessage() + "]!");
            LogMgr.getLog(getClass()).error(e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Connection, write and read failures propagate to the caller rather than becoming a false
     * result.
     */
    public boolean sendToNetGate(Object o) throws Exception
    {
    	String urlstr = AppEnv.getParameter("NetGateURL");
        LogMgr.debug(getClass(), "正在将请求VO数据保存到网闸[" + urlstr + "]...");
        URL url = null;
        URLConnection con = null;

        url = new URL(urlstr);
        con = url.openConnection();
        con.setDoOutput(true);
        con.setUseCaches(false);

        OutputStream out = con.getOutputStream();

        byte[] obyte = SysUtil.objectToByte(o);

        out.write(obyte);
        out.close();

        InputStream ins = con.getInputStream();

        int read = 0;
        int cache = 0;
        int readlength = 30;
        StringBuffer buffer = new StringBuffer();
        // only the first 30 characters of the gate's reply are kept
        while ((read = ins.read()) != -1)
        {
            // The check runs after a byte is read, so once 30 characters are stored the next byte
            // is read and dropped before the loop stops.
            if (cache >= readlength)
            {
                break;
            }
            cache++;

            // Each byte is cast to a char on its own, so the reply is read as single-byte text.
            buffer.append((char) read);
        }
        ins.close();

        String accept_statue = buffer.toString();

        // The whole kept text must equal accept_statue=0 exactly. A reply of accept_statue=0
        // followed by a newline is 16 characters long and counts as a failure.
        if ("accept_statue=0".equals(accept_statue))
        {
            LogMgr.debug(getClass(), "发送到网闸[" + urlstr + "]成功!");
            return true;
        } else
        {
            LogMgr.debug(getClass(), "发送到网闸[" + urlstr + "]失败!网闸返回为[" + accept_statue + "]!");
            return false;
        }

    }
}
