/*
 * Sends a BaseCommand to a TaxCommand EJB through JNDI and returns the command the bean hands
 * back. executeCommand checks the remote property: false, in any case, leads to verifyLookup and
 * executeLocalCommand, and any other value leads to initHome and executeRemoteCommand. Each lookup
 * builds an InitialContext from the contextFactoroy, url and lookupName properties and stores the
 * resulting home in _home. The execute methods then create a bean from that home. Naming and cast
 * failures are logged and wrapped in CommandException with the codes 10000 or 99999.
 */
package cn.com.lanbemex.foundation.architectures.command.targets;

import cn.com.lanbemex.foundation.architectures.command.commands.BaseCommand;
import cn.com.lanbemex.foundation.architectures.command.ejb.TaxCommand;
import cn.com.lanbemex.foundation.architectures.command.ejb.TaxCommandHome;
import cn.com.lanbemex.foundation.architectures.command.util.CommandException;
import cn.com.lanbemex.foundation.log.LogMgr;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * 通过EJB执行COMMAND的目标类
 */
public class ETaxTarget implements IBaseTarget {
	/**
	 * Supplies the JNDI factory, provider URL, lookup name and remote flag. It is read again on
	 * every call, not cached.
	 */
	private Properties _property;
	/**
	 * Overwritten by each executeCommand call before it is used, so a changed lookupName takes
	 * effect on the next command.
	 */
	private TaxCommandHome _home;
	
	public ETaxTarget(Properties _property) {
		this._property = _property;
	}

	/**
	 * Local path lookup that casts the JNDI result straight to TaxCommandHome without narrowing. A
	 * type mismatch becomes code 10000.
	 */
	private void verifyLookup() throws CommandException {
		String factoryName, connURL, lookupName;
		//get parameter
		factoryName = this._property.getProperty("contextFactoroy");
		connURL = this._property.getProperty("url");
		lookupName = this._property.getProperty("lookupName");

		Context ic;
		try {
			Hashtable props = null;
			props = new Hashtable();
			props.put(Context.INITIAL_CONTEXT_FACTORY, factoryName);
			props.put(Context.PROVIDER_URL, connURL);
			ic = new InitialContext(props);
			_home = (TaxCommandHome) ic.lookup(lookupName);
		} catch (NamingException e) {
			e.printStackTrace();
			LogMgr.getLog(this.getClass()).error(e);
			String msg = e.getMessage();
			// Falls back to a fixed text when the exception has no message, so the wrapped error
			// is never empty.
			if (msg == null) {
				msg = "EJB Naming error";
			}
            throw new CommandException("Common",
                                       "EJBCommandTarget",
                                       "10000",
                                       msg, e);
		} catch (ClassCastException e) {
			e.printStackTrace();
			LogMgr.getLog(this.getClass()).error(e);

            throw new CommandException("Common",
                                       "EJBCommandTarget",
                                       "10000",
                                       e.getMessage(), e);
		}
	}

	/**
	 * PortableRemoteObject.narrow returns an object castable to type, or throws ClassCastException
	 * if the reference cannot be converted.
	 */
	private Object narrowObject(Object rmiClass, Class type) {
		return (PortableRemoteObject.narrow(rmiClass, type));
	}
	
	private void initHome() throws CommandException{
		String factoryName, connURL, lookupName;
		//get parameter
		factoryName = this._property.getProperty("contextFactoroy");
		connURL = this._property.getProperty("url");
		lookupName = this._property.getProperty("lookupName");
	
		Context ic;
		try {
			Hashtable props = null;
			props = new Hashtable();
			props.put(Context.INITIAL_CONTEXT_FACTORY, factoryName);
			props.put(Context.PROVIDER_URL, connURL); //protocol ":" "//" hostname ":" port
			ic = new InitialContext(props);
			Object rmiObjHome = ic.lookup(lookupName);
			_home = (TaxCommandHome) narrowObject(rmiObjHome, TaxCommandHome.class);
		} catch (CommunicationException e) {
			e.printStackTrace();
			LogMgr.getLog(this.getClass()).error(e);
			String msg = e.getMessage();
			if (msg == null) {
				msg = "EJB Communication error";
			}
            throw new CommandException("Common",
                                       "EJBCommandTarget",
                                       "99999",
                                       msg, e);
		} catch (NamingException e) {
			e.printStackTrace();
			LogMgr.getLog(this.getClass()).error(e);
			String msg = e.getMessage();
			if (msg == null) {
				msg = "EJB Naming error";
			}
            throw new CommandException("Common",
                                       "EJBCommandTarget",
                                       "10000",
                                       msg, e);
		} catch (ClassCastException e) {
			e.printStackTrace();
			LogMgr.getLog(this.getClass()).error(e);

            throw new CommandException("Common",
                                       "EJBCommandTarget",
                                       "10000",
                                       e.getMessage(), e);
		}
	}

	/**
	 * For example, remote=False looks up with a plain cast and runs locally, while remote=true
	 * narrows and runs remotely. The property must be set.
	 */
	public BaseCommand executeCommand(BaseCommand command) throws CommandException, CreateException, RemoteException {
		String remote = this._property.getProperty("remote");
		if(remote.equalsIgnoreCase("false")){
			verifyLookup() ;
			return this.executeLocalCommand(command) ;
		}else{
			initHome() ;
			return this.executeRemoteCommand(command) ;
		}
	}
	
	/**
	 * Relies on _home from a prior lookup, which executeCommand performs first.
	 */
	public BaseCommand executeLocalCommand(BaseCommand command) throws CommandException, CreateException, RemoteException{
		TaxCommand ejb = _home.create();
		return ejb.executeCommand(command) ;
	}
    
	public BaseCommand executeRemoteCommand(BaseCommand command) throws CommandException, CreateException, RemoteException{
       // The created bean is narrowed too, because an IIOP remote reference may not accept a
       // direct cast.
       TaxCommand ejb = (TaxCommand) narrowObject(_home.create(), TaxCommand.class);
       return ejb.executeCommand(command);
	}
}
