/*
 * Runs one request as a command: the mapping-action-name entry and the request map build a
 * command, an executor runs it, and the output data map of the resulting client command is
 * returned. Exceptions are caught and returned as a map whose error entry carries a message, which
 * the servlet treats as the fail route.
 */
package cn.com.lanbemex.foundation.webfaster;

import cn.com.lanbemex.foundation.architectures.command.commands.BaseCommand;
import cn.com.lanbemex.foundation.architectures.command.util.CommandExecutor;
import cn.com.lanbemex.foundation.architectures.command.util.CommandFactory;
import cn.com.lanbemex.foundation.log.LogMgr;

import java.util.HashMap;

/**
 * <p/>
 * <p>Title: 框架基础包</p>
 * <p/>
 * <p>Description: WebFaster提供Handler的基础包</p>
 *
 */
public class ActionHandlerForCommand implements IActionHandler {

    /**
     * 处理请求的主过程
     *
     * @param request 请求Map
     * @return 返回Map
     */
    public HashMap handle(HashMap request) {
        HashMap response = null;
        BaseCommand requestCommand = null;
        BaseCommand responseCommand = null;
        try {
            //创建COMMAND对象
            LogMgr.debug(this.getClass(), "正在创建COMMAND对象...");
            requestCommand = CommandFactory.getInstance().getCommand((String) request.get("mapping-action-name"), request);
            // A null command gives an error map instead of an exception.
            if (requestCommand == null) {
                LogMgr.debug(this.getClass(), "抱歉!COMMAND对象创建失败!");
                response = new HashMap();
                response.put("error", "抱歉!COMMAND对象创建失败!");
                return response;
            }
            LogMgr.debug(this.getClass(), "创建成功,正在将COMMAND提交后台RECEIVER执行...");
            //执行Command
            responseCommand = CommandExecutor.getInstance().executeCom(requestCommand);
            LogMgr.debug(this.getClass(), "COMMAND执行结束,成功收到后台RECEIVER执行结果!");
            // The executed command's client command holds the output returned to the servlet.
            response = responseCommand.getClientCommand().getOutPutDataMap();
        } catch (Exception ex) {
            // Any exception is logged and turned into an error map naming the action.
            ex.printStackTrace();
            LogMgr.error(this.getClass(), "执行Action[" + request.get("mapping-action-name") + "]出错！" + ex.getMessage());
            response = new HashMap();
            response.put("error", "抱歉!后台执行出错!错误信息为[执行Action[" + request.get("mapping-action-name") + "]出错！" + ex.getMessage() + "]");
        }
        return response;
    }
}
