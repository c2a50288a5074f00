/*
 * A single shared manager that looks up component message text in a property bundle set by init or
 * setPrb.
 */
package cn.com.lanbemex.foundation.msg;

import java.util.PropertyResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ComponentMsgMgr extends AbstractMsgMgr
{
	private static ComponentMsgMgr instance = null;
	private PropertyResourceBundle bundle = null;
	
	private static Log log;
	
	static Class classRef;
	
	static
	{
		log = LogFactory.getLog((classRef!=null?classRef:(classRef=loadClass("cn.com.lanbemex.foundation.msg.ComponentMsgMgr"))).getName());
	}
	
	static Class loadClass(String aClassName)
	{
		try {
			return Class.forName(aClassName);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private ComponentMsgMgr()
	{
		super();
	}

	/**
	 * Created on the first call, with later calls returning the same object, so init has to run
	 * once on it before lookups give real text.
	 */
	public static  ComponentMsgMgr getInstance()
	{
		if( instance == null )
		{
			instance = new ComponentMsgMgr();
		}
		
		return instance;
	}

	/**
	 * Before init the bundle is null, and a missing key makes getString throw; both cases are
	 * caught after printing the stack trace, and the key itself is returned. Text that is found is
	 * trimmed.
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
	 * Stores the loaded bundle before returning it, replacing any earlier one.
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
