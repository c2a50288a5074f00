/*
 * Loads command configuration XML into three static maps keyed by name: targets with their
 * tfields, command mappings with type, target and an optional selector instance, and actions with
 * command, receiver and method. CatchTarget, CommandFactory and CommandExecutor read their
 * settings from these maps. initConfig replaces all three maps, then reads either one file or each
 * entry of a directory. Each readCommandConfigFile call merges into the current maps; a repeated
 * name overwrites the earlier entry and logs a warning. Every lookup method uses the maps
 * directly, so calling one before initConfig throws NullPointerException. A lookup of an unknown
 * name logs at debug level and returns null.
 */
package cn.com.lanbemex.foundation.architectures.command.util;

import cn.com.lanbemex.foundation.architectures.command.commands.xml.config.CommandMapping;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.config.ITargetSelector;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.config.MappingAction;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Target;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.config.Tfield;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 负责对配置文件进行初始化读取,包括对未注册命令或参数获取进行响应并给出警告
 * 说明:
 * 所有需要精确查找的数据均缓存在内存中,采用HashMap
 *
 */
public class ConfigReader {
    /**
     * Target settings by target name.
     */
    private static HashMap targetMap;
    /**
     * CommandMapping settings by command name.
     */
    private static HashMap commandMap;
    /**
     * MappingAction settings by action name.
     */
    private static HashMap actionMap;

    /**
     * init. config file.<br>
     *
     * @param commandConfigFilePath config file path.
     */
    public static synchronized void initConfig(String commandConfigFilePath) {
        // The maps are reset before the path is checked, so a missing path leaves all three empty
        // instead of keeping the earlier configuration.
        targetMap = new HashMap();
        commandMap = new HashMap();
        actionMap = new HashMap();

        File f = new File(commandConfigFilePath);
        if (!f.exists()) {
            return;
        }

        // Only the directory's direct entries are read. The order f.list returns decides which
        // duplicate definition wins.
        if (f.isDirectory()) {
            String[] ls = f.list();
            for (int i = 0; i < ls.length; i++) {
                readCommandConfigFile(
                        FileUtil.formatFilePath(commandConfigFilePath) + ls[i]);
            }
        } else {
            readCommandConfigFile(commandConfigFilePath);
        }

        LogMgr.getLog(ConfigReader.class)
                .debug("CommandConfig初始化结果如下:");
        LogMgr.getLog(ConfigReader.class)
                .debug("targetMap:" + targetMap);
        LogMgr.getLog(ConfigReader.class)
                .debug("commandMap:" + commandMap);
        LogMgr.getLog(ConfigReader.class)
                .debug("actionMap:" + actionMap);

    }

    /**
     * read config file.<br>
     *
     * @param CommandConfigFile file
     */
    public static void readCommandConfigFile(String CommandConfigFile) {
        // Files without the xml extension, or whose content StringUtil.isNullString rejects, add
        // nothing.
        if (!FileUtil.isValidExtendName(CommandConfigFile, "xml")) {
            return;
        }
        String CommandConfigFileString = FileUtil.readFile2(
                CommandConfigFile);
        if (StringUtil.isNullString(CommandConfigFileString)) {
            return;
        }

        // Each target element contributes its name plus the name/content of its nested tfield
        // elements; CatchTarget later passes these to the target constructor as Properties.
        XmlNode[] nodes = XmlUtil.getElementNodeList(CommandConfigFileString,
                "target");
        if (nodes != null)
            for (int i = 0; i < nodes.length; i++) {
                Target target = new Target();
                target.setName(nodes[i].getAttribute("name"));
                XmlNode[] tfieldNodes = XmlUtil.getElementNodeList(nodes[i].
                        getValueStr(),
                        "tfield");
                if (tfieldNodes != null)
                    for (int j = 0; j < tfieldNodes.length; j++) {
                        Tfield tfield = new Tfield();
                        tfield.setName(tfieldNodes[j].getAttribute("name"));
                        tfield.setContent(tfieldNodes[j].getValueStr());
                        target.addTfield(tfield);
                    }
                if (targetMap.containsKey(target.getName()))
                    LogMgr.debug(ConfigReader.class,
                            "严重警告::系统发现Target[" + target.getName() +
                            "]有重复的配置,系统自动覆盖前面的!请详细检查配置信息!");
                targetMap.put(target.getName(),
                        target);
            }

        nodes = XmlUtil.getElementNodeList(CommandConfigFileString,
                "commandMapping");
        if (nodes != null)
            for (int i = 0; i < nodes.length; i++) {
                CommandMapping commandMapping = new CommandMapping();
                commandMapping.setName(nodes[i].getAttribute("name"));
                commandMapping.setType(nodes[i].getAttribute("type"));
                commandMapping.setTarget(nodes[i].getAttribute("target"));

                // The selector class is instantiated once at load time, and that one instance
                // serves every execution of the command. If instantiation fails, a warning is
                // logged and the mapping is kept without a selector, so CommandExecutor falls back
                // to the mapping's target attribute.
                String selector = nodes[i].getAttribute("target-selector");
                if (!StringUtil.isNullString(selector)) {
                    try {
                        commandMapping.setTargetSelector( (ITargetSelector)
                                Class.
                                forName(selector).newInstance());
                    } catch (Exception ex) {
                        LogMgr.debug(ConfigReader.class,
                                "严重警告::系统发现CommandName[" +
                                commandMapping.getName() +
                                "]对应的target-selector[" + selector +
                                "]类型非法,正确应为[ITargetSelector]类型!请详细检查配置信息!");
                        ex.printStackTrace();
                    }
                }
                // A duplicate is still stored below, replacing the earlier mapping.
                if (commandMap.containsKey(commandMapping.getName()))
                    LogMgr.debug(ConfigReader.class,
                            "严重警告::系统发现CommandName[" +
                            commandMapping.getName() +
                            "]有重复的配置,系统自动覆盖前面的!请详细检查配置信息!");
                commandMap.put(commandMapping.getName(), commandMapping);
            }

        // Actions link a caller-facing name to a command name plus receiver and method;
        // CommandFactory copies these onto the created command.
        nodes = XmlUtil.getElementNodeList(CommandConfigFileString,
                "mappingAction");
        if (nodes != null)
            for (int i = 0; i < nodes.length; i++) {
                MappingAction mappingAction = new MappingAction();
                mappingAction.setName(nodes[i].getAttribute("name"));
                mappingAction.setCommand(nodes[i].getAttribute("command"));
                mappingAction.setReceiver(nodes[i].getAttribute("receiver"));
                mappingAction.setMethod(nodes[i].getAttribute("method"));
                if (actionMap.containsKey(mappingAction.getName()))
                    LogMgr.debug(ConfigReader.class,
                            "严重警告::系统发现ActionName[" + mappingAction.getName() +
                            "]有重复的配置,系统自动覆盖前面的!请详细检查配置信息!");
                actionMap.put(mappingAction.getName(),
                        mappingAction);
            }

    }

    /**
     * get command action.<br>
     *
     * @return command action.
     */
    public static Map getCommandActions() {
        // Returns the live map itself, so changes through it affect later lookups. The next
        // initConfig replaces the field, leaving an old reference stale.
        return actionMap;
    }

    /**
     * is target name exist.<br>
     *
     * @param name tagert name
     * @return true or false
     */
    public static boolean existTarget(String name) {
        return targetMap.containsKey(name);
    }

    /**
     * is command name exist.<br>
     *
     * @param name command name
     * @return true or false
     */
    public static boolean existCommand(String name) {
        return commandMap.containsKey(name);
    }

    /**
     * is action exist.<br>
     *
     * @param name action name
     * @return true or false
     */
    public static boolean existAction(String name) {
        return actionMap.containsKey(name);
    }

    /**
     * 得到特定的Target元素.
     *
     * @param targetName (String类型,目标标识Name)
     * @return (返回Target类型)
     */
    public static synchronized Target getTargetSetting(String targetName) {
        // A missing name is only logged; the caller receives null.
        if (!targetMap.containsKey(targetName))
            LogMgr.debug(ConfigReader.class, "系统找不到target[" + targetName +
                         "]的配置!请详细检查配置信息!");
        return (Target) targetMap.get(targetName);
    }

    /**
     * get command setting data.<br>
     *
     * @param commandName command name
     * @return command setting data
     */
    public static synchronized CommandMapping getCommandSetting(
            String commandName)
    {
        // Unknown names are logged; the map lookup then yields null.
        if (!commandMap.containsKey(commandName)) {
            LogMgr.debug(ConfigReader.class, "系统找不到command[" + commandName +
                         "]的配置!请详细检查配置信息!");
        }
        CommandMapping command = (CommandMapping) commandMap.get(commandName);
        return (CommandMapping) commandMap.get(commandName);
    }

    /**
     * get action setting data.<br>
     *
     * @param actionName action name
     * @return action setting data
     */
    public static synchronized MappingAction getActionSetting(String actionName)
    {
        if (!actionMap.containsKey(actionName)) {
            LogMgr.debug(ConfigReader.class, "系统找不到action[" + actionName +
                         "]的配置!请详细检查配置信息!");
        }

        // Each lookup stamps the cached MappingAction with the current time. Because
        // CommandFactory performs this lookup for every command it builds, the stamp tracks the
        // latest creation for that action.
        MappingAction action = (MappingAction) actionMap.get(actionName);
        if (action != null) {
            action.setLastExecTime(new Date());
            actionMap.put(actionName, action);
        }

        return (MappingAction) actionMap.get(actionName);
    }
    /**
     * Manual check: loads a directory and prints several lookups. Any name absent from that
     * configuration makes a getter return null and the following getName call throw.
     */
    public static void main(String[] args) {
        try{
            ConfigReader.initConfig("c:\\output");
        }catch(Exception ex){
            ex.printStackTrace();
        }
        System.out.println(getTargetSetting("JMSTarget").getName());
        System.out.println(getCommandSetting("ETAXCommand").getName());
        System.out.println(getActionSetting("4001").getReceiver());
        System.out.println(existAction("remoteETAX"));
        System.out.println(existAction("checkUserPassword"));
        System.out.println(existCommand("remoteETAX"));
        System.out.println(existCommand("JMSCommand"));
        System.out.println(existTarget("checkUserPassword"));
        System.out.println(existTarget("remoteETAX"));
    }

}
