package cn.com.lanbemex.foundation.util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Utility class for working with java classes
 */
public class ClassUtil
{

    private ClassUtil()
    {
    }

    /**
     * Obtains the context classloader for this thread.
     *
     * @return the ClassLoader for this thread
     */
    public static ClassLoader getClassLoader()
    {
        // Every load and lookup here uses the thread's context loader, not the loader of this
        // class.
        return Thread.currentThread().getContextClassLoader();
    }

    /**
     * Returns a URl of a named resource
     *
     * @param resourceName
     *            the name of the resource to returns
     * @return the resource URL
     */
    public static URL getResource(String resourceName) throws MalformedURLException
    {
        ClassLoader classLoader = getClassLoader();

        // Returns null when the resource is not found.
        return classLoader.getResource(resourceName);

    }

    /**
     * Checks to see if two their signatures to see if they satisify the
     * Liskov principle
     *
     * @param _subClass
     *            the derived class
     * @param _superClass
     *            the base class
     * @return <b>true</b> if they implement the specified interface
     */
    public static boolean implementsInterface(Class _subClass, Class _superClass)
    {
        // True for the same class, a subclass, or an implementation of _superClass, so it works
        // for class types as well as interfaces.
        return _superClass.isAssignableFrom(_subClass);
    }

    /**
     * Checks to see if two their signatures to see if they satisify the
     * Liskov principle
     *
     * @param _subClass the derived class
     * @param _superClass the base class
     * @return <b>true</b> if they implement the specified interface
     * @exception Exception
     */
    public static boolean implementsInterface(String _subClass, String _superClass) throws Exception
    {
        return implementsInterface(loadClass(_subClass), loadClass(_superClass));
    }

    /**
     * Returns the lastModified time of a class. Note: this method assumes that
     * the class file is located in the same directory
     *
     * @param lclass the Class that we want to see the last modified time for
     * @return the last modified time, in absolute numbers of millisecond.
     * @exception IOException
     * @exception IllegalArgumentException
     * @see java.io.File.lastModified()
     */
    public static long lastModified(Class lclass) throws IOException, IllegalArgumentException
    {

        // Throws NullPointerException when the code source is null.
        URL url = lclass.getProtectionDomain().getCodeSource().getLocation();

        if (!url.getProtocol().equals("file")) // not loaded from a file!
            throw new IllegalArgumentException("Class was not loaded from a file url");

        File file = new File(url.getFile());

        // Only classes loaded from a directory are supported; classes from a jar file are rejected
        // here.
        if (!file.isDirectory())
            throw new IllegalArgumentException("Class was not loaded from a directory");

        String className = lclass.getName(); // get the classname

        // The package is mapped to folders and the file is looked up under the code source root.
        // Example: a.b.C looks for root/a/b/C.class.
        className = className.replace('.', File.separatorChar); // map
        // the
        // package

        String classFileName = className + ".class"; // construct filename

        File clfile = new File(file, classFileName); // construct the File
        // instance

        return clfile.lastModified();
    }

    /**
     * Loads the specified class
     *
     * @param _class
     *            the class to load
     * @return the class loaded
     * @exception ClassNotFoundException
     *                if the class was not found
     */
    public static Class loadClass(String _class) throws ClassNotFoundException
    {
        Class clazz = null;

        ClassLoader classLoader = getClassLoader();

        clazz = classLoader.loadClass(_class);

        return clazz;
    }

    /**
     * Returns a new instance of this class
     *
     * @param _class
     *            the name of the class to instantiante
     * @exception Exception
     *                if the class not found or there was some other error
     * @return The loaded class
     */
    public static Object newInstance(String _class) throws Exception
    {
        Class clazz = loadClass(_class);

        // Needs an accessible no-argument constructor.
        return clazz.newInstance();
    }

    /**
     * Returns the code source location of a class, or null if it is unknown.
     */
    public static String which(Class clazz)
    {
        String loc = null;
        try
        {
            // Any failure, including a null protection domain or code source, results in null.
            loc = clazz.getProtectionDomain().getCodeSource().getLocation().toString();
        }
        catch (Throwable t)
        {
            // location not available, return null
        }

        return loc;
    }

}
