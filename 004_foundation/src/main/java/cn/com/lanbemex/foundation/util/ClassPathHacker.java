/*
 * Extends the system class loader's search path at run time by calling URLClassLoader's protected
 * addURL through reflection. Every path given to addFile is also recorded in a shared static list.
 */
package cn.com.lanbemex.foundation.util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;

public class ClassPathHacker {

	  private static final Class[] ADD_URL_PARAM_TYPES = { URL.class };

	  private static void addUrl(File file) throws IOException {
	    addUrl(file.toURL());
	  }

	  private static void addUrl(URL u) throws IOException {
	    // This cast is outside the try, so a system loader that is not a URLClassLoader throws
	    // ClassCastException, not IOException.
	    URLClassLoader sysLoader = (URLClassLoader)ClassLoader.getSystemClassLoader();
	    Class sysClass = URLClassLoader.class;
	    try {
	      Method method = sysClass.getDeclaredMethod("addURL", ADD_URL_PARAM_TYPES);
	      method.setAccessible(true);
	      method.invoke(sysLoader, u);
	    } catch (Throwable t) {
	      t.printStackTrace();
		    throw new IOException("Error, could not add URL to system classloader");
		}
	  }

	  /**
	   * add a file to classpath
	   * @param s classpath
	   * @throws IOException
	   */
	  public static void addFile(String s) throws IOException {
		  // The path is recorded before the add is attempted, so it stays listed even if addUrl
		  // throws.
		  addedPaths.add(s);
		  File f = new File(s);
		  addUrl(f);
	  }

	  private static ArrayList addedPaths = new ArrayList();

	/**
	 * Returns the live list, not a copy.
	 */
	public static ArrayList getHackerPathList() {
		return addedPaths;
	}
}
