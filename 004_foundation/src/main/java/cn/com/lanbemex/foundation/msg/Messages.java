/*
 * The default message collection: a key's severity is its first character, and its text comes from
 * the MsgMgr singleton.
 */
package cn.com.lanbemex.foundation.msg;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Messages extends AbstractMessages implements Serializable
{
	
	private static Log log;
	
	static Class classRef;
	
	static
	{
		log = LogFactory.getLog((classRef!=null?classRef:(classRef=loadClass("cn.com.lanbemex.foundation.msg.Messages"))).getName());
	}
	
	static Class loadClass(String aClassName)
	{
		try {
			return Class.forName(aClassName);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	public Messages()
	{
		super();
	}

	/**
	 * Example: "E001" gives "E", an empty key throws StringIndexOutOfBoundsException, and a null
	 * key throws NullPointerException.
	 */
	public String getErrorType(String msgKey)
	{
		return msgKey.substring(0, 1); 
	}

	public AbstractMsgMgr getMsgMgr(){
		return MsgMgr.getInstance();
	}
}
