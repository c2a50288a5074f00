/*
 * Plug-in that loads the command configuration and registers three monitors with AppEnv. These
 * cover all configured actions (CommandMonitor), actions currently running (RunningCommand) and
 * long-running executions (CommandExecutorMonitor). Each monitor gets an alias, a description, a
 * template path and a url before it is registered. changeConfigFile re-reads the command
 * configuration from a given name.
 */
package cn.com.lanbemex.foundation.architectures.command.startup;

import cn.com.lanbemex.foundation.architectures.command.util.ConfigReader;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.monitor.IMonitorable;
import cn.com.lanbemex.foundation.startup.AbstractAppPlugIn;
import cn.com.lanbemex.foundation.startup.AppEnv;

import java.util.HashMap;

public class CommandLoader extends AbstractAppPlugIn {

    public CommandLoader() {
    }

    /**
     * Stores "CommandConfigFileName" from paramMap on the plug-in and appends it unchanged to
     * AppEnv.getConfigFilePath() to form the path that is read. Returns true whenever it
     * completes.
     */
    public boolean load(HashMap paramMap) {
        LogMgr.debug(this.getClass(), "系统正在初始化COMMAND...");
        String path = (String) paramMap.get("CommandConfigFileName");
        super.setConfigFilePath(path);
        ConfigReader.initConfig(AppEnv.getConfigFilePath() + path);
        IMonitorable monitor = new CommandMonitor();
        monitor.setAlias("allcommand");
        monitor.setDescription("监控Command架构所有对象的加载执行情况");
        monitor.setFtl("ftl/command.ftl");
        monitor.seturl("ftl/command.ftl");
        AppEnv.registerIMonitor(monitor);
        IMonitorable runmonitor = new RunningCommand();
        runmonitor.setAlias("runningcommand");
        runmonitor.setDescription("监控Command架构正在运行对象的执行情况");
        runmonitor.setFtl("ftl/runningcommand.ftl");
        // This url is "command" joined to the class's toString text, unlike the other two
        // monitors, which use a template path.
        runmonitor.seturl("command" + runmonitor.getClass());
        AppEnv.registerIMonitor(runmonitor);
        IMonitorable longrunmonitor = new CommandExecutorMonitor();
        longrunmonitor.setAlias("longtimerunncommand");
        longrunmonitor.setDescription("运行时间较长的command action");
        longrunmonitor.setFtl("ftl/longrunningcommand.ftl");
        longrunmonitor.seturl(longrunmonitor.getFtl());
        AppEnv.registerIMonitor(longrunmonitor);
        return true;
    }

    public void changeConfigFile(String configFileName) {
        // Passes the name through as given, without the config-directory prefix that load adds.
        ConfigReader.readCommandConfigFile(configFileName);
    }
}
