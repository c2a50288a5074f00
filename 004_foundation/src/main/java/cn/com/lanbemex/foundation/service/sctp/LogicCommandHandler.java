/*
 * Executes a named server-side logic for a remote request. It deserializes the request map, passes
 * it through LogicManager inside a BaseVO, and converts the resulting response map into a
 * CommandHandleResult. Any exception becomes a failed result carrying its message, rather than
 * propagating to HandleThread.
 */
package cn.com.lanbemex.foundation.service.sctp;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.logic.LogicManager;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.util.HashMap;

/**
 * <p>Title: </p>
 * <p>Description: 逻辑命令处理器
 * </p>
 */
public class LogicCommandHandler extends AbstractCommandHandler
{
    public CommandHandleResult handle(String commandType, byte[] requestData)
    {
        CommandHandleResult result = new CommandHandleResult();

        try
        {
            //将字节数组反序列化成请求数据
            HashMap requestMap = (HashMap) SysUtil.remoteByteToObject(requestData);

            // The "logic-name" entry is added by SctpClient.invokeRemoteLogic and stays in the map
            // that is handed to the logic.
            String logicName = (String) requestMap.get("logic-name");

            BaseVO vo = new BaseVO();
            vo.setRequestDataMap(requestMap);

            LogicManager.getInstance().handle(logicName, vo);

            HashMap responseMap = vo.getResponseDataMap();

            //获取逻辑的错误码
            String error = (String) responseMap.get("error");
            // A code accepted by StringUtil.isNullString, or "0", counts as success. For example,
            // "0" sends back the whole response map, while "E01" sends only "E01" as the error.
            boolean succ = (StringUtil.isNullString(error) || "0".equals(error));

            //设置处理结果
            result.setSuccess(succ);
            if (succ)
            {
                result.setResult(SysUtil.objectToByte(responseMap));
            }
            else
            {
                result.setError(error);
            }
        }
        catch (Exception ex)
        {
            result.setSuccess(false);
            result.setError(ex.getMessage());
            log.error(ex);
            ex.printStackTrace();
        }

        return result;
    }
}
