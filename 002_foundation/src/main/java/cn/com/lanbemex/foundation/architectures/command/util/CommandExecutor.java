/*
 * Runs a BaseCommand against a configured target. executeCom picks the target name, optionally
 * through the command's ITargetSelector, and hands off to executeComOnConcreteTarget. That method
 * builds the target through CatchTarget, stamps the input map with the target name, request uid,
 * relation id and link data, calls executeCommand, and writes begin/from/timing/end lines to the
 * log-center channel. Both executeCom overloads make up to three attempts, one second apart. They
 * retry only when a CommandException has error code "99999" and rethrow any other code at once.
 * ConfigReader must be initialised first, since the selector and target lookups read its maps.
 */
package cn.com.lanbemex.foundation.architectures.command.util;

import cn.com.lanbemex.foundation.architectures.command.commands.BaseCommand;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.config.ITargetSelector;
import cn.com.lanbemex.foundation.architectures.command.targets.IBaseTarget;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Properties;

import javax.ejb.CreateException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.LogManager;

/**
 * 当前Command接收者<br>
 * 负责对命令接受者封装实现以对象方法为单位的命令对象的执行
 *
 */
public class CommandExecutor {
    /**
     * Log-center channel; every line written to it has the form uid$tag#value.
     */
    private static Log logcenter = LogFactory.getLog("log_center_uid");

    /**
     * Input-map key where the resolved target name is recorded before the command is sent.
     */
    private static final String CONST_TARGET_KEY = "_targetName";

    /**
     * Lazily created singleton used by callers through getInstance.
     */
    private static CommandExecutor comExecutor = null;

    private Properties properties;

/**
 * constructor for singleton.<br>
 */
    protected CommandExecutor() {
    }

    /**
     * get instance.<br>
     *
     * @return instance
     */
    public static CommandExecutor getInstance() {
        if (comExecutor == null)
            synchronized (CommandExecutor.class) {
                comExecutor = new CommandExecutor();
            }
        return comExecutor;
    }

    /**
     * execute command.<br>
     *
     * @param baseCommand command
     * @return the result of command execute
     * @throws CommandException any exception.
     */
    public BaseCommand executeCom(BaseCommand baseCommand)
        throws CommandException {
        BaseCommand result = null;
        // The command's own target is the default; a configured selector overrides it.
        String targetName = baseCommand.getTarget();
        boolean connected = false;
        int times = 1;

        // times starts at 1 and grows only on a "99999" failure. If attempts 1 and 2 fail that
        // way, attempt 3 runs; a third failure raises times to 4 and the exception is rethrown.
        while ((!connected) && times <= 3) {
            try {
                // The selector runs again on each attempt, so a retry can go to a different
                // target. An unknown command name makes getCommandSetting return null; the
                // resulting NullPointerException is not a CommandException and escapes without a
                // retry.
                ITargetSelector targetSelector = ConfigReader
                    .getCommandSetting(baseCommand.getName())
                    .getTargetSelector();
                if (targetSelector != null)
                    targetName = targetSelector.selectTarget(baseCommand);
                result = executeComOnConcreteTarget(baseCommand, targetName);
                connected = true;
            } catch (CommandException e) {
                e.printStackTrace();
                LogMgr.getLog(getClass()).error("系统错误，错误信息", e);
                // The CommandExceptions created in this file all carry "000", so they are never
                // retried.
                if ("99999".equals(e.getErrorcode())) {
                    try {
                        Thread.currentThread();
                        // Pause before the next attempt; an interrupt only cuts the pause short.
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                    }
                    LogMgr.debug(getClass(),
                        "Command[" + baseCommand.getName() + "]对应的Target["
                            + targetName + "]服务器连接不通!");
                    times++;
                    // After the increment, a value of 3 or less means another attempt remains.
                    if (times <= 3)
                        LogMgr.debug(getClass(), "正在尝试第[" + times + "]次连接...");
                    else
                        throw e;
                    connected = false;
                } else {
                    connected = true;
                    throw e;
                }
            }
        }
        // If all three attempts fail with "99999", the last exception is rethrown inside the loop.
        return result;
    }

    /**
     * execute command.<br>
     *
     * @param baseCommand       command
     * @param concreteTargetName target name
     * @return the result of command execute
     * @throws CommandException any exception.
     */
    public BaseCommand executeCom(BaseCommand baseCommand,
        String concreteTargetName)
        throws CommandException {
        BaseCommand result = null;

        boolean connected = false;
        int times = 1;

        // Same retry policy as the other overload, but the target is fixed: no selector is
        // consulted.
        while ((!connected) && times <= 3) {
            try {
                result = executeComOnConcreteTarget(baseCommand,
                    concreteTargetName);

                connected = true;
            } catch (CommandException e) {
                e.printStackTrace();
                LogMgr.getLog(getClass()).error("系统错误，错误信息", e);
                if ("99999".equals(e.getErrorcode())) {
                    try {
                        Thread.currentThread();
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                    }
                    LogMgr.debug(getClass(),
                        "Command[" + baseCommand.getName() + "]对应的Target["
                            + concreteTargetName + "]服务器连接不通!");
                    times++;
                    if (times <= 3)
                        LogMgr.debug(getClass(), "正在尝试第[" + times + "]次连接...");
                    else
                        throw e;
                    connected = false;
                } else {
                    connected = true;
                    throw e;
                }
            }
        }
        return result;
    }

    /**
     * Sends the command to one named target and returns the command the target hands back;
     * executeCom relies on it to throw CommandException for failures worth classifying.
     */
    private BaseCommand executeComOnConcreteTarget(BaseCommand baseCommand,
        String targetName)
        throws CommandException {
        // The name is stored both on the command and in its input map, so the object sent carries
        // the resolved target.
        baseCommand.setTarget(targetName);
        baseCommand.getClientCommand().getInputDataMap().put(CONST_TARGET_KEY, targetName);

        IBaseTarget ejbTarget = null;

        BaseCommand otherCommand = null;

        // getTarget returns null on any failure, which is reported as a final error (code "000").
        ejbTarget = CatchTarget.getInstance().getTarget(targetName);
        if (ejbTarget == null)
            throw new CommandException("EJB executor", "CommandExecutor", "000",
                "Target[" + targetName + "]未配置或无法创建!");

        // Reuses a request uid already in the input map. When the second element returned is "1",
        // this call writes the $begin line here and, in the finally block, the $end line before
        // AppEnv.removeRequestUID.
        String uid = (String) baseCommand.getClientCommand().getInputDataMap().get(
            "_soa_log_center_key_seq");
        String[] uids = AppEnv.getAndSetRequestUID(uid);
        uid = uids[0];
        baseCommand.getClientCommand().getInputDataMap().put("_soa_log_center_key_seq", uid);
        // A relation id is produced for each call, put into the input map and logged as the $from
        // value.
        String relationId = AppEnv.generateRelationUID(targetName);
        baseCommand.getClientCommand().getInputDataMap().put("_soa_log_center_key_relation_id",
            relationId);

        if ("1".equals(uids[1])) {
            logcenter.debug(uid + "$begin#" + 0);
        }
        logcenter.debug(uid + "$from#" + relationId);
        // Start time for the elapsed milliseconds logged in the finally block.
        long logcenterStart = System.currentTimeMillis();

        setSystemsLogInfo(baseCommand.getClientCommand().getInputDataMap());
        try {
            // RemoteException and CreateException are both wrapped with code "000", so executeCom
            // does not retry them. A null message is replaced by a fixed text so the description
            // is never null.
            otherCommand = ejbTarget.executeCommand(baseCommand);
        } catch (RemoteException ex) {
            ex.printStackTrace();
            LogMgr.getLog(getClass()).error("系统错误，错误信息", ex);
            String message = ex.getMessage();
            if (message == null)
                message = "EJB RemoteException error";
            throw new CommandException("EJB executor", "CommandExecutor",
                "000", message, ex);
        } catch (CreateException ex) {
            ex.printStackTrace();
            LogMgr.getLog(getClass()).error("系统错误，错误信息", ex);
            String message = ex.getMessage();
            if (message == null)
                message = "EJB CreateException error";
            throw new CommandException("EJB executor", "CommandExecutor",
                "000", message, ex);
        } finally {
            // Runs on success and on failure; after a failure otherCommand is null, so only the
            // timing is logged.
            String logcenterError = "";
            String error = otherCommand == null ? null
                : (String) (otherCommand.getClientCommand().getOutPutDataMap()).get("error");
            // Detail is appended only when StringUtil.isNullString rejects the value and it is
            // neither "0" nor "00000000". For example, "0" logs timing alone, while "E1" adds the
            // input and output maps.
            if (!StringUtil.isNullString(error) && !"0".equals(error) &&
                !"00000000".equals(error))
                logcenterError = "?\r\n输入参数：" + otherCommand.getClientCommand().getInputDataMap() +
                    "\r\n输出参数:" + otherCommand.getClientCommand().getOutPutDataMap();
            // Produces uid$command_client_<actionName>#<elapsed ms>, followed by any error detail.
            logcenter.debug(uid + "$command_client_" +
                baseCommand.getActionName() + "#" + (System.currentTimeMillis() - logcenterStart) +
                logcenterError);
            if ("1".equals(uids[1])) {
                logcenter.debug(uid + "$end#" + 0);
                AppEnv.removeRequestUID();
            }
        }
        return otherCommand;
    }

    /**
     * Adds call-chain data to the outgoing input map: a debug flag when AppEnv forces debug
     * logging, the link server list, and the root log4j level when AppEnv reports a reset level.
     */
    private void setSystemsLogInfo(HashMap input) {
        if (AppEnv.isForceDebugLog())
            input.put("_servyou_single_request_log_debug", Boolean.TRUE);
        String path = AppEnv.getCurrentRequestPath();

        // The list extends the current request path with this system's id. Path "A" and system "B"
        // give "A_B"; with no path, the value is just "B".
        if (path == null) {
            input.put("_servyou_request_link_server_list",
                AppEnv.getCurrentSystemId());
        } else
            input.put("_servyou_request_link_server_list",
                path + "_" + AppEnv.getCurrentSystemId());

        // Sends the level's string form, for example "DEBUG", in the input map.
        if (AppEnv.getResetLogLevel() != null)
            input.put("_reset_system_log_level",
                LogManager.getRootLogger().getLevel().toString());
    }
}
