/*
 * Registry of DAO implementations keyed by name, built from properties files where each key maps
 * to a class name that is instantiated and cast to IBaseDAO. getInstance loads
 * DAOFactory.properties once, preferring the copy in AppEnv's config directory over the classpath
 * resource beside this class. init merges further files into the same static map. getDao resolves
 * a name and treats IDAO, in any case, as DAOManager's instance.
 */
package cn.com.lanbemex.foundation.dao;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.startup.AppEnv;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DAOFactory {
	private static final transient Log log = LogFactory.getLog(DAOFactory.class
			.getName());
	private static DAOFactory factory = null;
	/**
	 * Static, so entries added by init after getInstance replace defaults that have the same key.
	 */
	private static HashMap daoMap = new HashMap();

	protected DAOFactory() {

	}

	public void init(String f) {
		try {
			
			LogMgr.debug(this.getClass(),"正在初始化DAOFactory配置文件["+f+"],并进行接口实例化...");
			Properties tmp = new Properties();
			tmp.load(new FileInputStream(f));
			
			Object obj = null;
			Iterator i = tmp.keySet().iterator();
			while (i.hasNext()) {
				obj = i.next();
				// One try covers the whole loop, so a bad class name stops the entries after it in
				// iteration order, while earlier ones stay registered.
				daoMap.put(obj, (IBaseDAO) Class.forName(tmp.getProperty((String)obj)).newInstance());
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("系统错误，错误信息", e);
		}
	}

	public static synchronized DAOFactory getInstance() {
		if (factory == null) {
			try {
				Properties m_properties = new Properties();
				File f = new File(AppEnv.getConfigFilePath()
						+ "/DAOFactory.properties");
				if (f.exists()) {
					m_properties.load(new FileInputStream(f));
				} else {
					m_properties.load(DAOFactory.class
							.getResourceAsStream("DAOFactory.properties"));
				}
				Object obj = null;
				Iterator i = m_properties.keySet().iterator();
				while (i.hasNext()) {
					obj = i.next();
					daoMap.put(obj, (IBaseDAO) Class.forName(m_properties.getProperty((String)obj)).newInstance());
				}
			} catch (Exception e) {
				e.printStackTrace();
				log.error("系统错误，错误信息", e);
			}
			// The factory is created even when loading failed, so later calls do not retry the
			// load.
			factory = new DAOFactory();
		}
		return factory;
	}

	public IDAO getDao() {
		return DAOManager.getInstance();
	}

	/**
	 * @Description：getDAO
	 * @param name
	 * @return IBaseDAO
	 */
	public IBaseDAO getDao(String name) {
		if (name.equalsIgnoreCase("IDAO"))
			return DAOManager.getInstance();

        IBaseDAO obj = (IBaseDAO)daoMap.get(name);
		if (obj == null) {
			log.warn("没有发现DAO接口[" + name + "]定义,可能没有初始化成功!");
			return null;		
		}else {
			return obj;
		}
	}
}
