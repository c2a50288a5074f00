/*
 * Runs a command on a bean created from a TaxCommandHome, looked up through JNDI either as a local
 * or as a remote home depending on the 'remote' property. Each executeCommand call reads the
 * configuration, performs a fresh lookup into serverHome and then creates one bean, so the init
 * method must run before the matching execute method. Lookup errors are turned into
 * CommandException with code '99999' for communication failures and '10000' for other naming or
 * type failures. Errors from create and from the bean call propagate unchanged.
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
 * 该类ETaxTarget为命令发送的目标地址 主要的功能就是定位EJB，然后调用EJB的相关代码
 * 本类为带事务的目标，使用TaxCommand
 */
public class ETaxTarget implements IBaseTarget {
    /** Creates a new instance of ETaxTarget */
    public ETaxTarget(Properties properties) {
        this.properties = properties;
    }

    /**
     * Looks up lookupName and keeps the local home in serverHome for executeLocalCommand.
     */
    private void initLocalHome() throws CommandException {
        // 'contextFactoroy' must be spelled this way in the configuration. A missing key leaves
        // null, which Hashtable.put rejects with NullPointerException before the lookup starts.
        String contextFactoroy = properties.getProperty("contextFactoroy");
        String url = properties.getProperty("url");
        String lookupName = properties.getProperty("lookupName");
        try {
            Context ctx = null;
            Hashtable ht = new Hashtable();
            ht.put(Context.INITIAL_CONTEXT_FACTORY, contextFactoroy);
            ht.put(Context.PROVIDER_URL, url);
            ctx = new InitialContext(ht);
            // A wrong bound type surfaces as ClassCastException and is reported with code '10000',
            // the same code a naming error gets.
            this.serverHome = (TaxCommandHome) ctx.lookup(lookupName);
        } catch (NamingException e) {
            e.printStackTrace();
            LogMgr.getLog(getClass()).error("系统错误，错误信息", e);

            // The fallback text guarantees a non-null message when the naming exception has none.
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
            // Remote homes must be narrowed with PortableRemoteObject before casting; a plain cast
            // can fail on an RMI-IIOP stub.
            this.serverHome = (TaxCommandHome) narrow(obj, TaxCommandHome.class);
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
        // Any value other than 'false', ignoring case, takes the remote branch. The lookup is
        // repeated on every call rather than cached between calls.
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
     * serverHome must already hold a remote home; only executeCommand calls initRemoteHome first.
     * The created bean reference is narrowed like the home.
     */
    public BaseCommand executeRemoteCommand(BaseCommand aCommand) throws CommandException, CreateException,
            RemoteException {
        TaxCommand aCommandServer = (TaxCommand) narrow(serverHome.create(), TaxCommand.class);
        // The caller gets the command object the bean hands back, which replaces the argument.
        aCommand = aCommandServer.executeCommand(aCommand);
        return aCommand;
    }

    public BaseCommand executeLocalCommand(BaseCommand aCommand) throws CommandException, CreateException,
            RemoteException {
        // A local home returns the bean object directly, so the cast-free assignment works without
        // narrowing.
        TaxCommand aCommandServer = serverHome.create();
        aCommand = aCommandServer.executeCommand(aCommand);
        return aCommand;
    }

    private Properties properties;
    private TaxCommandHome serverHome;
}
