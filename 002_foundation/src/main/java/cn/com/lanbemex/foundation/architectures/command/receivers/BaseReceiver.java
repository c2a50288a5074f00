/*
 * Base for command receivers. It holds the client command whose input and output maps a receiver
 * works on, reads parameters from that command, and encrypts or decrypts bytes through the
 * "ISecurity" instance held by PoolManager. setClientCommand must be called before getParam or
 * getParamObject, because both read through getClientCommand.
 */
package cn.com.lanbemex.foundation.architectures.command.receivers;

import cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Clientcommand;
import cn.com.lanbemex.foundation.pool.PoolManager;
import cn.com.lanbemex.foundation.security.ISecurity;
import cn.com.lanbemex.foundation.security.SecurityResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BaseReceiver
{

    protected Log log;
    protected Clientcommand clientCommand;

    public BaseReceiver()
    {
        log = LogFactory.getLog(getClass());
    }

    public void setClientCommand(Clientcommand clientCommand)
    {
        this.clientCommand = clientCommand;
    }

    public Clientcommand getClientCommand()
    {
        return clientCommand;
    }

    /**
     * Returns an empty string, never null, when the input map has no value for the name. Any other
     * value is converted with toString; if that throws, the error is logged and the empty string
     * is returned.
     */
    public String getParam(String name)
    {
        Object object = getClientCommand().getInputDataMap().get(name);
        String value = "";
        if(object == null)
            return value;
        try
        {
            value = object.toString();
        }
        catch(Exception ex)
        {
            log.error("\u4ececlientcommand\u83b7\u53d6\u53c2\u6570\u65f6\u8f6c\u6362\u6210String\u51fa\u9519!", ex);
        }
        return value;
    }

    public Object getParamObject(String name)
    {
        return getClientCommand().getInputObject(name);
    }

    public byte[] encrypt(byte data[])
    {
        // The security component is looked up on every call, and decrypt works the same way. An
        // unsuccessful result is logged and becomes a null return, so callers must check for null.
        ISecurity security = (ISecurity)PoolManager.getPoolManagerInstance().getInstance("ISecurity");
        SecurityResult sr = security.encrypt(data);
        if(sr.isSuccess())
        {
            return sr.getOutData();
        } else
        {
            System.out.println("encrypt\u6570\u636E\u5931\u8D25[" + sr.getResultMsg() + "]!");
            log.error("encrypt\u6570\u636E\u5931\u8D25[" + sr.getResultMsg() + "]!");
            return null;
        }
    }

    public byte[] decrypt(byte data[])
    {
        ISecurity security = (ISecurity)PoolManager.getPoolManagerInstance().getInstance("ISecurity");
        SecurityResult sr = security.decrypt(data);
        if(sr.isSuccess())
        {
            return sr.getOutData();
        } else
        {
            System.out.println("decrypt\u6570\u636E\u5931\u8D25[" + sr.getResultMsg() + "]!");
            log.error("decrypt\u6570\u636E\u5931\u8D25[" + sr.getResultMsg() + "]!");
            return null;
        }
    }
}
