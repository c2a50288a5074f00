/*
 * A shared manager for general message text, holding the property bundle that Messages uses to
 * resolve keys. It works like ComponentMsgMgr but keeps its own separate bundle.
 */
package cn.com.lanbemex.foundation.msg;

import java.util.PropertyResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MsgMgr extends AbstractMsgMgr
{
	private static MsgMgr instance = null;
	
	private PropertyResourceBundle bundle = null;
	
	private static Log log;
	
	static Class classRef;
	
	static
	{
		log = LogFactory.getLog((classRef!=null?classRef:(classRef=loadClass("cn.com.lanbemex.foundation.msg.MsgMgr"))).getName());
	}
	
	static Class loadClass(String aClassName)
	{
		try {
			return Class.forName(aClassName);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Protected rather than private, so subclasses can create their own instances outside
	 * getInstance.
	 */
	protected MsgMgr()
	{
		super();
	}

	public static MsgMgr getInstance()
	{
		if( instance == null )
		{
			instance = new MsgMgr();
		}
		
		return instance;
	}


	/**
	 * Falls back to the key when the bundle is unset or lacks the key, after printing the
	 * exception. Text that is found is trimmed, so surrounding spaces in the properties file are
	 * dropped.
	 */
	public String getMsg(String key)
	{
		String message = null;
		try
		{
			message = bundle.getString(key);
			if (message != null)
			{
				message = message.trim();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return (message != null) ? message : key;
	}

	public PropertyResourceBundle getPrb()
	{
		return bundle;
	}

	/**
	 * Has to run before getMsg can return real text; the loaded bundle replaces any earlier one.
	 */
	public PropertyResourceBundle init(String resource)
	{
		this.setPrb(super.init(resource));
		return this.getPrb();
	}

	public void setPrb(PropertyResourceBundle prb)
	{
		this.bundle = prb;
	}

}
