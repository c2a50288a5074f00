/*
 * Loads DAO configuration into lookup maps: database connection settings, named tasks with their
 * ordered SQL statements, and named database selectors. The source is DAOConfig.xml next to the
 * class, or a given file or directory. The constructor fills the maps through buildGlobalMap,
 * which sends each XML file to readSqlConfigFile and each .properties file to DAOFactory.init. In
 * develop mode it then tags Oracle SQL with its task and statement name. getInstance keeps one
 * shared instance, whose maps are filled at construction and read later through getDatabaseDomain,
 * getTaskDomain and getDatabaseSelector.
 */
package cn.com.lanbemex.foundation.dao;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.SecurityUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 此类中主要负责对SqlConfigFilePath指定的文件和目录进行读取 可以通过DAOEnv类中的getDatabaseDomain方法和getTaskDomain
 * 两个方法方便获得所需要获得的类
 *
 */
public class DAOEnv implements Serializable {
	private static final String SQL_CONFIG_FILE_NAME = "DAOConfig.xml";

	/**
	 * The default source is the resource DAOConfig.xml beside this class, taken as a file path; it
	 * stays null when that resource is absent, and the constructor replaces it only with a
	 * non-blank argument.
	 */
	private String sqlConfigFilePath = this.getClass().getResource(
			SQL_CONFIG_FILE_NAME) == null ? null : this.getClass().getResource(
			SQL_CONFIG_FILE_NAME).getFile();

	/**
	 * Maps database name to DatabaseDomain; a later entry with the same name replaces the earlier
	 * one.
	 */
	private HashMap databaseMap;
	/**
	 * Holds every DatabaseDomain in reading order, duplicates included, unlike databaseMap.
	 */
	private ArrayList databaseList;
	/**
	 * Maps task name to TaskDomain; a duplicate name also overwrites the earlier task.
	 */
	private HashMap taskMap;
	private HashMap databaseSelectorMap; // 数据库选择器注册MAP
	/**
	 * The shared instance returned by getInstance(); each getInstance(String) call replaces it.
	 */
	private static DAOEnv env = null;

	private DAOEnv(String configFilePath) {
		databaseMap = new HashMap();
		databaseList = new ArrayList();
		taskMap = new HashMap();
		databaseSelectorMap = new HashMap();
		if (configFilePath != null && configFilePath.trim().length() > 0)
			this.sqlConfigFilePath = configFilePath;
		// All files are read before the loop below, so a task may name a database defined in
		// another file of the same directory.
		buildGlobalMap();
		// 开发模式下给所有的SQL打上TASK的描述信息
		Iterator i = this.taskMap.keySet().iterator();
		while (i.hasNext()) {
			String taskName = (String) i.next();
			TaskDomain tmpDomain = (TaskDomain) this.taskMap.get(taskName);
			DatabaseDomain dbDomain = (DatabaseDomain) this.databaseMap
					.get(tmpDomain.getDatabaseName());
			// A task whose database name is unknown is logged and left untagged, but it stays in
			// taskMap.
			if (dbDomain == null) {
				LogMgr
						.debug(
								this.getClass(),
								"严重警告::系统找不到TASK["
										+ taskName
										+ "]所配置的数据库["
										+ tmpDomain.getDatabaseName()
										+ "]!");
				continue;
			}
			// ***************开发模式增强设置，给生成的SQL打上SQL的注释信息
			// 开发模式下给所有的SQL打上TASK的描述信息
			boolean isDevelopMod = SysUtil.getBoolean(AppEnv
					.getParameter("isDevelopMod"));
			if (isDevelopMod) {
				// 为了跟踪问题方便，需要对ORACLE的SQL打上标记,发现ORACLE
				String driver = dbDomain.getDriver().toUpperCase();
				if (driver.indexOf("ORACLE") != -1) {
					ArrayList al = tmpDomain.getSqlList();
					for (int j = 0; j < al.size(); j++) {
						SqlDomain sqlDomain = (SqlDomain) al.get(j);
						if (!"procedure".equalsIgnoreCase(sqlDomain.getType())) {
							sqlDomain.setClause("/*sqldesc:" + taskName + "."
									+ sqlDomain.getName() + "*/ " + sqlDomain.getClause());
						}
					}
				}
			}
			// ****************开发模式增强设置结束
		}
	}

	/**
	 * @Description：getInstance
	 * @param configFilePath
	 *            DAOConfig配置文件路径
	 * @return DAOEnv
	 */
	public static DAOEnv getInstance(String configFilePath) {
		// Each call parses the configuration again and replaces the shared instance; a null or
		// blank path keeps the default resource path.
		env = new DAOEnv(configFilePath);
		return env;
	}

	/**
	 * @Description：getInstance
	 * @return DAOEnv
	 */
	public static DAOEnv getInstance() {
		// The first parameterless call builds from the default path; later calls reuse whichever
		// instance was built last.
		if (env == null) {
			return getInstance(null);
		}
		return env;
	}

	private void buildGlobalMap() {
		// A path that does not exist leaves all maps empty rather than raising an error.
		File f = new File(sqlConfigFilePath);
		if (!f.exists())
			return;
		if (f.isDirectory()) { // 如果是目录类型,则所有文件
			String[] ls = f.list();
			// Each directory entry is tried separately, so a file that fails is logged and the
			// rest still load; entries are read in the order File.list returns them, which decides
			// the winner when a name is repeated across files.
			for (int i = 0; i < ls.length; i++) {
				try {
					readSqlConfigFile(FileUtil.formatFilePath(sqlConfigFilePath)
							+ ls[i]);
				} catch (Exception ex) {
					LogMgr.debug(this.getClass(), "DAOCONFIG文件["
							+ sqlConfigFilePath + ls[i] + "]读取失败!");
					ex.printStackTrace();
				}
			}
		} else { // 如果是文件类型
			try {
				readSqlConfigFile(sqlConfigFilePath);
			} catch (Exception ex) {
				LogMgr.debug(this.getClass(), "DAOCONFIG文件["
						+ sqlConfigFilePath + "]读取失败!");
				ex.printStackTrace();
			}
		}
	}

	/**
	 * @Description：readSqlConfigFile
	 * @param sqlConfigFileName
	 *            sql配置文件(*.xml)的全路径
	 */
	public void readSqlConfigFile(String sqlConfigFileName) {
		// Only .xml files are parsed here; .properties files go to DAOFactory, which instantiates
		// the DAO classes they list, and any other extension is ignored.
		if (!FileUtil.isValidExtendName(sqlConfigFileName, "xml")) {
			if(FileUtil.isValidExtendName(sqlConfigFileName, "properties"))
				DAOFactory.getInstance().init(sqlConfigFileName);
			return;
		}
		
		String temp = FileUtil.readFile2(sqlConfigFileName);
		// An empty file is reported on standard output and adds nothing.
		if (StringUtil.isNullString(temp)) {
			System.out.println("DAOConfig文件[" + sqlConfigFileName + "]内容为空!");
			return;
		}
		// 读取数据库连接信息配置和构造MAP
		XmlNode[] temp_database_list = XmlUtil.getElementNodeList(temp,
				"DATABASE");
		XmlNode[] temp_task_list = XmlUtil.getElementNodeList(temp, "TASK");
		// 得到SELECTOR集合
		XmlNode[] temp_selector_list = XmlUtil.getElementNodeList(temp,
				"DATABASE_SELECTOR");
		if (temp_database_list != null) {
			for (int i = 0; i < temp_database_list.length; i++) {
				DatabaseDomain dbDomain = new DatabaseDomain();
				// 得到属性存储字符集和数据库交互字符集
				dbDomain.setDb_charset(temp_database_list[i]
						.getAttribute("db-charset"));
				dbDomain.setApp_charset(temp_database_list[i]
						.getAttribute("app-charset"));
				// The conversion flag is on unless the attribute is exactly the string false; a
				// missing or other value keeps it on.
				dbDomain.setFormatLAppCharsetToDBCharset(!("false"
						.equals(temp_database_list[i]
								.getAttribute("format-appcharset-to-dbcharset"))));
				// Blank charsets default to GB2312.
				if (StringUtil.isNullString(dbDomain.getDb_charset()))
					dbDomain.setDb_charset("GB2312");
				if (StringUtil.isNullString(dbDomain.getApp_charset()))
					dbDomain.setApp_charset("GB2312");

				temp = temp_database_list[i].getValueStr();
				dbDomain.setName(StringUtil.toUnEncodedXml(XmlUtil
						.getFirstElementNode(temp, "NAME").getValueStr()));
				dbDomain
						.setConnectChannel(StringUtil.toUnEncodedXml(XmlUtil
								.getFirstElementNode(temp, "CONNECT_CHANNEL")
								.getValueStr()));
				dbDomain.setDriver(StringUtil.toUnEncodedXml(XmlUtil
						.getFirstElementNode(temp, "DRIVER").getValueStr()));
				dbDomain.setUrl(StringUtil.toUnEncodedXml(XmlUtil
						.getFirstElementNode(temp, "URL").getValueStr()));
				dbDomain.setUser(StringUtil.toUnEncodedXml(XmlUtil
						.getFirstElementNode(temp, "USER").getValueStr()));
				// The PASSWORD text is unescaped and then passed through
				// SecurityUtil.decryptPassword, so the domain holds that call's result, not the
				// configured text.
				dbDomain
						.setPassword(SecurityUtil.decryptPassword(StringUtil
								.toUnEncodedXml(XmlUtil.getFirstElementNode(
										temp, "PASSWORD").getValueStr())));
				dbDomain.setDataSourceName(StringUtil.toUnEncodedXml(XmlUtil
						.getFirstElementNode(temp, "DATA_SOURCE")
						.getValueStr()));
				dbDomain
						.setJdlsConnectionPoolName(StringUtil
								.toUnEncodedXml(XmlUtil.getFirstElementNode(
										temp, "JDLS_CONNECTION_POOL")
										.getValueStr()));
				dbDomain.setDescription(StringUtil.toUnEncodedXml(XmlUtil
						.getFirstElementNode(temp, "DESCRIPTION")
						.getValueStr()));

				// BATCHLINE is the only child checked for absence here. When present, its text
				// must parse as an int; otherwise NumberFormatException stops reading this file,
				// and the databases and tasks already added stay in place.
				XmlNode batchNode = XmlUtil.getFirstElementNode(temp,
						"BATCHLINE");
				if (batchNode != null) {
					String batchLine = StringUtil.toUnEncodedXml(batchNode
							.getValueStr());
					dbDomain.setBatchCommit(Integer.parseInt(batchLine));
				}
				if (databaseMap.containsKey(dbDomain.getName())) {
					LogMgr.debug(this.getClass(), "严重警告::系统发现DatabaseName["
							+ dbDomain.getName()
							+ "]有重复的配置,系统自动覆盖前面的!请详细检查配置信息!");
				}

				databaseMap.put(dbDomain.getName(), dbDomain);
				databaseList.add(dbDomain);
			}
		}
		TaskDomain taskDomain = null;
		String temp_sql = "";
		if (temp_task_list != null) {
			for (int i = 0; i < temp_task_list.length; i++) {
				taskDomain = new TaskDomain();
				temp = temp_task_list[i].getValueStr();
				// The raw TASK element text is kept alongside the parsed fields.
				taskDomain.setNodeXmlBody(temp_task_list[i].getNodeStr());
				taskDomain.setName(StringUtil.toUnEncodedXml(XmlUtil
						.getFirstElementNode(temp, "NAME").getValueStr()));

				// 判断是否配置页Selector信息
				XmlNode databaseNode = XmlUtil.getFirstElementNode(temp,
						"DATABASE_NAME");
				taskDomain.setDatabaseName(StringUtil
						.toUnEncodedXml(databaseNode.getValueStr()));
				// The optional selector attribute names an entry of databaseSelectorMap, and
				// featureParam is an arbitrary string stored on the task for that selector.
				taskDomain.setSelector(databaseNode.getAttribute("selector"));
				// 为Selector添加参数字段,可以是任意字符串
				taskDomain.setFeatureParam(databaseNode
						.getAttribute("featureParam"));

				taskDomain.setType(StringUtil.toUnEncodedXml(XmlUtil
						.getFirstElementNode(temp, "TYPE").getValueStr()));
				taskDomain.setBatch(SysUtil.getBoolean(StringUtil
						.toUnEncodedXml(XmlUtil.getFirstElementNode(temp,
								"BATCH").getValueStr())));
				taskDomain
						.setTransaction(SysUtil.getBoolean(StringUtil
								.toUnEncodedXml(XmlUtil.getFirstElementNode(
										temp, "TRANSACTION").getValueStr())));
				taskDomain.setExecutor(readExecutorObject(StringUtil
						.toUnEncodedXml(XmlUtil.getFirstElementNode(temp,
								"EXECUTOR").getValueStr())));
				taskDomain.setDescription(StringUtil.toUnEncodedXml(XmlUtil
						.getFirstElementNode(temp, "DESCRIPTION")
						.getValueStr()));
				XmlNode[] sql_str_list = XmlUtil.getElementNodeList(temp, "SQL");
				if (sql_str_list != null) {
					ArrayList sql_list = new ArrayList();
					for (int j = 0; j < sql_str_list.length; j++) {
						temp_sql = sql_str_list[j].getValueStr();
						SqlDomain sqlDomain = new SqlDomain();
						// The index is the statement's position within its task, counted from 0 in
						// document order.
						sqlDomain.setIndex(j);
						sqlDomain.setName(StringUtil.toUnEncodedXml(XmlUtil
								.getFirstElementNode(temp_sql, "NAME")
								.getValueStr()));
						sqlDomain.setType(StringUtil.toUnEncodedXml(XmlUtil
								.getFirstElementNode(temp_sql, "TYPE")
								.getValueStr()));
						sqlDomain.setClause(StringUtil.toUnEncodedXml(XmlUtil
								.getFirstElementNode(temp_sql, "CLAUSE")
								.getValueStr()));
						XmlNode clauseNode = XmlUtil.getFirstElementNode(
								temp_sql, "CLAUSE");

						sqlDomain.setRepeat(SysUtil.getBoolean(clauseNode
								.getAttribute("repeat")));
						sqlDomain.setUsePreparedStatement(clauseNode
								.getAttribute("usePreparedStatement"));
						// A blank timeout attribute gives 0; a non-numeric one throws
						// NumberFormatException.
						String ssssTimeout = clauseNode
								.getAttribute("timeout");
						if (StringUtil.isNullString(ssssTimeout)) {
							sqlDomain.setTimeout(0);
						} else {
							sqlDomain.setTimeout(Integer.parseInt(ssssTimeout));
						}

						sqlDomain
								.setDescription(StringUtil
										.toUnEncodedXml(XmlUtil
												.getFirstElementNode(temp_sql,
														"DESCRIPTION")
												.getValueStr()));
						// PARAMETER_TYPE_LIST text such as [a, b] becomes a list of names through
						// readParamTypeList.
						sqlDomain.setParameterTypeList(readParamTypeList(StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(temp_sql,"PARAMETER_TYPE_LIST").getValueStr())));

						sql_list.add(sqlDomain);
					}
					taskDomain.setSqlList(sql_list);
				}
				if (taskMap.containsKey(taskDomain.getName()))
					LogMgr.debug(this.getClass(), "严重警告::系统发现DaoTaskName["
							+ taskDomain.getName()
							+ "]有重复的配置,系统自动覆盖前面的!请详细检查配置信息!");

				taskMap.put(taskDomain.getName(), taskDomain);
			}
		}

		// 增加选择器注册
		if (temp_selector_list != null && temp_selector_list.length > 0) {
			for (int i = 0; i < temp_selector_list.length; i++) {
				String tmpName = temp_selector_list[i].getAttribute("name");
				String className = temp_selector_list[i].getAttribute("class");
				LogMgr.debug(this.getClass(), "发现DatabaseSelector[name:" + tmpName
						+ ",class:" + className + "],开始实例化selector对象...");
				IDatabaseSelector selector = null;
				try {
					selector = (IDatabaseSelector) Class.forName(className)
							.newInstance();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				this.databaseSelectorMap.put(tmpName, selector);
			}
		}
	}

	/**
	 * 通过名称获取到一个数据库选择器
	 *
	 */
	public IDatabaseSelector getDatabaseSelector(String name) {
		return (IDatabaseSelector) this.databaseSelectorMap.get(name);
	}

	/*
	 * 通过类名创建执行器实例对象
	 */
	public Object readExecutorObject(String className) {
		// A blank class name gives null without a message; a class that cannot be loaded or
		// instantiated is reported and also gives null.
		if (StringUtil.isNullString(className))
			return null;
		try {
			return Class.forName(className).newInstance();
		} catch (Exception ex) {
			System.out.println("类[" + className + "]不存在,加载失败!");
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * 把形如 [a,b,c]串读入ArrayList中，并去掉头尾
	 */
	public ArrayList readParamTypeList(String s) {
		if (StringUtil.isNullString(s))
			return new ArrayList(); //空数组

		// 去掉空格
		s = StringUtil.replaceStr(s, " ", "");
		// 去掉回车
		s = StringUtil.deleteRNT(s);
		// For " [a, b,c] ", stripping spaces and applying StringUtil.deleteRNT gives "[a,b,c]", so
		// start is 1, end is 6, and "a,b,c" is split on commas. The text needs a "]"; without "["
		// start becomes 0.
		int start = s.indexOf("[") + 1;
		int end = s.indexOf("]");
		return SysUtil.translateStringToArrayList(s.substring(start, end), ",");
	}

	/**
	 * Returns the live map, so changes made by callers are seen by getDatabaseDomain.
	 */
	public HashMap getDatabaseMap() {
		return databaseMap;
	}

	/**
	 * Replaces the map as a whole; databaseList is not updated to match.
	 */
	public void setDatabaseMap(HashMap databaseMap) {
		this.databaseMap = databaseMap;
	}

	public HashMap getTaskMap() {
		return taskMap;
	}

	public void setTaskMap(HashMap taskMap) {
		this.taskMap = taskMap;
	}

	/**
	 * @Description：getDatabaseDomain
	 * @param databaseName
	 * 
	 * @return DatabaseDomain
	 */
	public DatabaseDomain getDatabaseDomain(String databaseName) {
		return (DatabaseDomain) databaseMap.get(databaseName);
	}

	/**
	 * @Description：getTaskDomain
	 * @param taskName
	 * 
	 * @return TaskDomain
	 */
	public TaskDomain getTaskDomain(String taskName) {
		return (TaskDomain) taskMap.get(taskName);
	}

	/**
	 * Includes databases whose names were later overridden in databaseMap.
	 */
	public ArrayList getDatabaseList() {
		return databaseList;
	}

}
