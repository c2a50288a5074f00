/*
 * Calls a service through SoaServiceManager on behalf of a client command. It takes the call's
 * control values out of the input map and stores the service's result map as the output map.
 */
package cn.com.lanbemex.foundation.architectures.command.receivers;

import cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Clientcommand;
import cn.com.lanbemex.foundation.architectures.soa.manager.SoaServiceManager;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.util.HashMap;

public class SoaReceiver extends BaseReceiver
{

    public Clientcommand doService()
    {
        getClientCommand().setSuccess(true);
        HashMap input = clientCommand.getInputDataMap();
        // The _soa_ entries are removed rather than just read. The command's own input map is what
        // goes on to the service, so it then holds only the remaining data.
        String serviceId = (String)input.remove("_soa_serviceId");
        String userId = (String)input.remove("_soa_userId");
        String password = (String)input.remove("_soa_password");
        boolean globalTransaction = SysUtil.getBoolean((String)input.remove("_soa_globalTransaction"));
        String clientIp = (String)input.remove("_soa_clientIp");
        LogMgr.debug(getClass(), (new StringBuilder()).append("\r\n\u7CFB\u7EDF\u901A\u8FC7COMMAND\u67B6\u6784\u8FDB\u5165\u5F00\u59CB\u8C03\u7528SOA\u670D\u52A1\u6784\u4EF6[").append(serviceId).append("]...").toString());
        HashMap output = SoaServiceManager.getInstance().doService(serviceId, input, userId, password, globalTransaction, clientIp);
        // Success was set to true before the call and is not changed afterward.
        getClientCommand().setOutPutDataMap(output);
        return getClientCommand();
    }
}
