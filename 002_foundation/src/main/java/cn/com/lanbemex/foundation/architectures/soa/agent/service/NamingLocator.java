package cn.com.lanbemex.foundation.architectures.soa.agent.service;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * JNDI查找:本地容器的上下文或按contextFactory和providerURL连接的远程上下文
 */
public class NamingLocator {
	private static NamingLocator instance = new NamingLocator();

	public static NamingLocator getInstance() {
		return instance;
	}

	/**
	 * Uses the default environment, so the lookup goes to the local naming context.
	 */
	public Object lookupLocal(String jndiName) throws NamingException {
		return new InitialContext().lookup(jndiName);
	}

	/**
	 * cast throws ClassCastException when the bound object is not a homeClass; an unbound name
	 * throws NamingException.
	 */
	public Object lookupRemote(String contextFactory, String providerURL, String jndiName, Class homeClass) throws NamingException {
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, contextFactory);
		env.put(Context.PROVIDER_URL, providerURL);
		return homeClass.cast(new InitialContext(env).lookup(jndiName));
	}
}
