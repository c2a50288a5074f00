/*
 * Uses the same key handling as Messages, including the first-character severity rule, but
 * resolves message text through the ComponentMsgMgr singleton instead of MsgMgr.
 */
package cn.com.lanbemex.foundation.msg;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ComponentMessages extends Messages implements Serializable
{
	private static Log log;
	
	static Class classRef;
	
	static
	{
		log = LogFactory.getLog((classRef!=null?classRef:(classRef=loadClass("cn.com.lanbemex.foundation.msg.ComponentMessages"))).getName());
	}
	
	static Class loadClass(String aClassName)
	{
		try {
			return Class.forName(aClassName);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	public ComponentMessages()
	{
		super();
	}


	/**
	 * Returns the shared instance on each call, so every ComponentMessages reads from one bundle.
	 */
	public AbstractMsgMgr getMsgMgr()
	{
		return ComponentMsgMgr.getInstance();
	}

}
