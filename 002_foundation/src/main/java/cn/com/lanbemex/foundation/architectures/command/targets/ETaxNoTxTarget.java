/*
 * Sends a command to a session bean for execution, through a TaxCommandNoTxHome found by JNDI.
 * executeCommand reads the 'remote' property on every call and runs the matching init method,
 * which stores a freshly looked-up home in serverHome. It then runs the matching execute method,
 * which creates one bean from that home and passes the command to it. Lookup failures become
 * CommandException; create and call failures pass through as CreateException or RemoteException.
 * The constructor only keeps the Properties, so every key is read at call time and must be present
 * then.
 */
package cn.com.lanbemex.foundation.architectures.command.targets;

import cn.com.lanbemex.foundation.architectures.command.commands.BaseCommand;
import cn.com.lanbemex.foundation.architectures.command.ejb.TaxCommandNoTx;
import cn.com.lanbemex.foundation.architectures.command.ejb.TaxCommandNoTxHome;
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
 * 该类ETaxNoTxTarget为命令发送的目标地址
 * 主要的功能就是定位EJB，然后调用EJB的相关代码
 * 本类为不带事务的目标，使用TaxCommandNoTx
 */
public class ETaxNoTxTarget implements IBaseTarget {
    /** Creates a new instance of ETaxNoTxTarget */
    public ETaxNoTxTarget(Properties properties) {
        this.properties = properties;
    }

    /**
     * Builds a JNDI context from the configured factory and URL, looks up lookupName and keeps
     * the local home in serverHome for executeLocalCommand.
     */
    private void initLocalHome() throws CommandException {
        // The key is read exactly as 'contextFactoroy', so configuration must use that spelling.
        // Hashtable rejects null values, so any missing key here throws NullPointerException at
        // the put below, which no catch block handles.
        String contextFactoroy = properties.getProperty("contextFactoroy");
        String url = properties.getProperty("url");
        String lookupName = properties.getProperty("lookupName");
        try {
            Context ctx = null;
            Hashtable ht = new Hashtable();
            ht.put(Context.INITIAL_CONTEXT_FACTORY, contextFactoroy);
            ht.put(Context.PROVIDER_URL, url);
            ctx = new InitialContext(ht);
            // A plain cast is enough for a local home. An object of another type raises the
            // ClassCastException caught below, which is reported with the same code '10000' as a
            // naming failure.
            this.serverHome = (TaxCommandNoTxHome) ctx.lookup(lookupName);
        } catch (NamingException e) {
            e.printStackTrace();
            LogMgr.getLog(getClass()).error("程序错误", e);

            // getMessage may return null, so a fixed text is substituted and the CommandException
            // always carries a message.
            String message = e.getMessage();
            if (message == null)
                message = "EJB Naming error";
            throw new CommandException("Common", "EJBCommandTarget", "10000", message, e);
        } catch (ClassCastException e) {
            e.printStackTrace();
            LogMgr.getLog(getClass()).error(e);
            throw new CommandException("Common", "EJBCommandTarget", "10000", e.getMessage(), e);
        }
    }

    private void initRemoteHome() throws CommandException {
        String contextFactoroy = properties.getProperty("contextFactoroy");
        String url = properties.getProperty("url");
        String lookupName = properties.getProperty("lookupName");
        try {
            InitialContext ctx = null;
            Hashtable ht = new Hashtable();
            ht.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY, contextFactoroy);
            ht.put(javax.naming.Context.PROVIDER_URL, url);
            ctx = new InitialContext(ht);
            Object obj = ctx.lookup(lookupName);
            // A reference obtained over RMI-IIOP must go through PortableRemoteObject.narrow
            // rather than a plain Java cast. A reference that cannot be narrowed raises
            // ClassCastException, handled below.
            this.serverHome = (TaxCommandNoTxHome) narrow(obj, TaxCommandNoTxHome.class);
        } catch (CommunicationException e) {
            e.printStackTrace();
            LogMgr.getLog(getClass()).error("系统错误，错误信息", e);

            String message = e.getMessage();
            if (message == null)
                message = "EJB Communication error";
            throw new CommandException("Common", "EJBCommandTarget", "99999", message, e);
        } catch (NamingException e) {
            e.printStackTrace();
            LogMgr.getLog(getClass()).error("系统错误，错误信息", e);

            String message = e.getMessage();
            if (message == null)
                message = "EJB Naming error";
            throw new CommandException("Common", "EJBCommandTarget", "10000", message, e);
        } catch (ClassCastException e) {
            e.printStackTrace();
            LogMgr.getLog(getClass()).error("系统错误，错误信息", e);
            throw new CommandException("Common", "EJBCommandTarget", "10000", e.getMessage(), e);
        }
    }

    @Override
    public BaseCommand executeCommand(BaseCommand aCommand) throws CommandException, CreateException, RemoteException {
        String remote = properties.getProperty("remote");
        // Only 'false', in any letter case, selects the local path; every other value, even an
        // empty string, goes remote. The home is looked up again on each call, so nothing from an
        // earlier call is reused.
        if (remote.equalsIgnoreCase("false")) {
            initLocalHome();
            return executeLocalCommand(aCommand);
        } else {
            initRemoteHome();
            return executeRemoteCommand(aCommand);
        }
    }

    private Object narrow(Object ref, Class c) {
        return PortableRemoteObject.narrow(ref, c);
    }

    /**
     * Depends on serverHome having been set by initRemoteHome; called directly before any
     * executeCommand, serverHome is still null. The object from create() is again a remote stub
     * and needs narrowing before the cast.
     */
    public BaseCommand executeRemoteCommand(BaseCommand aCommand) throws CommandException, CreateException,
            RemoteException {
        TaxCommandNoTx aCommandServer = (TaxCommandNoTx) narrow(serverHome.create(), TaxCommandNoTx.class);
        // The bean returns the command after running it, and that returned object, not the
        // argument, is what the caller receives.
        aCommand = aCommandServer.executeCommand(aCommand);
        return aCommand;
    }

    public BaseCommand executeLocalCommand(BaseCommand aCommand) throws CommandException, CreateException,
            RemoteException {
        // Relies on initLocalHome having set serverHome. A local create() returns a plain Java
        // object, so no narrowing is needed.
        TaxCommandNoTx aCommandServer = serverHome.create();
        aCommand = aCommandServer.executeCommand(aCommand);
        return aCommand;
    }

    private Properties properties;
    private TaxCommandNoTxHome serverHome;
}
