/*
 * Runs a named business logic for a client command and reports whether it succeeded. handle either
 * re-runs application initialisation when a flag in the input asks for it, or wraps the input and
 * a fresh response map in a BaseVO. In the second case it passes the BaseVO to LogicManager under
 * the name found in "logic-name". Either way, the response map becomes the command's output map.
 */
package cn.com.lanbemex.foundation.architectures.command.receivers;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Clientcommand;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.logic.LogicManager;
import cn.com.lanbemex.foundation.startup.AppMgr;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.util.HashMap;

public class LogicReceiver extends BaseReceiver
{

    public LogicReceiver()
    {
    }

    public Clientcommand handle()
    {
        getClientCommand().setSuccess(true);
        HashMap response = new HashMap();
        // The response starts with error "0". A logic signals failure by replacing that value,
        // because success is later judged by it alone.
        response.put("error", "0");
        HashMap request = clientCommand.getInputDataMap();
        String is_init_config = (String)request.get("init_config_lhy_809040_420197_329087");
        if(SysUtil.getBoolean(is_init_config))
        {
            LogMgr.debug(getClass(), "\r\n\u7CFB\u7EDF\u6B63\u5728\u91CD\u65B0\u521D\u59CB\u5316EJB\u5C42\u7684CONFIG...");
            boolean success;
            String error = "";
            success = AppMgr.initApp();
            if(success)
                error = "EJB\u5C42\u7684CONFIG\u521D\u59CB\u5316\u6210\u529F!";
            else
            {
                error = "EJB\u5C42\u7684CONFIG\u521D\u59CB\u5316\u5931\u8D25!";
                // Only a failed initialisation writes its message into the response; on success
                // error stays "0" and the message is only logged.
                response.put("error", error);
            }
            LogMgr.debug(getClass(), error);
            getClientCommand().setSuccess(success);
            getClientCommand().setOutPutDataMap(response);
            return getClientCommand();
        }
        BaseVO vo = new BaseVO();
        vo.setRequestDataMap(request);
        vo.setResponseDataMap(response);
        String logicName = (String)request.get("logic-name");
        LogMgr.debug(getClass(), "\r\n\u7CFB\u7EDF\u8FDB\u5165LogicReceiver,\u6267\u884ClogicName:" + logicName + "...");
        LogicManager.getInstance().handle(logicName, vo);
        // Any error value other than "0", including a missing one, marks the command as failed.
        getClientCommand().setSuccess("0".equals(vo.getResponseParameter("error")));
        getClientCommand().setOutPutDataMap(vo.getResponseDataMap());
        return getClientCommand();
    }

}
