/*
 * Singleton registry of DAO prototypes built from DAOFactory.properties. Each property key is a
 * DAO name and its value a class name that is instantiated once. getDao(name) returns a clone of
 * the matching prototype, while the name "IDAO" returns the shared DAOManager. The properties file
 * in the application config directory is used before the classpath copy.
 */
package cn.com.lanbemex.foundation.dao;

import cn.com.lanbemex.foundation.startup.AppEnv;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

public class DAOFactory {
	private static DAOFactory instance = null;
	private static Properties props = null;

	/**
	 * Name to prototype instance; callers only ever receive clones of these.
	 */
	private static HashMap daoMap = new HashMap();
	/**
	 * Caches the class whose classpath resources supply the fallback properties file.
	 */
	static Class daoFactoryClass;

	protected DAOFactory() {
	}

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException e) {
			// A missing class is turned into an unchecked error so it can be used inside an
			// expression.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	public IDAO getDao() {
		return DAOManager.getInstance();
	}

	public IBaseDAO getDao(String daoName) {
		// "IDAO" in any letter case returns the shared manager, not a copy.
		if (daoName.equalsIgnoreCase("IDAO")) {
			return DAOManager.getInstance();
		}
		else {
			IBaseDAO dao = (IBaseDAO) (daoMap.get(daoName));
			if (dao == null) {
				return null;
			}
			else {
				// Each caller gets its own clone of the prototype; an unknown name returns null.
				return (IBaseDAO) dao.clone();
			}
		}
	}

	public static synchronized DAOFactory getInstance() {
		if (instance == null) {
			try {
				// Properties are loaded only once, from the config directory file if it exists,
				// otherwise from the resource beside this class.
				if (props == null) {
					props = new Properties();
					File f = new File(AppEnv.getConfigFilePath() +
									  "/DAOFactory.properties");
					if (f.exists()) {
						props.load(new FileInputStream(f));
					}
					else
						props.load( ((daoFactoryClass != null) ?
											   daoFactoryClass :
											   (daoFactoryClass =
											   classForName(
							"cn.com.lanbemex.foundation.dao.DAOFactory")))
								   .getResourceAsStream(
							   "DAOFactory.properties"));
				}
				Iterator iterator = props.keySet().iterator();
				// Any failure, such as a bad class name, ends the loop and is printed. The factory
				// is still created, holding only the prototypes registered before the failure.
				while (iterator.hasNext()) {
					String daoName = (String) iterator.next();
					IBaseDAO baseDao = (IBaseDAO) Class.forName(props.
							getProperty(daoName)).newInstance();
					daoMap.put(daoName, baseDao);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// The instance is created even after a failed load, so later calls never retry
			// loading.
			instance = new DAOFactory();
		}
		return instance;
	}
}
