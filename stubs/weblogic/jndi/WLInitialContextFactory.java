// Stands in for WebLogic's JNDI context factory and its EJB container (host program): looking up the
// name of a session bean's home interface (e.g. ...ejb.TaxCommandHome) gives a local home whose
// create() builds the bean (...ejb.TaxCommandBean), calls ejbCreate() and hands the remote
// interface's calls to it, in this process.
package weblogic.jndi;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

public class WLInitialContextFactory implements InitialContextFactory {

    public Context getInitialContext(Hashtable env) {
        return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] {Context.class}, (p, m, a) -> {
            if (m.getName().equals("lookup")) return lookup(String.valueOf(a[0]));
            if (m.getName().equals("close")) return null;
            throw new javax.naming.OperationNotSupportedException(m.getName());
        });
    }

    private static Object lookup(String name) throws NamingException {
        final Class home;
        final Class bean;
        try {
            home = Class.forName(name);
            bean = Class.forName(name.substring(0, name.length() - "Home".length()) + "Bean");
        } catch (Exception e) {
            throw new NameNotFoundException(name);
        }
        return Proxy.newProxyInstance(home.getClassLoader(), new Class[] {home}, (p, m, a) -> {
            if (!m.getName().equals("create")) throw new UnsupportedOperationException(m.getName());
            Object b = bean.getDeclaredConstructor().newInstance();
            bean.getMethod("ejbCreate").invoke(b);
            return Proxy.newProxyInstance(home.getClassLoader(), new Class[] {m.getReturnType()}, (p2, m2, a2) -> {
                String n = m2.getName().equals("remove") ? "ejbRemove" : m2.getName();
                Method target = bean.getMethod(n, m2.getParameterTypes());
                try {
                    return target.invoke(b, a2);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            });
        });
    }
}
