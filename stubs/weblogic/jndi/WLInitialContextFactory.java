// Stands in for WebLogic's JNDI context factory and its EJB container (host program): looking up the
// name of a session bean's home interface (e.g. ...ejb.TaxCommandHome) gives a local home whose
// create() builds the bean (...ejb.TaxCommandBean), calls ejbCreate() and hands the remote
// interface's calls to it, in this process. With an ActiveMQ provider URL (vm:, tcp:) it serves the JMS
// names instead (connection factories, topics by name), handed on to ActiveMQ's JNDI factory.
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

    public Context getInitialContext(Hashtable env) throws NamingException {
        String url = String.valueOf(env.get(Context.PROVIDER_URL));
        if (url.startsWith("vm:") || url.startsWith("tcp:")) return jms(env);
        return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] {Context.class}, (p, m, a) -> {
            if (m.getName().equals("lookup")) return lookup(String.valueOf(a[0]));
            // Only lookup works here; WebLogic's context also supports list, bind and the rest.
            throw new javax.naming.OperationNotSupportedException(m.getName());
        });
    }

    private static Context jms(Hashtable env) throws NamingException {
        Hashtable e = new Hashtable(env);
        e.put("connectionFactoryNames", "javax.jms.TopicConnectionFactory");
        Context c = new org.apache.activemq.jndi.ActiveMQInitialContextFactory().getInitialContext(e);
        return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] {Context.class}, (p, m, a) -> {
            if (!m.getName().equals("lookup")) return m.invoke(c, a);
            try {
                return c.lookup(String.valueOf(a[0]));
            } catch (NameNotFoundException x) {
                return c.lookup("dynamicTopics/" + a[0]);
            }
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
            // Homes answer only create(); WebLogic's EJB homes also offer remove and
            // getEJBMetaData.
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
