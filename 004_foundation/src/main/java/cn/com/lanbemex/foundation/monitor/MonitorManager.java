/*
 * Loads monitor and guard definitions from one XML configuration file, or from every file in a
 * configuration directory, into static maps. It then serves metric lookups and starts the
 * background listeners. getInstance builds the manager, whose constructor clears the maps and
 * parses the configuration. Each monitor element yields a domain whose IMonitor class is created
 * by reflection, and its items are indexed by id across all domains, with enabled items also filed
 * as real-time or static. getMonitorValue merges an item's common parameters into the caller's
 * parameters and delegates to that IMonitor, while startMonitorStaticItem relies on the loaded
 * static item map and database name.
 */
package cn.com.lanbemex.foundation.monitor;

import cn.com.lanbemex.foundation.dao.DAOFactory;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.dao.IDAO;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 系统监控管理器
 */
public class MonitorManager {
    private static final String CONFIG_FILE_NAME = "MonitorConfig.xml";
    /**
     * Either a single configuration file or a directory whose xml files are all loaded.
     */
    private static String configPath = null;
    /**
     * Monitor domains keyed by name; a later domain with the same name replaces the earlier one.
     */
    private static HashMap monitorDomains;
    /**
     * Items of all domains keyed by item id, so an id is shared across domains; a duplicate is
     * logged and the later item wins.
     */
    private static HashMap itemMap;
    /**
     * Items whose real-time flag is set; an item can sit here and in the static map at the same
     * time.
     */
    private static HashMap realTimeItemMap;
    private static HashMap staticItemMap;
    /**
     * Holds only guards whose enable flag is true, keyed by guard name.
     */
    private static HashMap guardMap;
    /**
     * Set by getInstance(String); isInited and existMonitorItem treat null as not loaded.
     */
    private static MonitorManager instance = null;
    /**
     * Database used for the XT_JKSJ data table; it comes from global-para, so with several files
     * the last file read sets it.
     */
    private static String databaseName = "";
    private static boolean monitorCommandArchitecture = false;//监控与命令架构是否打开

    private static ArrayList logicList;//命令架构可接受的逻辑列表
    private static ArrayList actionList;//命令架构可接受的动作列表

    /**
     * 系统监控管理器
     */
    private MonitorManager(String path) {
        // The maps are static, so building a new manager discards everything an earlier instance
        // loaded; the global flag, lists and database name are not reset here but overwritten
        // while loading.
        monitorDomains = new HashMap();
        itemMap = new HashMap();
        realTimeItemMap = new HashMap();
        staticItemMap = new HashMap();
        guardMap = new HashMap();

        if (path == null) {
            // With no path, the file is looked up beside this class on the classpath, since a
            // relative resource name resolves against the class's package.
            configPath = this.getClass().getResource(CONFIG_FILE_NAME).getPath();
        } else {
            configPath = path;
        }

        loadConfig();
    }

    private void loadConfig() {
        File file = new File(configPath);

        // A missing path leaves the manager with empty maps instead of failing.
        if (!file.exists()) {
            return;
        }

        if (file.isDirectory()) {
            String[] fileList = file.list();

            for (int i = 0; i < fileList.length; i++) {
                // Each directory entry is appended to the formatted directory path; entries that
                // are not xml files are dropped by loadConfigFile.
                loadConfigFile(new StringBuffer(String.valueOf(FileUtil.formatFilePath(configPath))).append(fileList[i]).toString());
            }
        } else {
            loadConfigFile(configPath);
        }
    }

    private void loadConfigFile(String fileName) {
        if (!FileUtil.isValidExtendName(fileName, "xml")) {
            return;
        }

        String xmlContent = FileUtil.readFile(fileName);

        if (StringUtil.isNullString(xmlContent)) {
            return;
        }

        XmlNode[] nodes;

        //global-para
        XmlNode node = XmlUtil.getFirstElementNode(xmlContent, "global-para");
        // The element's text is searched again for child elements, so each nested lookup below
        // parses a substring of the file.
        String context = node.getValueStr(); //全局信息

        //global-database-name
        databaseName = XmlUtil.getFirstElementNode(context, "database-name").getValueStr(); //数据库名称

        //监控与命令架构
        node = XmlUtil.getFirstElementNode(context, "command-architecture-monitor-param");
        context = node.getValueStr();
        // These global values overwrite whatever a previously loaded file set, while the maps
        // below accumulate across files.
        monitorCommandArchitecture = SysUtil.getBoolean(XmlUtil.getFirstElementNode(context, "enable").getValueStr());

        // Both lists come from comma-separated text, e.g. "a,b" gives two entries.
        logicList = SysUtil.translateStringToArrayList(XmlUtil.getFirstElementNode(context, "enable-logic-list").getValueStr(), ",");
        actionList = SysUtil.translateStringToArrayList(XmlUtil.getFirstElementNode(context, "enable-action-list").getValueStr(), ",");

        //monitor-config list
        if ((nodes = XmlUtil.getElementNodeList(xmlContent, "monitor")) != null) {
            MonitorDomain monitorDomain;

            for (int i = 0; i < nodes.length; i++) {
                node = nodes[i];

                String configInfo = node.getValueStr();

                monitorDomain = new MonitorDomain();
                monitorDomain.setName(XmlUtil.getFirstElementNode(configInfo, "name").getValueStr());
                monitorDomain.setType(XmlUtil.getFirstElementNode(configInfo, "type").getValueStr());
                monitorDomain.setDescription(XmlUtil.getFirstElementNode(configInfo, "description").getValueStr());

                try {
                    // The type element names the IMonitor class, created through its no-argument
                    // constructor; if that fails, the trace is printed and the domain and its
                    // items are still registered without a monitor object.
                    monitorDomain.setMonitorObject((IMonitor) (Class.forName(monitorDomain.getType()).newInstance()));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                HashMap commonParam = new HashMap();
                XmlNode commonParamNode;
                XmlNode[] commonParamNodeList;

                node = XmlUtil.getFirstElementNode(configInfo, "common-params");
                context = node.getValueStr(); //公共参数

                if ((commonParamNodeList = XmlUtil.getElementNodeList(context, "param")) != null) {
                    for (int j = 0; j < commonParamNodeList.length; j++) {
                        commonParamNode = commonParamNodeList[j];
                        // Each param adds its name attribute as key and its value attribute as
                        // value; a repeated name keeps the last value.
                        commonParam.put(commonParamNode.getAttribute("name"), commonParamNode.getAttribute("value"));
                    }
                }

                monitorDomain.setCommonParam(commonParam);

                HashMap domainItemMap = new HashMap();
                MonitorItemDomain itemDomain;
                XmlNode[] itemNodes;

                if ((itemNodes = XmlUtil.getElementNodeList(configInfo, "item")) != null) {
                    for (int j = 0; j < itemNodes.length; j++) {
                        itemDomain = new MonitorItemDomain();
                        node = itemNodes[j];
                        // configInfo is reused for the item's text here; the domain fields were
                        // already read from it and itemNodes was already taken.
                        configInfo = node.getValueStr();
                        // Items take their domain's monitor object and common parameters, which
                        // getMonitorValue later uses for this id.
                        itemDomain.setMonitorObject(monitorDomain.getMonitorObject());
                        itemDomain.setCommonParam(monitorDomain.getCommonParam());

                        itemDomain.setId(XmlUtil.getFirstElementNode(configInfo, "id").getValueStr());
                        itemDomain.setName(XmlUtil.getFirstElementNode(configInfo, "name").getValueStr());
                        itemDomain.setDescription(XmlUtil.getFirstElementNode(configInfo, "description").getValueStr());

                        ArrayList paramList = new ArrayList();
                        XmlNode[] paramNodeList;
                        XmlNode paramNode;

                        node = XmlUtil.getFirstElementNode(configInfo, "params");
                        context = node.getValueStr(); //参数列表

                        if ((paramNodeList = XmlUtil.getElementNodeList(context, "param")) != null) {
                            for (int k = 0; k < paramNodeList.length; k++) {
                                paramNode = paramNodeList[k];

                                ArrayList itemList = new ArrayList();
                                // Each parameter is recorded as a two-element list: name first,
                                // then description.
                                itemList.add(paramNode.getAttribute("name"));
                                itemList.add(paramNode.getAttribute("description"));
                                paramList.add(itemList);
                            }
                        }

                        itemDomain.setParamList(paramList);

                        node = XmlUtil.getFirstElementNode(configInfo, "real-monitor-param");
                        context = node.getValueStr(); //实时监控参数
                        itemDomain.setRealTimeEnabled(SysUtil.getBoolean(XmlUtil.getFirstElementNode(context, "enable").getValueStr()));
                        itemDomain.setGraphType(XmlUtil.getFirstElementNode(context, "graph-type").getValueStr());

                        node = XmlUtil.getFirstElementNode(configInfo, "static-monitor-param");
                        context = node.getValueStr(); //静态监控参数
                        itemDomain.setStaticEnabled(SysUtil.getBoolean(XmlUtil.getFirstElementNode(context, "enable").getValueStr()));

                        //listen-timer
                        node = XmlUtil.getFirstElementNode(context, "listen-timer");
                        itemDomain.setStaticMonitorType(node.getAttribute("type"));
                        itemDomain.setStaticMonitorTimer(node.getValueStr());

                        HashMap staticMonitorParamMap = new HashMap();
                        XmlNode[] staticMonitorParamNodes;

                        if ((staticMonitorParamNodes = XmlUtil.getElementNodeList(context, "param")) != null) {
                            HashMap staticMonitorParamSetting;

                            for (int k = 0; k < staticMonitorParamNodes.length; k++) {
                                // Each param's text is a ";"-separated key=value list stored under
                                // the raw text itself, with common parameters added afterwards;
                                // e.g. "PoolName=p1;x=2" with common PoolName=p0 is stored as
                                // PoolName=p0, x=2.
                                staticMonitorParamSetting = parseParamString(staticMonitorParamNodes[k].getValueStr());
                                staticMonitorParamSetting.putAll(itemDomain.getCommonParam());
                                staticMonitorParamMap.put(staticMonitorParamNodes[k].getValueStr(), staticMonitorParamSetting);
                            }
                        }

                        itemDomain.setStaticMonitorParamMap(staticMonitorParamMap);

                        // An item goes into each map whose flag is set; with a repeated id, the
                        // later item replaces the earlier one only in the maps it is enabled for.
                        if (itemDomain.isRealTimeEnabled()) {
                            realTimeItemMap.put(itemDomain.getId(), itemDomain);
                        }

                        if (itemDomain.isStaticEnabled()) {
                            staticItemMap.put(itemDomain.getId(), itemDomain);
                        }

                        if (itemMap.containsKey(itemDomain.getId())) {
                            LogMgr.debug(this.getClass(), new StringBuffer("严重警告::系统发现ItemId[").append(itemDomain.getId()).append("]有重复的配置,系统自动覆盖前面的!请详细检查配置信息!").toString());
                        }

                        itemMap.put(itemDomain.getId(), itemDomain);
                        domainItemMap.put(itemDomain.getId(), itemDomain);
                    }
                }

                monitorDomain.setItemMap(domainItemMap);

                // The later domain takes effect, and the warning logs its type.
                if (monitorDomains.containsKey(monitorDomain.getName())) {
                    LogMgr.debug(this.getClass(), new StringBuffer("严重警告::系统发现MonitorName[").append(monitorDomain.getName()).append("]有重复的配置,系统自动覆盖前面的当前有效的MonitorType为[").append(monitorDomain.getType()).append("]!请详细检查配置信息!").toString());
                }

                monitorDomains.put(monitorDomain.getName(), monitorDomain);
            }
        }

        //guard-config list
        if ((nodes = XmlUtil.getElementNodeList(xmlContent, "guard")) != null) {
            for (int i = 0; i < nodes.length; i++) {
                node = nodes[i];

                context = node.getValueStr();

                // Disabled guards are skipped entirely and never reach guardMap.
                if (SysUtil.getBoolean(XmlUtil.getFirstElementNode(context, "enable").getValueStr())) {
                    GuardDomain guardDomain = new GuardDomain();

                    guardDomain.setName(XmlUtil.getFirstElementNode(context, "name").getValueStr());

                    guardDomain.setDescription(XmlUtil.getFirstElementNode(context, "description").getValueStr());

                    //listen-timer
                    node = XmlUtil.getFirstElementNode(context, "listen-timer");
                    guardDomain.setTimer(node.getValueStr());
                    guardDomain.setTimer_type(node.getAttribute("type"));

                    //condition-expression
                    guardDomain.setCondition_expression(XmlUtil.getFirstElementNode(context, "condition-expression").getValueStr());

                    node = XmlUtil.getFirstElementNode(context, "action");
                    // The action's type is also the IGuard class created below, and private-param
                    // becomes the guard's action parameter.
                    guardDomain.setAction_type(XmlUtil.getFirstElementNode(node.getValueStr(), "type").getValueStr());
                    guardDomain.setAction_param(XmlUtil.getFirstElementNode(node.getValueStr(), "private-param").getValueStr());

                    try {
                        // On failure the trace is printed and the guard is still registered
                        // without a guard object.
                        guardDomain.setGuardObject((IGuard) (Class.forName(guardDomain.getAction_type()).newInstance()));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    guardMap.put(guardDomain.getName(), guardDomain);
                }
            }
        }
    }

    //解析以";"分隔的key=value参数串
    private HashMap parseParamString(String context) {
        HashMap resultMap = new HashMap();

        // Splits on ";" and ignores blank pieces after trimming.
        ArrayList paramList = SysUtil.translateStringToArrayList(context, ";");
        String item;

        for (int i = 0; i < paramList.size(); i++) {
            item = ((String) paramList.get(i)).trim();

            if (StringUtil.isNullString(item)) {
                continue;
            }

            // Splits each piece at its first "=" and trims both sides, e.g. "port = 8080;
            // ;url=a=b" gives port→8080 and url→a=b.
            int index = item.indexOf("=");
            resultMap.put(item.substring(0, index).trim(), item.substring(index + 1).trim());
        }

        return resultMap;
    }

    /**
     * 判断监控项是否存在
     */
    public static boolean existMonitorItem(String id) {
        // Returns false until getInstance has run, even for an id that the configuration defines.
        if (isInited() && (itemMap != null) && itemMap.containsKey(id)) {
            return true;
        }

        return false;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public GuardDomain getGuardDomain(String guardName) {
        // Null for an unknown guard name or for a guard that was disabled at load time.
        return (GuardDomain) getGuardMap().get(guardName);
    }

    public HashMap getGuardMap() {
        return guardMap;
    }

    public static MonitorManager getInstance() {
        // The first call builds the manager from the default classpath configuration; later calls
        // return that same instance.
        if (instance == null) {
            return getInstance(null);
        }

        return instance;
    }

    public static MonitorManager getInstance(String path) {
        // Every call builds a new manager and reloads the configuration, replacing the shared maps
        // and the instance that getInstance() returns.
        instance = new MonitorManager(path);

        return instance;
    }

    public static ArrayList getMonitorCommand_ActionList() {
        return actionList;
    }

    public static ArrayList getMonitorCommand_LogicList() {
        return logicList;
    }

    public MonitorItemDomain getMonitorItemDomain(String id) {
        return (MonitorItemDomain) itemMap.get(id);
    }

    public String getMonitorValue(String id, String context) {
        // Takes parameters as a ";"-separated key=value string, parsed the same way as static
        // monitor params.
        return getMonitorValue(id, parseParamString(context));
    }

    public String getMonitorValue(String id, HashMap paramMap) {
        MonitorItemDomain itemDomain = getMonitorItemDomain(id);

        if (itemDomain == null) {
            // An unknown id is logged and answered with "-1" instead of an exception.
            LogMgr.debug(this.getClass(), new StringBuffer("没有找到监控指标[").append(id).append("]的配置!").toString());

            return "-1";
        }

        // Modifies the caller's map in place; common parameters override caller keys with the same
        // name.
        paramMap.putAll(itemDomain.getCommonParam()); //加入与此监控对象相关的公共参数信息

        // The item's IMonitor receives the id and the merged map and picks the reading by id.
        return itemDomain.getMonitorObject().getMonitorValue(id, paramMap);
    }

    public HashMap getRealTimeMonitorItemMap() {
        return realTimeItemMap;
    }

    public HashMap getStaticMonitorItemMap() {
        return staticItemMap;
    }

    public static boolean isInited() {
        if (instance == null) {
            return false;
        }

        return true;
    }

    public static boolean isMonitorCommandArchitecture() {
        return monitorCommandArchitecture;
    }

    /**
     * 开始静态监控指标:
     * 系统创建两条线程:
     * 1监控程序和数据存储
     * 2监控程序和告警解析
     */
    public void startMonitorStaticItem() {
        // Nothing starts if no item has static monitoring enabled.
        if (this.getStaticMonitorItemMap().size() == 0) {
            LogMgr.debug(this.getClass(), "没有需要监控的静态指标!");

            return;
        }

        IDAO dao = DAOFactory.getInstance().getDao();
        // A failed count query is taken to mean XT_JKSJ is absent, so the table is created; if
        // that also fails, the error is logged and no listener starts.
        DAOResult result = dao.executeSelectSqlClauseByDatabase(databaseName, "", "select count(1) from XT_JKSJ");

        if (!result.isSuccess()) {
            result = dao.executeUpdateSqlClauseByDatabase(databaseName, "", "create table XT_JKSJ(JKZB VARCHAR2(50),JKCS VARCHAR2(100),SCSJ DATE,JKSJ VARCHAR2(100))");

            if (!result.isSuccess()) {
                LogMgr.debug(this.getClass(), result.getError());

                return;
            }
        }

        // Both listeners start only once the data table is known to exist or has just been
        // created.
        MonitorListener listener = new MonitorListener();
        listener.start();

        LogMgr.debug(this.getClass(), "静态指标监控程序已经启动...");

        GuardListener guardListener = new GuardListener();
        guardListener.start();

        LogMgr.debug(this.getClass(), "警戒线监控程序已经启动...");
    }
}
