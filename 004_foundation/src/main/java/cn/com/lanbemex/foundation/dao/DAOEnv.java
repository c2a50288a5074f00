/*
 * Holds the DAO configuration read from XML: databases keyed by name and tasks keyed by name, each
 * task with its ordered SQL entries. Construction reads either one file or every file in a
 * directory. Only after all files are read does it warn about tasks whose database name was never
 * defined, so a task may refer to a database from another file. readSqlConfigFile parses DATABASE
 * elements before TASK elements and fills the shared maps. A duplicate name replaces the earlier
 * map entry after a logged warning.
 */
package cn.com.lanbemex.foundation.dao;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DAOEnv implements java.io.Serializable {

	private static final String CONFIG_FILE_NAME = "DAOConfig.xml";

	/**
	 * Database name to DatabaseDomain; the last definition of a name wins.
	 */
	private HashMap databaseMap;
	/**
	 * Every parsed database in read order, including duplicates that the map replaced.
	 */
	private ArrayList databaseList;
	/**
	 * Default location is the classpath resource next to this class; it is null when that resource
	 * is absent.
	 */
	private String configPath = this.getClass().getResource(CONFIG_FILE_NAME) == null ? null :
			(this.getClass().getResource(CONFIG_FILE_NAME)).getFile();
	/**
	 * Replaced by each call of getInstance(String).
	 */
	private static DAOEnv instance = null;
	/**
	 * Task name to TaskDomain; the last definition of a name wins.
	 */
	private HashMap taskMap;

	/**
	 * 描述：新建一个数据库连接上下文配置环境的实例
	 */
	private DAOEnv(String configPath) {
		databaseMap = new HashMap();
		databaseList = new ArrayList();
		taskMap = new HashMap();
		// A blank or null argument keeps the classpath default, because the field initializer has
		// already run.
		if (configPath != null && configPath.trim().length() > 0) {
			this.configPath = configPath;
		}

		//加载配置文件内容
		loadConfig();

		//检查是否存在错误的数据库配置
		Iterator it = taskMap.keySet().iterator();
		while (it.hasNext()) {
			String taskName = (String) it.next();
			TaskDomain tkd = (TaskDomain) taskMap.get(taskName);
			if (!databaseMap.containsKey(tkd.getDatabaseName())) {
				LogMgr.debug(getClass(),
							 "严重警告::" + "系统找不到" + "TASK[" + taskName + "]所配置的数据库[" +
							 tkd.getDatabaseName() + "]!");
			}
		}
	}

	/**
	 * 从XML文件配置的文件或目录中读取所有数据库和Sql信息数据，放入内存等待创建连接和sql语句封装之用
	 * @see #readSqlConfigFile(String)
	 */
	private void loadConfig() {
		// A nonexistent path leaves both maps empty and returns silently.
		File configFileName = new File(configPath);
		if (!configFileName.exists()) {
			return;
		}
		if (configFileName.isDirectory()) { //如果是目录，则对文件夹里所有文件循环读取
			String childFileNames[] = configFileName.list();
			// Each file is read on its own. A failure in one is logged and the loop moves on, so
			// one bad file doesn't block the rest; readSqlConfigFile itself skips names without an
			// xml extension.
			for (int i = 0; i < childFileNames.length; i++) {
				try {
					// The child path is built by joining FileUtil.formatFilePath(configPath) with
					// the child name.
					String tempFileName = FileUtil.formatFilePath(configPath) +
							childFileNames[i];
					readSqlConfigFile(tempFileName);
				}
				catch (Exception ex) {
					LogMgr.debug(this.getClass(),
							"DAOCONFIG文件[" +
							configPath + childFileNames[i] +
							"]读取失败!");
					ex.printStackTrace();
				}
			}
		}
		else { //如果是文件，则直接读取
			try {
				readSqlConfigFile(configPath);
			}
			catch (Exception ex) {
				LogMgr.debug(this.getClass(),
							 "DAOCONFIG文件[" + configPath + "]读取失败!");
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 根据传入的数据库名称，获取配置好的数据库上下文
	 * @param databaseName String
	 * @return DatabaseDomain
	 */
	public DatabaseDomain getDatabaseDomain(String databaseName) {
		// Returns null for an unknown name.
		return (DatabaseDomain)this.databaseMap.get(databaseName);
	}

	/**
	 * 获取所有的数据库上下文列表
	 * @return ArrayList
	 */
	public ArrayList getDatabaseList() {
		// The live list is returned, so callers share it.
		return this.databaseList;
	}

	/**
	 * 获取所有的数据库上下文映射表
	 * @return HashMap
	 */
	public HashMap getDatabaseMap() {
		return this.databaseMap;
	}

	/**
	 * 返回当前配置环境的对象
	 * @return DAOEnv
	 */
	public static DAOEnv getInstance() {
		// The first call builds the instance from the default classpath location; later calls
		// return the cached one.
		if (instance == null) {
			return DAOEnv.getInstance(null);
		}
		return instance;
	}

	/**
	 * 返回当前配置环境的对象
	 * @param configPath String
	 * @return DAOEnv
	 */
	public static DAOEnv getInstance(String configPath) {
		// Unlike the no-argument form, this always builds a new environment and reloads the
		// configuration, replacing the shared instance.
		instance = new DAOEnv(configPath);
		return instance;
	}

	/**
	 * 根据传入的数据库SQL任务名称，获取相应的配置信息内容
	 * @param daoTaskName String
	 * @return TaskDomain
	 */
	public TaskDomain getTaskDomain(String daoTaskName) {
		// Returns null for an unknown task name.
		return (TaskDomain) this.taskMap.get(daoTaskName);
	}

	/**
	 * 获取所有的数据库任务上下文映射表
	 * @return HashMap
	 */
	public HashMap getTaskMap() {
		return this.taskMap;
	}

	/**
	 * 解析XML配置文件中任务的执行器类名，装载并实例化该类
	 * @param xmlExecutorName String
	 * @return Object
	 */
	public Object readExecutorObject(String xmlExecutorName) {
		// A blank name means the task has no executor.
		if (StringUtil.isNullString(xmlExecutorName)) {
			return null;
		}

		Object loadedInstance1 = null;

		try {
			// The class must have an accessible no-argument constructor. Any reflection failure is
			// printed and null is returned, so the task is still loaded without an executor.
			Class classReflectManager = Class.forName(xmlExecutorName);
			loadedInstance1 = classReflectManager.newInstance();
		}
		catch (Exception ex) { // 类不存在
			System.out.println("类[" + xmlExecutorName + "]不存在,加载失败!");
			ex.printStackTrace();
			loadedInstance1 = null;
		}

		return loadedInstance1;
	}

	/**
	 * 解析在XML语句配置文件内的中参数依次类型表，如果配置正确的话，将会返回一个顺序列表，供系统正确取出对应值校验之用
	 * @param typeListStr String
	 * @return ArrayList
	 */
	public ArrayList readParamTypeList(String typeListStr) {
		// A blank list means the statement takes no parameters.
		if (StringUtil.isNullString(typeListStr)) { //没有配置的话，则按照无参数处理
			return new ArrayList();
		}

		// Takes the text between the first "[" and the first "]": "[String,int]" gives
		// "String,int", which is then split on commas. Input without "]" throws
		// StringIndexOutOfBoundsException, which reaches loadConfig's catch.
		String tmpParamTypeList = typeListStr.substring(
				typeListStr.indexOf("[") + 1, typeListStr.indexOf("]"));
		ArrayList parameterTypeList = SysUtil.
									  translateStringToArrayList(
				tmpParamTypeList, ",");
		return parameterTypeList;
	}

	/**
	 * 解析XML配置文件中的DATABASE,TASK信息数据
	 * @param configFileName String
	 */
	public void readSqlConfigFile(String configFileName) {
		// Files without the xml extension are skipped.
		if (!FileUtil.isValidExtendName(configFileName, "xml")) {
			return;
		}

		String xmlFileContent = FileUtil.readFile(configFileName);

		//连接信息解析字符拆分解析，赋值
		if (StringUtil.isNullString(xmlFileContent)) {
			System.out.println("DAOConfig文件[" + configPath + "]内容为空!");
			return;
		}

		DatabaseDomain[] databaseDomainArray = null;

		// Both element lists are taken from the whole file content before any parsing, so DATABASE
		// and TASK elements may appear in any order in the file.
		XmlNode xmlNodeArray[] = XmlUtil.getElementNodeList(xmlFileContent,
				"DATABASE");
		XmlNode taskXmlNodeArray[] = XmlUtil.getElementNodeList(xmlFileContent,
				"TASK");
		//parse DATABASE element
		//循环读取所有数据库连接信息，并保存到内存中
		if (xmlNodeArray != null) {
			databaseDomainArray = new DatabaseDomain[xmlNodeArray.length];
			for (int i = 0; i < xmlNodeArray.length; i++) {
				databaseDomainArray[i] = new DatabaseDomain();
				databaseDomainArray[i].setDb_charset(xmlNodeArray[i].
						getAttribute("db-charset"));
				databaseDomainArray[i].setApp_charset(xmlNodeArray[i].
						getAttribute("app-charset"));
				// Blank or missing db-charset and app-charset attributes each default to "GB2312".
				if (StringUtil.isNullString(databaseDomainArray[i].
											getDb_charset())) {
					databaseDomainArray[i].setDb_charset("GB2312");
				}
				if (StringUtil.isNullString(databaseDomainArray[i].
											getApp_charset())) {
					databaseDomainArray[i].setApp_charset("GB2312");
				}
				// Child elements are looked up in the DATABASE element's own content, so
				// same-named tags in other elements aren't picked up.
				String databaseNodeContent = xmlNodeArray[i].getValueStr();
				databaseDomainArray[i].setName(StringUtil.toUnEncodedXml(
						XmlUtil.
						getFirstElementNode(databaseNodeContent, "NAME").
						getValueStr()));
				databaseDomainArray[i].setConnectChannel(StringUtil.
						toUnEncodedXml(XmlUtil.
									   getFirstElementNode(databaseNodeContent,
						"CONNECT_CHANNEL").
									   getValueStr()));
				databaseDomainArray[i].setDriver(StringUtil.toUnEncodedXml(
						XmlUtil.
						getFirstElementNode(databaseNodeContent, "DRIVER").
						getValueStr()));
				databaseDomainArray[i].setUrl(StringUtil.toUnEncodedXml(
						XmlUtil.
						getFirstElementNode(databaseNodeContent, "URL").
						getValueStr()));
				databaseDomainArray[i].setUser(StringUtil.toUnEncodedXml(
						XmlUtil.
						getFirstElementNode(databaseNodeContent, "USER").
						getValueStr()));
				databaseDomainArray[i].setPassword(StringUtil.toUnEncodedXml(
						XmlUtil.
						getFirstElementNode(databaseNodeContent, "PASSWORD").
						getValueStr()));
				databaseDomainArray[i].setDataSourceName(StringUtil.
						toUnEncodedXml(XmlUtil.
									   getFirstElementNode(
						databaseNodeContent,
						"DATA_SOURCE").getValueStr()));
				databaseDomainArray[i].setJdlsConnectionPoolName(
						StringUtil.toUnEncodedXml(XmlUtil.
												  getFirstElementNode(
						databaseNodeContent, "JDLS_CONNECTION_POOL").
												  getValueStr()));
				databaseDomainArray[i].setDescription(StringUtil.
						toUnEncodedXml(XmlUtil.
									   getFirstElementNode(databaseNodeContent,
						"DESCRIPTION").
									   getValueStr()));
				// A duplicate name is logged and overwritten in the map, but both copies remain in
				// databaseList.
				if (this.databaseMap.containsKey(databaseDomainArray[i].getName())) {
					LogMgr.debug(this.getClass(),
								 "严重警告::" + "系统发现DatabaseName[" +
								 databaseDomainArray[i].getName() + "]有重复的配置," +
								 "系统自动覆盖前面的!请详细检查配置信息!");
				}
				databaseMap.put(databaseDomainArray[i].getName(),
								databaseDomainArray[i]);
				this.databaseList.add(databaseDomainArray[i]);
			}
		}

		//parse TASK element
		//循环读取每个SQL信息，并保存到内存为下面封装使用
		if (taskXmlNodeArray != null) {
			for (int i = 0; i < taskXmlNodeArray.length; i++) {
				TaskDomain taskDomain = new TaskDomain();
				String taskNodeContent = taskXmlNodeArray[i].getValueStr();
				taskDomain.setName(StringUtil.toUnEncodedXml(XmlUtil.
						getFirstElementNode(taskNodeContent, "NAME").
						getValueStr()));
				taskDomain.setDatabaseName(StringUtil.toUnEncodedXml(
						XmlUtil.getFirstElementNode(taskNodeContent,
						"DATABASE_NAME").getValueStr()));
				taskDomain.setType(StringUtil.toUnEncodedXml(XmlUtil.
						getFirstElementNode(taskNodeContent, "TYPE").
						getValueStr()));
				taskDomain.setBatch(SysUtil.
									getBoolean(StringUtil.toUnEncodedXml(
						XmlUtil.getFirstElementNode(taskNodeContent, "BATCH").
						getValueStr())));
				taskDomain.setTransaction(SysUtil.
										  getBoolean(StringUtil.
						toUnEncodedXml(XmlUtil.getFirstElementNode(
						taskNodeContent, "TRANSACTION").getValueStr())));
				// The executor class is instantiated once here at load time and stored on the
				// task.
				taskDomain.setExecutor(this.readExecutorObject(StringUtil.
						toUnEncodedXml(XmlUtil.getFirstElementNode(
						taskNodeContent, "EXECUTOR").getValueStr())));
				taskDomain.setDescription(StringUtil.toUnEncodedXml(
						XmlUtil.
						getFirstElementNode(taskNodeContent, "DESCRIPTION").
						getValueStr()));

				XmlNode dbXmlNodeArray[] = XmlUtil.
										   getElementNodeList(taskNodeContent,
						"SQL");
				// A task without SQL elements never has setSqlList called.
				if (dbXmlNodeArray != null) {
					ArrayList sqlList = new ArrayList();
					for (int j = 0; j < dbXmlNodeArray.length; j++) {
						String sqlNodeContent = dbXmlNodeArray[j].
												getValueStr();
						SqlDomain sqlDomain = new SqlDomain();
						// The index is the position of the SQL element within its task, starting
						// at 0.
						sqlDomain.setIndex(j);
						sqlDomain.setName(StringUtil.toUnEncodedXml(
								XmlUtil.
								getFirstElementNode(sqlNodeContent, "NAME").
								getValueStr()));
						sqlDomain.setType(StringUtil.toUnEncodedXml(
								XmlUtil.
								getFirstElementNode(sqlNodeContent, "TYPE").
								getValueStr()));
						sqlDomain.setClause(StringUtil.toUnEncodedXml(
								XmlUtil.
								getFirstElementNode(sqlNodeContent, "CLAUSE").
								getValueStr()));
						// The repeat and usePreparedStatement attributes come from the CLAUSE
						// element and, unlike the element values, are not passed through
						// toUnEncodedXml.
						sqlDomain.setRepeat(SysUtil.getBoolean(XmlUtil.getFirstElementNode(sqlNodeContent,
								"CLAUSE").
								getAttribute("repeat")));
						sqlDomain.setUsePreparedStatement(XmlUtil.getFirstElementNode(sqlNodeContent, "CLAUSE").
								getAttribute("usePreparedStatement"));

						sqlDomain.setDescription(
								StringUtil.toUnEncodedXml(XmlUtil.
								getFirstElementNode(sqlNodeContent,
								"DESCRIPTION").
								getValueStr()));

						// The parameter types stay in their configured order so that values can
						// later be matched to placeholders by position.
						ArrayList tmpParamTypeList = this.readParamTypeList(
								StringUtil.
								toUnEncodedXml(XmlUtil.getFirstElementNode(
								sqlNodeContent, "PARAMETER_TYPE_LIST").
											   getValueStr()));
						//赋值参数之种类
						sqlDomain.setParameterTypeList(tmpParamTypeList);
						sqlList.add(sqlDomain);
					} //end for sql loop
					taskDomain.setSqlList(sqlList);
				} //end if sql null

				//使用TaskName为系统Map的Key
				if (this.taskMap.containsKey(taskDomain.getName())) {
					LogMgr.debug(this.getClass(),
								 "严重警告::" + "系统发现DaoTaskName[" +
								 taskDomain.getName() + "]有重复的配置," +
								 "系统自动覆盖前面的!请详细检查配置信息!");
				}
				taskMap.put(taskDomain.getName(), taskDomain);
			}
		} //end if task null
	}

	/**
	 * 把新的数据库映射表，赋值，覆盖到数据库配置环境中
	 * @param newDatabaseMap HashMap
	 */
	public void setDatabaseMap(HashMap newDatabaseMap) {
		// Replaces the live map outright; tasks are not checked again against the new databases.
		this.databaseMap = newDatabaseMap;
	}

	/**
	 * 把新的任务映射表，赋值，覆盖到配置环境中
	 * @param newTaskMap HashMap
	 */
	public void setTaskMap(HashMap newTaskMap) {
		this.taskMap = newTaskMap;
	}
}
