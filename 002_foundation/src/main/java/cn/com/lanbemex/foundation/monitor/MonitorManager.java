/*
 * Loads monitoring configuration from XML and serves it to the rest of the monitor package. The
 * source is either the bundled MonitorConfig.xml or a caller-given path, which may be one file or
 * a directory of .xml files. Each file fills static maps: monitors by name, items by id, the
 * real-time and static subsets of the items, and enabled guards by name. Each file also sets the
 * global database name and the architecture-monitoring switches. getMonitorValue looks an item up,
 * merges in its common parameters and delegates to the item's IMonitor. startMonitorStaticItem
 * makes sure table XT_JKSJ exists, then starts the static-item and guard listener threads.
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
 * <p>
 * JKTS : 监控管理者
 * </p>
 * <p>
 * 在这里，读取Monitor配置文件
 * </p>
 * 
 */
public class MonitorManager
{
    /**
     * <p>
     * XML配置文件名
     * </p>
     */
    private static final String MONITOR_CONFIG_FILE_NAME     = "MonitorConfig.xml";

    /**
     * <p>
     * XML配置文件路径
     * </p>
     */
    private static String       monitorConfigFilePath        = null;

    /**
     * 监控对象
     */
    private static HashMap      monitorMap;

    /**
     * 配置中所有的监控指标
     */
    private static HashMap      monitorItemMap;

    /**
     * 配置中所有的有效的实时监控指标
     */
    private static HashMap      realTimeMonitorItemMap;

    /**
     * 配置中所有的有效的定时监控指标
     */
    private static HashMap      staticMonitorItemMap;

    /**
     * 配置中所有的有效的警戒线信息
     */
    private static HashMap      guardMap;

    /**
     * 单例模式
     */
    private static MonitorManager monitorManager                = null;

    /**
     * 存放绩效指标结果表的数据库名
     */
    private static String       databaseName                 = "";

    /**
     * <p>
     * 是否启动架构监控
     * </p>
     */
    private static boolean      monitorCommandArchitecture   = false;

    /**
     * <p>
     * 需要架构监控的逻辑列表，来自配置项enable-logic-list（以逗号分隔）
     * </p>
     */
    private static ArrayList    monitorCommand_LogicList;

    /**
     * <p>
     * 需要架构监控的操作类型列表，来自配置项enable-action-list（以逗号分隔）
     * </p>
     */
    private static ArrayList    monitorCommand_ActionList;

    /**
     * <p>
     * 方法功能描述：构造函数，私有化，单例模式
     * </p>
     */
    private MonitorManager(String monitorConfigFilePath)
    {
        super();
        // The maps are static, so building any instance throws away everything an earlier instance
        // loaded. databaseName and the command settings are not reset here and keep their old
        // values if the new source yields no file.
        MonitorManager.monitorMap = new HashMap();
        MonitorManager.monitorItemMap = new HashMap();
        MonitorManager.realTimeMonitorItemMap = new HashMap();
        MonitorManager.staticMonitorItemMap = new HashMap();
        MonitorManager.guardMap = new HashMap();

        // A null path makes Class.getResource resolve the bare file name against this class's own
        // package.
        if (monitorConfigFilePath == null)
        {
            MonitorManager.monitorConfigFilePath = getClass().getResource(MONITOR_CONFIG_FILE_NAME).getPath();
        }
        else
        {
            // 属性赋值
            MonitorManager.monitorConfigFilePath = monitorConfigFilePath;
        }

        // 初始化管理数据
        init();
    }

    /**
     * <p>
     * 方法功能描述：获取本类实例
     * </p>
     */
    public static MonitorManager getInstance()
    {
        // The first call loads the default resource. Later calls return that same instance until
        // getInstance(String) replaces it.
        if (MonitorManager.monitorManager == null)
        {
            return getInstance(null);
        }
        else
        {
            return MonitorManager.monitorManager;
        }
    }

    /**
     * <p>
     * 方法功能描述：按指定的配置路径重新创建本类实例
     * </p>
     */
    public static MonitorManager getInstance(String monitorConfigFilePath)
    {
        // Always builds a new instance and reloads the configuration, even when one already
        // exists.
        MonitorManager.monitorManager = new MonitorManager(monitorConfigFilePath);
        return MonitorManager.monitorManager;
    }

    /**
     * <p>
     * 方法功能描述：判断是否已经初始化了
     * </p>
     */
    public static boolean isInited()
    {
        // Becomes true only after a constructor has finished and its instance has been stored.
        return (MonitorManager.monitorManager != null);
    }
    
    /**
     * <p>
     * 方法功能描述：判断配置文件中是不是存在指定的监控指标
     * </p>
     * @param ItemName ：实际的监控指标
     */
    public static boolean existMonitorItem(String ItemName)
    {
    	// Returns false rather than loading anything, so callers can probe for an item without
    	// starting configuration loading.
    	return isInited() && MonitorManager.monitorItemMap!=null && MonitorManager.monitorItemMap.containsKey(ItemName);
    }

    /**
     * <p>
     * 方法功能描述：初始化绩效指标监控数据.
     * </p>
     */
    private void init()
    {
        // 判断当前的配置文件来源，来决定如何进行应对的操作！
        File f = new File(monitorConfigFilePath);
        // A missing path just leaves all maps empty, with no log and no exception.
        if (!f.exists())
        {
            return;
        }

        // 如果是目录，那么逐个处理下面的xml文件
        if (f.isDirectory())
        {
            // File.list returns bare names in no guaranteed order, so the directory path is
            // normalised before joining. Because every file overwrites the global settings and any
            // duplicate ids or names, the file read last decides them.
            String[] ls = f.list();
            for (int i = 0; i < ls.length; i++)
            {
                readMonitorConfigFile(FileUtil.formatFilePath(monitorConfigFilePath) + ls[i]);
            }
        }
        else
        {
            // 当前的配置文件来源是单文件
            readMonitorConfigFile(monitorConfigFilePath);
        }
    }

    /**
     * <p>
     * 方法功能描述：读取一个单个的配置文件
     * </p>
     */
    private void readMonitorConfigFile(String logicConfigFile)
    {
        // Non-xml files are skipped silently, so the configuration directory may hold other files.
        if (!FileUtil.isValidExtendName(logicConfigFile, "xml"))
        {
            // 不是xml文件，直接返回！
            return;
        }

        // 获取配置文件内容
        String monitorConfigFileString = FileUtil.readFile2(logicConfigFile);
        // An empty or unreadable file contributes nothing and leaves the earlier global settings
        // untouched.
        if (StringUtil.isNullString(monitorConfigFileString))
        {
            return;
        }

        // 全局属性
        XmlNode globalNode = XmlUtil.getFirstElementNode(monitorConfigFileString, "global-para");
        // These globals are assigned per file rather than merged, so for several files the last
        // one read wins.
        databaseName = XmlUtil.getFirstElementNode(globalNode.getValueStr(), "database-name")
                .getValueStr();

        // 集中军令全局属性
        XmlNode commandNode = XmlUtil.getFirstElementNode(globalNode.getValueStr(),
                "command-architecture-monitor-param");
        // 是否启动架构监控
        monitorCommandArchitecture = SysUtil.getBoolean(XmlUtil.getFirstElementNode(
                commandNode.getValueStr(), "enable").getValueStr());
        // Both lists come from comma-separated text and are exposed through the static getters
        // near the end of the class.
        monitorCommand_LogicList = SysUtil.translateStringToArrayList(XmlUtil.getFirstElementNode(
                commandNode.getValueStr(), "enable-logic-list").getValueStr(), ",");
        monitorCommand_ActionList = SysUtil.translateStringToArrayList(XmlUtil.getFirstElementNode(
                commandNode.getValueStr(), "enable-action-list").getValueStr(), ",");

        // 分析监控信息
        XmlNode[] nodes = XmlUtil.getElementNodeList(monitorConfigFileString, "monitor");
        if (nodes != null)
        {
            MonitorDomain monitorDomain = null;// 监控
            HashMap commonParamMap = null;// 公共属性
            XmlNode commonParamNode = null;
            XmlNode[] common_param_nodes = null;// 公共属性
            HashMap tempItemMap = null;// 临时map
            XmlNode[] item_nodes = null;// 指标集合
            MonitorItemDomain monitorItemDomain = null;// 监控指标
            ArrayList paramList = null;
            String params_node_str = null;
            XmlNode[] param_nodes = null;// 动态属性
            String real_monitor_param_node_str = null;// 实时指标配置
            String static_monitor_param_node_str = null;// 静态指标配置
            XmlNode static_timer_node = null;
            HashMap static_paramMap = null;
            XmlNode[] static_param_nodes = null;// 静态指标
            HashMap tmpMap = null;// 静态指标
            ArrayList tmpls = null;
            // Each monitor element becomes one MonitorDomain, and each of its item elements
            // becomes a MonitorItemDomain.
            for (int i = 0; i < nodes.length; i++)
            {
                // 取得每一个Monitor的内容
                String tmpStr = nodes[i].getValueStr();

                // monitor
                monitorDomain = new MonitorDomain();
                monitorDomain.setName(XmlUtil.getFirstElementNode(tmpStr, "name").getValueStr());
                monitorDomain.setType(XmlUtil.getFirstElementNode(tmpStr, "type").getValueStr());
                monitorDomain.setDescription(XmlUtil.getFirstElementNode(tmpStr, "description").getValueStr());

                // 反射得到监控的实际对象
                try
                {
                    // The type element must name a class with a public no-argument constructor. If
                    // it does not, the stack trace is printed and parsing goes on without a
                    // monitor object being set.
                    monitorDomain.setMonitorObject((IMonitor) Class.forName(monitorDomain.getType()).newInstance());
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                // 公共属性
                commonParamMap = new HashMap();
                commonParamNode = XmlUtil.getFirstElementNode(tmpStr, "common-params");
                common_param_nodes = XmlUtil.getElementNodeList(commonParamNode.getValueStr(), "param");
                if (common_param_nodes != null)
                {
                    for (int t = 0; t < common_param_nodes.length; t++)
                    {
                        // Parameters come from the name and value attributes; a repeated name
                        // keeps the later value.
                        commonParamMap.put(common_param_nodes[t].getAttribute("name"),
                                common_param_nodes[t].getAttribute("value"));
                    }
                }
                monitorDomain.setCommonParam(commonParamMap);

                // 指标
                tempItemMap = new HashMap();
                item_nodes = XmlUtil.getElementNodeList(tmpStr, "item");
                if (item_nodes != null)
                {
                    for (int j = 0; j < item_nodes.length; j++)
                    {
                        // 获取item内部的内容
                        String itemNodeStr = item_nodes[j].getValueStr();

                        // 核心指标实体
                        monitorItemDomain = new MonitorItemDomain();
                        // Every item of this monitor gets the monitor object and common parameters
                        // taken from the same MonitorDomain, so items share one IMonitor instance.
                        monitorItemDomain.setMonitorObject(monitorDomain.getMonitorObject());

                        // 公共属性
                        monitorItemDomain.setCommonParam(monitorDomain.getCommonParam());

                        // 编号
                        monitorItemDomain.setId(XmlUtil.getFirstElementNode(itemNodeStr, "id").getValueStr());

                        // 名称
                        monitorItemDomain.setName(XmlUtil.getFirstElementNode(itemNodeStr, "name").getValueStr());

                        // 描述
                        monitorItemDomain.setDescription(XmlUtil.getFirstElementNode(itemNodeStr, "description")
                                .getValueStr());

                        // 动态属性
                        paramList = new ArrayList();
                        params_node_str = XmlUtil.getFirstElementNode(itemNodeStr, "params").getValueStr();
                        param_nodes = XmlUtil.getElementNodeList(params_node_str, "param");
                        if (param_nodes != null)
                        {
                            for (int k = 0; k < param_nodes.length; k++)
                            {
                                // Each dynamic parameter is stored as a two-element list holding
                                // the name and the description, in that order.
                                tmpls = new ArrayList();
                                tmpls.add(param_nodes[k].getAttribute("name"));
                                tmpls.add(param_nodes[k].getAttribute("description"));

                                paramList.add(tmpls);
                            }
                        }
                        monitorItemDomain.setParamList(paramList);

                        // 实时监控参数
                        real_monitor_param_node_str = XmlUtil.getFirstElementNode(itemNodeStr, "real-monitor-param")
                                .getValueStr();
                        monitorItemDomain.setRealTimeEnabled(SysUtil.getBoolean(XmlUtil.getFirstElementNode(
                                real_monitor_param_node_str, "enable").getValueStr()));
                        monitorItemDomain.setGraphType(XmlUtil.getFirstElementNode(real_monitor_param_node_str,
                                "graph-type").getValueStr());

                        // 静态监控参数
                        static_monitor_param_node_str = XmlUtil.getFirstElementNode(itemNodeStr,
                                "static-monitor-param").getValueStr();
                        monitorItemDomain.setStaticEnabled(SysUtil.getBoolean(XmlUtil.getFirstElementNode(
                                static_monitor_param_node_str, "enable").getValueStr()));
                        // The listen-timer element carries the schedule kind in its type attribute
                        // and the timer value as its text.
                        static_timer_node = XmlUtil.getFirstElementNode(static_monitor_param_node_str, "listen-timer");
                        monitorItemDomain.setStaticMonitorType(static_timer_node.getAttribute("type"));
                        monitorItemDomain.setStaticMonitorTimer(static_timer_node.getValueStr());
                        static_paramMap = new HashMap();
                        static_param_nodes = XmlUtil.getElementNodeList(static_monitor_param_node_str, "param");
                        if (static_param_nodes != null)
                        {
                            for (int t = 0; t < static_param_nodes.length; t++)
                            {
                                // Common parameters are merged after parsing and so override
                                // per-item values. For example, text "port=8080;host=a" with
                                // common port=9090 gives {port=9090, host=a}.
                                tmpMap = transStrToJkparam(static_param_nodes[t].getValueStr());
                                tmpMap.putAll(monitorItemDomain.getCommonParam());
                                // Each entry is keyed by the raw parameter text, so two identical
                                // param texts collapse into one entry.
                                static_paramMap.put(static_param_nodes[t].getValueStr(), tmpMap);
                            }
                        }
                        monitorItemDomain.setStaticMonitorParamMap(static_paramMap);

                        // 加入显示用的HashMap中
                        if (monitorItemDomain.isRealTimeEnabled())
                        {
                            // The real-time and static subsets are keyed by item id too; a
                            // duplicate id replaces the earlier item here with no warning.
                            realTimeMonitorItemMap.put(monitorItemDomain.getId(), monitorItemDomain);
                        }

                        if (monitorItemDomain.isStaticEnabled())
                        {
                            staticMonitorItemMap.put(monitorItemDomain.getId(), monitorItemDomain);
                        }

                        // 加入核心Hashmap中
                        if (monitorItemMap.containsKey(monitorItemDomain.getId()))
                        {
                            // monitorItemMap spans every file this instance reads, so this warning
                            // also catches an id repeated across different files.
                            LogMgr.debug(getClass(), "严重警告::系统发现ItemId[" + monitorItemDomain.getId()
                                    + "]有重复的配置,系统自动覆盖前面的!请详细检查配置信息!");
                        }
                        monitorItemMap.put(monitorItemDomain.getId(), monitorItemDomain);

                        // 加入临时Map
                        tempItemMap.put(monitorItemDomain.getId(), monitorItemDomain);
                    }
                }
                // tempItemMap holds only this monitor's items, unlike monitorItemMap, which holds
                // all of them.
                monitorDomain.setItemMap(tempItemMap);

                // 加入Monitor Map中
                if (monitorMap.containsKey(monitorDomain.getName()))
                {
                    LogMgr.debug(getClass(), "严重警告::系统发现MonitorName[" + monitorDomain.getName()
                            + "]有重复的配置,系统自动覆盖前面的当前有效的MonitorType为[" + monitorDomain.getType()
                            + "]!请详细检查配置信息!");
                }
                // A repeated monitor name replaces the whole earlier monitor, but the earlier
                // monitor's items stay in the id-keyed maps.
                monitorMap.put(monitorDomain.getName(), monitorDomain);
            }
        }

        // 分析警戒线信息
        XmlNode[] guard_nodes = XmlUtil.getElementNodeList(monitorConfigFileString, "guard");
        if (guard_nodes != null)
        {
            GuardDomain guardDomain = null;
            XmlNode timer_node = null;
            XmlNode action_node = null;
            for (int i = 0; i < guard_nodes.length; i++)
            {
                // 取得每一个guard的内容
                String tmpStr = guard_nodes[i].getValueStr();
                // guard
                if (SysUtil.getBoolean(XmlUtil.getFirstElementNode(tmpStr, "enable").getValueStr()))
                {
                    // Only guards whose enable element is true are kept. A disabled guard is
                    // dropped entirely, so getGuardDomain returns null for it.
                    guardDomain = new GuardDomain();
                    guardDomain.setName(XmlUtil.getFirstElementNode(tmpStr, "name").getValueStr());
                    guardDomain.setDescription(XmlUtil.getFirstElementNode(tmpStr, "description").getValueStr());
                    timer_node = XmlUtil.getFirstElementNode(tmpStr, "listen-timer");
                    guardDomain.setTimer(timer_node.getValueStr());
                    guardDomain.setTimer_type(timer_node.getAttribute("type"));
                    guardDomain.setCondition_expression(XmlUtil.getFirstElementNode(tmpStr, "condition-expression")
                            .getValueStr());
                    action_node = XmlUtil.getFirstElementNode(tmpStr, "action");
                    guardDomain
                            .setAction_type(XmlUtil.getFirstElementNode(action_node.getValueStr(), "type").getValueStr());
                    guardDomain.setAction_param(XmlUtil.getFirstElementNode(action_node.getValueStr(), "private-param")
                            .getValueStr());

                    // 反射得到警戒线的实际对象
                    try
                    {
                        // The action's type element must name a class implementing IGuard. If it
                        // cannot be created, the guard is still stored, without a guard object.
                        guardDomain.setGuardObject((IGuard) Class.forName(guardDomain.getAction_type()).newInstance());
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    // 加入警戒线集合中
                    guardMap.put(guardDomain.getName(), guardDomain);
                }
            }
        }
    }

    /**
     * <p>
     * 方法功能描述：将字符串类型的动态参数配置转换成为Map
     * </p>
     * <p>
     * 格式为[ParamName]=[ParamValue],以分号分隔
     * </p>
     */
    private HashMap transStrToJkparam(String s)
    {
        // Splits on ";", trims each piece, skips blank pieces and splits each piece at its first
        // "=". For example, "a=1; b = 2" gives {a=1, b=2}.
        HashMap result = new HashMap();

        ArrayList al = SysUtil.translateStringToArrayList(s, ";");
        String temp;
        int idx;
        for (int i = 0; i < al.size(); i++)
        {
            // 取得当前元素
            temp = ((String) al.get(i)).trim();

            // 忽略无效字符串
            if (StringUtil.isNullString(temp))
            {
                continue;
            }

            // 将数据加入到HashMap中
            idx = temp.indexOf("=");
            // Only the first "=" separates, so "k=x=y" yields key "k" with value "x=y".
            result.put(temp.substring(0, idx).trim(), temp.substring(idx + 1).trim());
        }

        return result;
    }

    /**
     * <p>
     * 方法功能描述：启动监控线程
     * </p>
     */
    public void startMonitorStaticItem()
    {
        // 判断当前是否有需要进行监控的项目
        if (getStaticMonitorItemMap().size() == 0)
        {
            // With no static items, neither the static-item listener nor the guard listener is
            // started.
            LogMgr.debug(getClass(), "没有需要监控的静态指标!");
            return;
        }

        IDAO dao = DAOFactory.getInstance().getDao();

        // 判断表XT_JKSJ是否存在，如果没有，那么需要建立！
        DAOResult drs = dao.executeSelectSqlClauseByDatabase(databaseName, "", "select count(1) from XT_JKSJ");
        // Any failure of this count query is taken to mean the table is missing, and table
        // creation is attempted.
        if (!drs.isSuccess())
        {
            // 创建表XT_JKSJ
            drs = dao.executeUpdateSqlClauseByDatabase(databaseName, "",
                    "create table XT_JKSJ(JKZB VARCHAR2(50),JKCS VARCHAR2(100),SCSJ DATE,JKSJ VARCHAR2(100))");
            // If creation fails, the error is logged and both listeners stay unstarted.
            if (!drs.isSuccess())
            {
                LogMgr.debug(getClass(), drs.getError());
                return;
            }
        }

        // 启动监控静态指标监控线程
        new MonitorListener().start();
        LogMgr.debug(getClass(), "静态指标监控程序已经启动...");

        // 启动警戒线监控程序
        new GuardListener().start();
        LogMgr.debug(getClass(), "警戒线监控程序已经启动...");
    }

    /**
     * <p>
     * 方法功能描述：获取一个MonitorItemDomain
     * </p>
     */
    public MonitorItemDomain getMonitorItemDomain(String itemId)
    {
        // Returns null for an unknown id; getMonitorValue relies on this to detect unconfigured
        // items.
        return (MonitorItemDomain) monitorItemMap.get(itemId);
    }

    /**
     * <p>
     * 方法功能描述：获取所有实时监控指标
     * </p>
     */
    public HashMap getRealTimeMonitorItemMap()
    {
        // Returns the live static map shared by every caller.
        return realTimeMonitorItemMap;
    }

    /**
     * <p>
     * 方法功能描述：获取所有静态监控指标
     * </p>
     */
    public HashMap getStaticMonitorItemMap()
    {
        return staticMonitorItemMap;
    }

    /**
     * <p>
     * 方法功能描述：取得存放监控数据的数据库名
     * </p>
     */
    public String getDatabaseName()
    {
        return databaseName;
    }

    /**
     * <p>
     * 方法功能描述：是否启动架构监控
     * </p>
     */
    public static boolean isMonitorCommandArchitecture()
    {
        // Holds the value from the last configuration file read, unless
        // setMonitorCommandArchitecture has changed it since.
        return MonitorManager.monitorCommandArchitecture;
    }

    /**
     * <p>
     * 方法功能描述：设置是否开启系统架构信息的监控
     * </p>
     */
    public static void setMonitorCommandArchitecture(boolean b)
    {
        MonitorManager.monitorCommandArchitecture = b;
    }

    /**
     * <p>
     * 方法功能描述：获取监控指标的实时数据，对于Bean的监控，通过此方法，就可以获取到监控的内容
     * </p>
     */
    public String getMonitorValue(String jkzb, String paramStr)
    {
        // paramStr uses the same "name=value;name=value" format as the static-monitor parameters.
        return getMonitorValue(jkzb, transStrToJkparam(paramStr));
    }

    /**
     * <p>
     * 方法功能描述：获取监控指标的实时数据，对于Bean的监控，通过此方法，就可以获取到监控的内容
     * </p>
     */
    public String getMonitorValue(String jkzb, HashMap args)
    {
        // 首先根据绩效指标配置属性来获取真正的class实现类
        MonitorItemDomain monitorItemDomain = getMonitorItemDomain(jkzb);
        // "-1" is the same marker the monitors return for a metric they do not handle.
        if (monitorItemDomain == null)
        {
            LogMgr.debug(getClass(), "没有找到监控指标[" + jkzb + "]的配置!");
            return "-1";
        }
        else
        {
            // 增加当前monitorItemDomain的公共参数的传入
            args.putAll(monitorItemDomain.getCommonParam());
            // The caller's map is changed in place: common parameters are added and replace any
            // caller value with the same name before the IMonitor is called.
            return monitorItemDomain.getMonitorObject().getMonitorValue(jkzb, args);
        }
    }

    /**
     * <p>
     * 方法功能描述：获取集中军令监控的逻辑列表
     * </p>
     */
    public static ArrayList getMonitorCommand_LogicList()
    {
        // Null until some configuration file has been read.
        return MonitorManager.monitorCommand_LogicList;
    }

    /**
     * <p>
     * 方法功能描述：获取集中军令监控的Action列表
     * </p>
     */
    public static ArrayList getMonitorCommand_ActionList()
    {
        return MonitorManager.monitorCommand_ActionList;
    }

    public HashMap getGuardMap()
    {
        return guardMap;
    }

    /**
     * <p>
     * 方法功能描述：获得名称为&quot;[name]&quot;的警戒线配置
     * </p>
     */
    public GuardDomain getGuardDomain(String name)
    {
        // Null when the name is unknown or the guard was disabled in the configuration.
        return (GuardDomain) getGuardMap().get(name);
    }
}
