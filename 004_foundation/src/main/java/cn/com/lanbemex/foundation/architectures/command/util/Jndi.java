/*
 * Looks up objects in a JNDI naming context that all of its static methods share. The
 * InitialContext is created on the first lookup and kept; if creating it fails, the error is only
 * printed and the next lookup tries again. Remote lookups narrow the result to the given home
 * interface through PortableRemoteObject, while local lookups return the bound object as it is. A
 * name can be passed in directly or derived from the home interface's class name. Failures inside
 * the lookup methods are logged and give null.
 */
package cn.com.lanbemex.foundation.architectures.command.util;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * 包含jndi查询方法的类
 */

public class Jndi {

    /**
     * Set by initContext and reused by every lookup; it stays null when construction failed.
     */
    private static InitialContext context = null;
    private static Logger logger = null;
    static Class class$Icn$com$jdls$foundation$architectures$command$util$Jndi;

    static {
        Class class$;
        // Gets this class's Class object, loading it by name on first use, to name the logger.
        class$ = null != class$Icn$com$jdls$foundation$architectures$command$util$Jndi ? class$Icn$com$jdls$foundation$architectures$command$util$Jndi : (class$Icn$com$jdls$foundation$architectures$command$util$Jndi = classForName("cn.com.lanbemex.foundation.architectures.command.util.Jndi"));
        logger = Logger.getLogger(class$);
    }

    private static void initContext() {
        try {
            // Uses the default environment, so provider settings come from system properties or a
            // jndi.properties resource.
            context = new InitialContext();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    // 取类的简单名并去掉末尾4个字符(如"Home")作为JNDI名
    private static String jndiNameOf(Class homeInterface) {
        String homeName = homeInterface.getName();
        // Example: for a.b.AccountHome, the text after the last dot is AccountHome, and dropping
        // its last four characters gives Account.
        String jndiName = homeName.substring(homeName.lastIndexOf(".") + 1, homeName.length() - 4);
        return jndiName;
    }

    /**
     * Loads a class by name and rethrows a missing class as an unchecked NoClassDefFoundError.
     */
    static Class classForName(String s) {
        Class class_;
        try {
            class_ = Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
        return class_;
    }

    /**
     * 获取远程Home接口对象
     * @param homeClass 远程对象HOME接口
     * @param jndiName  远程名字
     * @return 返回远程Home对象
     */
    public static Object lookup(Class homeClass, String jndiName) {
        Object result = null;
        try {
            // Creates the shared context on the first lookup, or again after an earlier failure
            // left it null.
            if(context == null)
                initContext();
            result = context.lookup(jndiName);
            // narrow casts a remote stub to homeClass; if the object cannot be narrowed, a
            // ClassCastException ends in the catch and the method returns null.
            result = PortableRemoteObject.narrow(result, homeClass);
        }
        catch(Exception e) {
            ((Category) logger).error((new StringBuffer()).append("Jndi couldn't perform lookup for ").append(jndiName).append(" : ").append(e.getMessage()).toString());
            e.printStackTrace();
        }
        // Null here means that creating the context, the lookup or the narrowing failed.
        return result;
    }

    /**
     * 获取远程Home接口
     * @param homeClass 远程对象HOME接口
     * @return 返回远程Home实例
     */
    public static Object lookupHome(Class homeClass) {
        // The name comes from jndiNameOf, so AccountHome is looked up as Account.
        return lookup(homeClass, jndiNameOf(homeClass));
    }

    /**
     * 获取本地Home接口对象
     * @param homeClass 本地Home接口
     * @return 返回本地Home实例
     */
    public static Object lookupLocalHome(Class homeClass) {
        Object result = null;
        String jndiName = null;
        try {
            // The name is derived inside the try, so a failure while forming it is also logged,
            // with jndiName still null in the message.
            jndiName = jndiNameOf(homeClass);
            if(context == null)
                initContext();
            // No narrowing is done for local homes; the bound object is returned unchanged.
            result = context.lookup(jndiName);
        }
        catch(Exception e) {
            ((Category) logger).error((new StringBuffer()).append("Jndi couldn't find the local home interface for class ").append(homeClass.getName()).append(" using jndiName ").append(jndiName).append(" : ").append(e.getMessage()).toString());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取本地Home接口对象
     * @param jndiName 本地名字
     * @return 返回本地Home实例
     */
    public static Object lookupLocalHome(String jndiName) {
        Object result = null;
        try {
            if(context == null)
                initContext();
            // Works like the class-based variant, but uses the given name instead of deriving one.
            result = context.lookup(jndiName);
        }
        catch(Exception e) {
            ((Category) logger).error((new StringBuffer()).append("Jndi couldn't find the local home interface for ").append(jndiName).append(" : ").append(e.getMessage()).toString());
            e.printStackTrace();
        }
        return result;
    }
}
