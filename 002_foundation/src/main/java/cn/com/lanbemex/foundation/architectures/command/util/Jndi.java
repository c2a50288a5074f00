/*
 * Looks up objects through one shared JNDI InitialContext that is created lazily on first use.
 * lookupLocalHome returns the bound object as is, found by an explicit name or by a name derived
 * from a home class. lookupHome and lookup also narrow the result to a given class. Each lookup
 * logs and prints any failure it catches and returns null instead of throwing.
 */
package cn.com.lanbemex.foundation.architectures.command.util;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.apache.log4j.Logger;

/**
 *Jndi基类
 */

public class Jndi
{


	/**
	 * Set by init on the first lookup; if creating it fails it stays null, that lookup fails
	 * inside its try and returns null, and the next call runs init again.
	 */
	private static InitialContext initialContext = null;

	/**
	 * 初始化
	 */
	private static void init()
	{
		try
		{
			initialContext = new InitialContext();
		}	catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Object lookupLocalHome(String ejbName)
	{
		Object localHome = null;
		try
		{
			if (initialContext == null)
			{
				init();
			}
			localHome = (Object) initialContext.lookup(ejbName);
		}
		catch (Exception e)
		{
			log.error("Jndi couldn't find the local home interface for " + ejbName + " : " + e.getMessage(), e);
			e.printStackTrace();
		}

		return localHome;
	}

	public static Object lookupLocalHome(Class homeClass)
	{
		Object localHome = null;
		String jndiName = null;
		try
		{
			jndiName = Jndi.getJndiNameOfHomeClass(homeClass);
			if (initialContext == null)
			{
				init();
			}
			localHome = (Object) initialContext.lookup(jndiName);
		}
		catch (Exception e)
		{
			log.error("Jndi couldn't find the local home interface for class " + homeClass.getName() + " using jndiName " + jndiName + " : " + e.getMessage(), e);
			e.printStackTrace();
		}

		return localHome;
	}

	public static Object lookupHome(Class homeClass)
	{
		// The name is derived before lookup's try block, so an exception from
		// getJndiNameOfHomeClass reaches the caller instead of being logged.
		return Jndi.lookup(homeClass, getJndiNameOfHomeClass(homeClass));
	}

	public static Object lookup(Class clazz, String jndiName)
	{
		Object object = null;
		try
		{
			if (initialContext == null)
			{
				init();
			}
			object = initialContext.lookup(jndiName);
			// If narrow throws, the exception is logged and the object already assigned from the
			// lookup is still returned, un-narrowed.
			object = (Object) PortableRemoteObject.narrow(object, clazz);
		}
		catch (Exception e)
		{
			log.error("Jndi couldn't perform lookup for " + jndiName + " : " + e.getMessage(), e);
			e.printStackTrace();
		}

		return object;
	}

	private static String getJndiNameOfHomeClass(Class clazz)
	{
		String className = clazz.getName();

		// Drops the package and the last four characters: a.b.OrderHome (length 13, last dot at 3)
		// gives substring(4, 9), which is Order; a simple name under four characters throws.
		return className.substring(className.lastIndexOf(".") + 1, className.length() - 4);
	}

	private static Logger log = Logger.getLogger(Jndi.class);

}
