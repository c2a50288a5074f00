/*
 * Builds the running system from a config directory and keeps track of what it loaded.
 * initialization sets the config path and its parent as the app path, then initApp clears AppEnv
 * and, if application*.xml descriptors sit in the app path, first merges them into a fresh
 * AppConfig.xml. initApp then reads AppConfig.xml to set debug and the global parameters, and
 * creates every enabled loader and after them every enabled plug-in by reflection. Each plug-in
 * that loads is recorded in loadedPlugIns so unload can tear the set down in reverse. When dynamic
 * config loading is on, daemon listener threads stored in listeners watch the config files;
 * initialization, reload and finalization are synchronized because they all change this static
 * state.
 */
package cn.com.lanbemex.foundation.startup;

import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class AppMgr {

    /**
     * Name of the merged startup file, always resolved under AppEnv's config path, which ends with
     * "/".
     */
    private static final String APP_CONFIG_FILE_NAME = "AppConfig.xml";
    /**
     * Built-in loader class name mapped to the config file it owns in the config path;
     * deleteConfigFiles removes these files before a merge, and isKnownLoader uses the keys to
     * keep duplicate built-in loaders quiet.
     */
    private static HashMap LOADER_CONFIG_FILES;
    /**
     * Public and writable; set by initialization and reset to false by unload, so reload can
     * initialize again.
     */
    public static boolean isInited = false;

    /** 系统是否已初始化成功 */
    public static boolean isSystemInitSucess() {
        return isInited;
    }

    /** 出现致命错误(如服务端口绑定失败)时退出系统 */
    public static void exitSystem() {
        // Plug-ins are stopped and unloaded before the JVM exits with status 1.
        finalization();
        System.exit(1);
    }
    // 已加载的loader和plug-in,按加载顺序
    private static ArrayList loadedPlugIns = new ArrayList();
    // 已启动的配置文件监听器,按被监听的路径
    private static HashMap listeners = new HashMap();

    static {
        // 检查权限
        cn.com.lanbemex.foundation.util.SysUtil.checkPerm();

        // Filled once when the class loads, after the permission check; the empty value for
        // AppServerLoader means deleteConfigFiles has no file to remove for it.
        LOADER_CONFIG_FILES = new HashMap();
        LOADER_CONFIG_FILES.put("cn.com.lanbemex.foundation.startup.LogLoader", "Log4jConfig.properties");
        LOADER_CONFIG_FILES.put("cn.com.lanbemex.foundation.architectures.command.startup.CommandLoader","CommandConfig");
        LOADER_CONFIG_FILES.put("cn.com.lanbemex.foundation.startup.AppServerLoader", "");
        LOADER_CONFIG_FILES.put("cn.com.lanbemex.foundation.startup.PoolLoader", "PoolConfig");
        LOADER_CONFIG_FILES.put("cn.com.lanbemex.foundation.startup.SimpleXmlParserLoader","XmlFileRules");
        LOADER_CONFIG_FILES.put("cn.com.lanbemex.foundation.startup.XmlTranslatorModLoader","XmlTranslatorMods");
        LOADER_CONFIG_FILES.put("cn.com.lanbemex.foundation.startup.VerifyParserLoader","VerifyRules");
        LOADER_CONFIG_FILES.put("cn.com.lanbemex.foundation.startup.DaoLoader", "DAOConfig");
        LOADER_CONFIG_FILES.put("cn.com.lanbemex.foundation.startup.ActionLoader","ActionConfig");
        LOADER_CONFIG_FILES.put("cn.com.lanbemex.foundation.startup.JmsLoader", "JmsConfig");
        LOADER_CONFIG_FILES.put("cn.com.lanbemex.foundation.startup.LogicLoader", "BusinessLogic");
        LOADER_CONFIG_FILES.put("cn.com.lanbemex.foundation.startup.MonitorLoader", "MonitorConfig");

    }

    /**
     * 查找appFilePath下看是否存在application.xml
     * @return ArrayList
     */
    private static ArrayList findApplicationConfigs() {
        ArrayList result = new ArrayList();
        // The app path already ends with "/", so plain concatenation gives a full path; if it is
        // not a readable directory, list() returns null and the result stays empty.
        File rootDir = new File(AppEnv.getAppFilePath());
        String[] subNames = rootDir.list();
        if (subNames != null) {
            for (int i = 0; i < subNames.length; i++) {
                String subName = new StringBuffer(String.valueOf(AppEnv.getAppFilePath())).append(subNames[i]).toString();
                File temp = new File(subName);
                // Only plain files with an xml extension whose name starts with "application" in
                // any case are kept, e.g. "Application-web.xml"; subdirectories are skipped.
                if (temp.isFile() && FileUtil.isValidExtendName(subName, "xml") &&
                    subNames[i].toLowerCase().startsWith("application")) {
                    result.add(subName);
                }
            }
        }
        return result;
    }

    /**
     * 判断其type是否为预置的loader类型
     * @param type String
     * @return boolean
     */
    private static boolean isKnownLoader(String type) {
        return LOADER_CONFIG_FILES.containsKey(type);
    }

    /**
     * 写入xml格式
     * @param commonAppConfig String
     * @param appConfigFiles HashMap
     * @param appInitOrders HashMap
     */
    private static void writeAppConfig(String commonAppConfig, HashMap appConfigFiles, HashMap appInitOrders) {
        // 创建文档
        StringBuffer appConfig = new StringBuffer(
                "<?xml version=\"1.0\" encoding=\"GBK\"?>\r\n"
                + "<root>\r\n");
        // The shared common block comes first, so the first debug element that initApp reads from
        // the merged file is one found there, if any, before any app's own.
        appConfig.append("<common>\r\n")
                .append(commonAppConfig)
                .append("</common>\r\n");

        // Names come from appInitOrders, which loadApplicationConfig fills together with
        // appConfigFiles, so each name has a file path.
        ArrayList sortedAppNames = sortByInitOrder(appInitOrders);
        for (int i = 0; i < sortedAppNames.size(); i++) {
            String appName = (String) sortedAppNames.get(i);
            String appConfigFile = (String) appConfigFiles.get(appName);
            if (FileUtil.exists(appConfigFile)) {
                String content = FileUtil.readFile(appConfigFile);
                // Only the inner content of each app's root element is copied, wrapped in a tag
                // named after the app.
                XmlNode root = XmlUtil.getFirstElementNode(content, "root");
                appConfig.append(new StringBuffer("<").append(appName).append(">\r\n").toString())
                    .append(root.getValueStr())
                    .append(new StringBuffer("</").append(appName).append(">\r\n").toString());
            }
        }
        appConfig.append("</root>");
        // Overwrites any AppConfig.xml already in the config path.
        FileUtil.writeFile(new StringBuffer(String.valueOf(AppEnv.getConfigFilePath())).append(APP_CONFIG_FILE_NAME).toString(),
                           appConfig.toString());
    }

    /**
     * 按init-order从小到大排列应用程序名
     * @param appInitOrders HashMap
     * @return ArrayList
     */
    private static ArrayList sortByInitOrder(HashMap appInitOrders) {
        // Insertion sort, O(n²): each name goes before the first placed name whose order is
        // greater or equal. Example with a=5, b=1, c=5 taken in that order: [a], then b before a
        // gives [b,a], then c before a gives [b,c,a]. Names with equal orders therefore end up in
        // reverse of HashMap iteration order, which is unspecified.
        ArrayList sortedAppNames = new ArrayList();
        for (Iterator iter = appInitOrders.keySet().iterator(); iter.hasNext(); ) {
            String appName = (String) iter.next();
            int sequence = ( (Integer) appInitOrders.get(appName)).intValue();
            int pos = sortedAppNames.size();
            for (int i = 0; i < sortedAppNames.size(); i++) {
                int currentSequence = ( (Integer) appInitOrders.get(sortedAppNames.get(i))).intValue();
                if (currentSequence >= sequence) {
                    pos = i;
                    break;
                }
            }
            sortedAppNames.add(pos, appName);
        }
        return sortedAppNames;
    }

    /**
     * 删除相应的xml
     */
    private static void deleteConfigFiles() {
        // Removes each built-in loader's config file so the copies made by loadApplicationConfig
        // replace them; empty names are skipped.
        for (Iterator iter = LOADER_CONFIG_FILES.keySet().iterator(); iter.hasNext(); ) {
            String type = (String) iter.next();
            String fileName = (String) LOADER_CONFIG_FILES.get(type);
            if (StringUtil.isNullString(fileName)) {
                continue;
            }

            String file = new StringBuffer(String.valueOf(AppEnv.getConfigFilePath())).append(fileName).toString();
            if (FileUtil.exists(file)) {
                FileUtil.deleteFile(file);
            }
        }
        // The old merged file is removed last, before writeAppConfig builds a new one.
        if (FileUtil.exists(new StringBuffer(String.valueOf(AppEnv.getConfigFilePath())).append(APP_CONFIG_FILE_NAME).toString())) {
            FileUtil.deleteFile(new StringBuffer(String.valueOf(AppEnv.getConfigFilePath())).append(APP_CONFIG_FILE_NAME).toString());
        }
    }

    /**
     * 获得配置的文件地址
     * 获得是否开启debug模式
     * 获取初始化参数app-param，并添加至 AppEnv中
     * 判断其是否已存在，存在显警告
     * 获得loader相关参数
     * 获得plug-in相关参数
     * @return boolean
     */
    public static boolean initApp() {

        // 清空参数,运行状态在重新加载时保持不变
        Object running = AppEnv.getObject(AppEnv.globalRunningStatusKey);
        // Everything in AppEnv is dropped on each (re)initialization; only the running status is
        // carried over, so threads watching it are not told to stop by a reload.
        AppEnv.clear();
        if (running != null) AppEnv.setObject(AppEnv.globalRunningStatusKey, running);
        System.out.println("当前系统的ConfigFilePath为[" + AppEnv.getConfigFilePath() + "]!");
        System.out.println("当前系统的AppFilePath为[" + AppEnv.getAppFilePath() + "]!");

        // With no descriptors found, an existing AppConfig.xml is used as it is; with descriptors,
        // it is rebuilt first. Exceptions from the merge are not caught here and reach
        // initialization's catch.
        ArrayList appConfigFiles = findApplicationConfigs();
        if (appConfigFiles.size() > 0) {
            if (!loadApplicationConfig(appConfigFiles)) {
                return false;
            }
        }
        SysUtil.printClasspath();

        System.out.println("下面开始读取AppConfig.xml文件,进行CONFIG初始化和系统加载...");
        // 如果配置文件不存在
        if (!FileUtil.exists(
                new StringBuffer(String.valueOf(AppEnv.getConfigFilePath())).append(APP_CONFIG_FILE_NAME).toString())) {
            System.out.println("未找到AppConfig文件[" + AppEnv.getConfigFilePath() + APP_CONFIG_FILE_NAME + "]!");
            return false;
        }

        try {
            System.out.println("系统正在读取AppConfig文件[" + AppEnv.getConfigFilePath() + APP_CONFIG_FILE_NAME + "]!");
            String appConfig = FileUtil.readFile(new StringBuffer(String.valueOf(AppEnv.getConfigFilePath())).append(APP_CONFIG_FILE_NAME).toString());
            // 确定系统是否开启DEBUG模式
            boolean debug = SysUtil.getBoolean(XmlUtil.getFirstElementNode(appConfig, "debug").getValueStr());
            AppEnv.setDebug(debug);
            System.out.println("\r\n设置系统DEBUG标志为:" + AppEnv.isDebug() + "!");

            // 确定系统的全局参数
            XmlNode[] appParamNodes = XmlUtil.getElementNodeList(appConfig, "app-param");
            if (appParamNodes != null) {
                System.out.println("\r\n正在初始化全局参数...");
                for (int i = 0; i < appParamNodes.length; i++) {
                    String paramConfig = appParamNodes[i].getValueStr();
                    String paramName = XmlUtil.getFirstElementNode(paramConfig, "param-name").getValueStr();
                    XmlNode paramDescNode = XmlUtil.getFirstElementNode(paramConfig, "param-desc");
                    String paramDesc = "";
                    if (paramDescNode != null) {
                        paramDesc = paramDescNode.getValueStr();
                    }
                    // The first definition of a global parameter wins and later ones are only
                    // reported; these are set before any loader runs, so loaders can read them
                    // from AppEnv.
                    if (AppEnv.getObject(paramName) != null) {
                        System.out.println("严重警告::系统发现参数[name:" + paramName + ",description:" + paramDesc +
                                           "]有重复配置现象,自动设置第一个配置的参数为有效,具体值为[" + AppEnv.getObject(paramName) + "]!");
                    } else {
                        AppEnv.setObject(paramName,
                                         XmlUtil.getFirstElementNode(paramConfig, "param-value").getValueStr());
                    }
                }
            }

            XmlNode[] loaderNodes = XmlUtil.getElementNodeList(appConfig, "loader");
            // Shared by loaders and plug-ins and keyed by class name, so a plug-in whose type was
            // already loaded as a loader is skipped too.
            HashMap loadedTypes = new HashMap();
            if (loaderNodes != null) {
                for (int i = 0; i < loaderNodes.length; i++) {
                    String loaderConfig = loaderNodes[i].getValueStr();
                    XmlNode enableNode = XmlUtil.getFirstElementNode(loaderConfig, "enable");
                    // 如果指定该loader加载,或没有指定则默认加载
                    if (enableNode == null || SysUtil.getBoolean(enableNode.getValueStr())) {
                        String loaderName = XmlUtil.getFirstElementNode(loaderConfig, "name").getValueStr();
                        String loaderType = XmlUtil.getFirstElementNode(loaderConfig, "type").getValueStr();
                        if (loadedTypes.containsKey(loaderType)) {
                            // Repeated built-in loader types are skipped silently; only unknown
                            // types get the warning.
                            if (!isKnownLoader(loaderType)) {
                                System.out.println("严重警告::系统发现loader[name:" + loaderName + ",type:" + loaderType +
                                                   "]有重复配置现象,自动执行配置的第一个LOADER,具体私有参数为[" +
                                                   loadedTypes.get(loaderType) + "]!");
                            }
                            continue;
                        }

                        // A repeated param-name keeps its last value here, unlike app-param where
                        // the first wins.
                        HashMap loaderParams = new HashMap();
                        XmlNode[] paramNodes = XmlUtil.getElementNodeList(loaderConfig, "loader-param");
                        if (paramNodes != null) {
                            for (int j = 0; j < paramNodes.length; j++) {
                                String paramNodeContent = paramNodes[j].getValueStr();
                                loaderParams.put(XmlUtil.getFirstElementNode(paramNodeContent, "param-name").
                                                 getValueStr(),
                                                 XmlUtil.getFirstElementNode(paramNodeContent, "param-value").
                                                 getValueStr());
                            }
                        }
                        loadedTypes.put(loaderType, loaderParams);

                        System.out.println("\r\n正在加载loader[name:" + loaderName + ",type:" + loaderType + ",param:" +
                                           loaderParams + "]...");

                        // 加载插件
                        IAppPlugIn loader = (IAppPlugIn) Class.forName(loaderType).newInstance();
                        // One failed load stops startup at once: the remaining loaders and all
                        // plug-ins are not created, while those already loaded stay in
                        // loadedPlugIns until unload.
                        if (!loader.load(loaderParams)) {
                            System.out.println("[" + loaderName + "]加载失败!");
                            return false;
                        }
                        // Records the instance for unload and, if it supports dynamic loading,
                        // binds a file listener to it.
                        loaded(loader);
                        System.out.println("[" + loaderName + "]加载成功!");
                    }
                }
            }

            // Plug-ins run only after every loader, wherever they appear in the file.
            XmlNode[] pluginNodes = XmlUtil.getElementNodeList(appConfig, "plug-in");
            if (pluginNodes != null) {
                for (int i = 0; i < pluginNodes.length; i++) {
                    String pluginConfig = pluginNodes[i].getValueStr();
                    XmlNode enableNode = XmlUtil.getFirstElementNode(pluginConfig, "enable");
                    // 如果指定该plug-in加载,或没有指定则默认加载
                    if (enableNode == null || SysUtil.getBoolean(enableNode.getValueStr())) {
                        String pluginName = XmlUtil.getFirstElementNode(pluginConfig, "name").getValueStr();
                        String pluginType = XmlUtil.getFirstElementNode(pluginConfig, "type").getValueStr();

                        if (loadedTypes.containsKey(pluginType)) {
                            if (!isKnownLoader(pluginType)) {
                                System.out.println("严重警告::系统发现plug-in[name:" + pluginName + ",type:" + pluginType +
                                                   "]有重复配置现象,自动执行配置的第一个LOADER,具体私有参数为[" +
                                                   loadedTypes.get(pluginType) + "]!");
                            }
                            continue;
                        }

                        HashMap pluginParams = new HashMap();
                        XmlNode[] paramNodes = XmlUtil.getElementNodeList(pluginConfig, "plug-in-param");
                        if (paramNodes != null) {
                            for (int j = 0; j < paramNodes.length; j++) {
                                String paramNodeContent = paramNodes[j].getValueStr();
                                pluginParams.put(XmlUtil.getFirstElementNode(paramNodeContent, "param-name").getValueStr(),
                                                 XmlUtil.getFirstElementNode(paramNodeContent, "param-value").getValueStr());
                            }
                        }
                        loadedTypes.put(pluginType, pluginParams);

                        System.out.println("\r\n正在加载plug-in[name:" + pluginName + ",type:" + pluginType + ",param:" +
                                           pluginParams + "]...");
                        // 加载插件
                        IAppPlugIn plugin = (IAppPlugIn) Class.forName(pluginType).newInstance();
                        if (!plugin.load(pluginParams)) {
                            System.out.println("[" + pluginName + "]加载失败!");
                            return false;
                        }
                        loaded(plugin);
                        System.out.println("[" + pluginName + "]加载成功!");
                    }
                }
            }
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 根据配置目录初始化系统
     *
     * @param apppath String
     * @return boolean
     */
    public static synchronized boolean initialization(String apppath) {
        // 防止重复初始化
        if (isInited) {
            // 如果已经初始化,则返回true
            return isInited;
        }
        try {
            System.out.println("系统开始进行初始化...");
            System.out.println("系统正在初始化ConfigFilePath和AppFilePath...");
            FileUtil.formatFilePath(apppath);
            File appfile = new File(apppath);
            // Example: apppath "/opt/app/config" gives config path "/opt/app/config/" and app path
            // "/opt/app/"; a path with no parent makes new File(null) throw, which the catch below
            // reports as failure.
            AppEnv.setConfigFilePath(FileUtil.getUnixFilePath(new StringBuffer(appfile.getAbsolutePath()).append("/").toString
                                     ()));
            File root = new File(appfile.getParent());
            AppEnv.setAppFilePath(FileUtil.getUnixFilePath(new StringBuffer(root.getAbsolutePath()).append("/").toString()));

            // initApp's result becomes both the static flag and AppEnv's init-finished flag.
            isInited = initApp(); // 系统初始化
            AppEnv.setInitFinish(isInited);
            if (isInited) {
                System.out.println("\r\n系统最终初始化成功!");
            }
            else {
                System.out.println("\r\n系统最终初始化失败!");
            }
        }
        catch (Exception ex) {
            System.out.println(ex.getMessage());
            ex.printStackTrace();
            isInited = false;
        }
        return isInited;
    }

    /**
     * 根据配置目录和本地化配置目录初始化系统,并在DynamicLoadConfig参数为true时
     * 启动应用配置文件和本地化配置文件的监听器
     */
    public static synchronized boolean initialization(String apppath, String localConfigFilePath) {
        AppEnv.setLocalConfigFilePath(localConfigFilePath);
        // Listeners start only after a successful start with dynamic config on; a call after an
        // earlier success still gets here because the inner call returns true at once.
        if (!initialization(apppath) || !AppEnv.isDynamicLoadConfig()) {
            return isInited;
        }
        ArrayList files = findApplicationConfigs();
        // With no application descriptors, the merged file itself is watched.
        if (files.size() == 0) {
            files.add(AppEnv.getConfigFilePath() + APP_CONFIG_FILE_NAME);
        }
        // The fixed key means a second call while that listener is alive starts nothing; the new
        // thread object is then never started.
        startListener("application", new ApplicationFileChangeListener(files));
        if (!StringUtil.isNullString(localConfigFilePath)) {
            startListener(localConfigFilePath, new LocalConfigFileChangeListener());
        }
        return isInited;
    }

    /**
     * 卸载所有已加载的插件后按原配置目录重新初始化系统
     */
    public static synchronized boolean reload() {
        unload();
        // unload cleared isInited, so initialization does not return early; the config path ends
        // with "/", and File yields the same directory and parent. Listeners keep running and
        // loaded() hands them the new plug-in instances.
        return initialization(AppEnv.getConfigFilePath());
    }

    /**
     * 退出系统:停止所有死循环线程并卸载已加载的插件
     */
    public static synchronized void finalization() {
        // The running flag is cleared before unloading so looping threads can stop.
        AppEnv.setRunning(false);
        unload();
    }

    private static void unload() {
        // Walks in reverse of load order; a failing unload is printed and the rest still run, and
        // plug-ins without IUnloadPlugin are just dropped.
        for (int i = loadedPlugIns.size() - 1; i >= 0; i--) {
            if (loadedPlugIns.get(i) instanceof IUnloadPlugin) {
                try {
                    ((IUnloadPlugin) loadedPlugIns.get(i)).unload();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        loadedPlugIns.clear();
        isInited = false;
        AppEnv.setInitFinish(false);
    }

    private static void loaded(IAppPlugIn plugin) {
        loadedPlugIns.add(plugin);
        if (plugin instanceof IAppPlugInDynamic && AppEnv.isDynamicLoadConfig()) {
            String path = ((IAppPlugInDynamic) plugin).getConfigFilePath();
            // Listener keys are the config path plus the plug-in's relative path, the same string
            // passed as the watched path below.
            Object listener = listeners.get(AppEnv.getConfigFilePath() + path);
            // If the listener for this path is still alive, it is pointed at the new instance
            // instead of starting a second thread for the same file.
            if (!StringUtil.isNullString(path) && listener instanceof ConfigFileChangeListener && ((Thread) listener).isAlive()) {
                // 重新装载时该目录的监听器仍在运行,改由新装载的插件接收变化
                ((ConfigFileChangeListener) listener).setLoader((IAppPlugInDynamic) plugin);
            }
            else if (!StringUtil.isNullString(path)) {
                startListener(AppEnv.getConfigFilePath() + path,
                              new ConfigFileChangeListener(AppEnv.getConfigFilePath() + path, (IAppPlugInDynamic) plugin));
            }
        }
    }

    private static void startListener(String key, Thread listener) {
        // A live thread under the key blocks a new one; a dead one is replaced.
        if (listeners.containsKey(key) && ((Thread) listeners.get(key)).isAlive()) {
            return;
        }
        // Daemon, so the listeners do not keep the JVM alive on their own.
        listener.setDaemon(true);
        listener.start();
        listeners.put(key, listener);
    }

    /**
     * 装载统一配置文件
     * @param appConfigFiles ArrayList
     * @return boolean
     */
    public static boolean loadApplicationConfig(ArrayList appConfigFiles) {
        System.out.println("***************************************************************************");
        // 删除原来的配置文件
        deleteConfigFiles();

        // 开始进行应用程序配置处理
        StringBuffer commonAppConfig = new StringBuffer("");
        // appConfigFiles2 maps app name to that app's own AppConfig.xml and appInitOrders maps it
        // to its order; only apps that have such a file get entries and take part in the merge.
        HashMap appConfigFiles2 = new HashMap();
        HashMap appInitOrders = new HashMap();
        for (int i = 0; i < appConfigFiles.size(); i++) {
            String application = (String) appConfigFiles.get(i);
            System.out.println("发现Application配置文件[" + application + "],正在进行装载和部署...");
            String applicationConfigs = FileUtil.readFile(application);

            // 捞出所有的子应用程序的节点
            XmlNode[] appNodes = XmlUtil.getElementNodeList(applicationConfigs, "application");
            if (appNodes != null) {
                for (int j = 0; j < appNodes.length; j++) {
                    String appNode = appNodes[j].getValueStr();
                    // 读取程序是否需要加载
                    XmlNode enableNode = XmlUtil.getFirstElementNode(appNode, "enable");
                    // 如果指定该应用程序加载,或没有指定则默认加载
                    if (enableNode == null || SysUtil.getBoolean(enableNode.getValueStr())) {
                        // 读取程序名
                        String appName = XmlUtil.getFirstElementNode(appNode, "name").getValueStr();
                        // 读取加载顺序,如果没有指定缺省设置为9999
                        String initOrder = "9999";
                        XmlNode initOrderNode = XmlUtil.getFirstElementNode(appNode, "init-order");
                        if (initOrderNode != null && !StringUtil.isNullString(initOrderNode.getValueStr())) {
                            initOrder = initOrderNode.getValueStr();
                        }

                        // 读取程序描述信息
                        String description = XmlUtil.getFirstElementNode(appNode, "description").getValueStr();
                        System.out.println("正在装载和部署Application[name:" + appName + ",init-order:" + initOrder +
                                           ",description:" + description + "]...");

                        // base-path is first tried as given, absolute or relative to the working
                        // directory; e.g. "web" becomes "web/", and if that does not exist,
                        // "/opt/app/web/" under the app path.
                        String basePath = new StringBuffer(String.valueOf(XmlUtil.getFirstElementNode(appNode, "base-path").getValueStr())).append("/").
                                toString();

                        // 如果包涵绝对路径，则按绝对路径进行查找
                        // 如果包涵相对路径，则按相对路径进行查找
                        if (!FileUtil.exists(basePath)) {
                            basePath = new StringBuffer(String.valueOf(AppEnv.getAppFilePath())).append(basePath).toString();
                        }
                        // 如果路径不存在,警告并跳过该应用程序
                        if (!FileUtil.exists(basePath)) {
                            System.out.println(new StringBuffer("    装载失败!原因为basePath[").append(basePath).append("]不存在!").
                                               toString());
                            continue;
                        }

                        // config-file-path is taken relative to the app's base path.
                        String configFilePath = FileUtil.formatFilePath(new StringBuffer(basePath).append(XmlUtil.
                                getFirstElementNode(appNode, "config-file-path").getValueStr()).toString());
                        System.out.println(new StringBuffer("    basePath为[").append(basePath).append("],configFilePath为[").
                                           append(configFilePath).append("]!").toString());
                        String appConfigFile = new StringBuffer(String.valueOf(configFilePath)).append(APP_CONFIG_FILE_NAME).toString();
                        if (FileUtil.exists(appConfigFile)) {
                            System.out.println(new StringBuffer("    发现appConfigFile[").append(appConfigFile).append("]!").toString());
                            appConfigFiles2.put(appName, appConfigFile);
                            // A non-numeric init-order throws NumberFormatException here; it is
                            // not caught in this method and fails the whole initialization.
                            appInitOrders.put(appName, new Integer(initOrder));
                        }

                        // 复制配置文件
                        FileUtil.copyFile(configFilePath, AppEnv.getConfigFilePath());
                        // 加载Jar文件
                        XmlNode jarNodes[] = XmlUtil.getElementNodeList(appNode, "jar-file");
                        if (jarNodes != null) {
                            for (int k = 0; k < jarNodes.length; k++) {
                                // Jar paths are relative to the base path and are added before
                                // initApp creates loaders by class name, so their classes can be
                                // found there.
                                SysUtil.addToClasspath(new StringBuffer(basePath).append(jarNodes[k].getValueStr()).toString());
                            }
                        }
                        System.out.println("    装载成功!");
                    }
                }
            }

            // Common blocks from all descriptors are concatenated in the order
            // findApplicationConfigs listed them, which follows File.list and is not sorted.
            XmlNode commonAppConfigNode = XmlUtil.getFirstElementNode(applicationConfigs, "common-app-config");
            if (commonAppConfigNode != null) {
                System.out.println("    发现common-app-config配置!");
                commonAppConfig.append(commonAppConfigNode.getValueStr());
            }
        }
        System.out.println("正在生成AppConfig.xml启动配置文件...");
        // Writes the merged file that initApp reads right after this returns.
        writeAppConfig(commonAppConfig.toString(), appConfigFiles2, appInitOrders);
        System.out.println("AppConfig文件[" + AppEnv.getConfigFilePath() + APP_CONFIG_FILE_NAME + "]生成完毕!");
        System.out.println("装载和部署Application完毕!");
        System.out.println("***************************************************************************");

        return true;
    }

    public static void main(String[] args) {
        HashMap test = new HashMap();
        test.put("name1", new Integer(9999));
        test.put("name4", new Integer(9999));
        test.put("name3", new Integer(9999));
        test.put("name0", new Integer(19999));
        test.put("name5", new Integer(9999));
        test.put("name2", new Integer(9999));
        // name0 (19999) prints last; the order of the five equal 9999 names depends on HashMap
        // iteration.
        System.out.println(sortByInitOrder(test));

        ArrayList testList = new ArrayList();
        // add(0,"1") gives [1], then [1,789], then add(1,"7") gives [1,7,789], and adding at
        // size() appends, printing [1, 7, 789, 777777777].
        testList.add(0, "1");
        testList.add("789");
        testList.add(1, "7");
        testList.add(testList.size(), "777777777");
        System.out.println(testList);
    }
}
