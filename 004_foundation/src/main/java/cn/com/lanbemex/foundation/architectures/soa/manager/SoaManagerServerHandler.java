/*
 * Dispatches commands by type. For a service call, the request bytes become a map whose reserved
 * "_soa_" entries give the service id, credentials and a transaction flag. The rest of the map is
 * run through the shared service manager, and the output map is serialized back. A reload command
 * rebuilds the service database, and any other type fails. Exceptions are returned as failed
 * results, not thrown.
 */
package cn.com.lanbemex.foundation.architectures.soa.manager;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.service.sctp.AbstractCommandHandler;
import cn.com.lanbemex.foundation.service.sctp.CommandHandleResult;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.util.HashMap;

/**
 * SOA核心组件服务器端Handler
 */
public class SoaManagerServerHandler extends AbstractCommandHandler {
	public CommandHandleResult handle(String commandType, byte[] requestData) {
        CommandHandleResult result = new CommandHandleResult();
        try {
            if (commandType.equals("SoaService")) {
                //执行SOA Service请求，类型必须为：SoaService
                HashMap input = (HashMap) SysUtil.remoteByteToObject(requestData);
                //取出服务ID及调用参数
                String serviceId = (String) input.remove("_soa_serviceId");
                // Removing rather than reading the reserved keys leaves only the call parameters
                // in input, which is then passed to doService.
                String userId = (String) input.remove("_soa_userId");
                String password = (String) input.remove("_soa_password");
                boolean globalTransaction = SysUtil.getBoolean((String) input.remove("_soa_globalTransaction"));
                HashMap output = SoaServiceManager.getInstance().doService(serviceId, input, userId, password, globalTransaction);

                result.setSuccess(true);
                result.setResult(SysUtil.objectToByte(output));
            } else if (commandType.equals("SoaServiceReload")) {
                //重新装载服务
                SoaServiceManager.getInstance().loadServiceDatabase();
                result.setSuccess(true);
                result.setResult("success".getBytes());
            } else {
                result.setSuccess(false);
                // The same message is built twice, once for the debug log and once as the returned
                // error.
                LogMgr.debug(getClass(), new StringBuffer().append("不支持的命令类型[").append(commandType).append("]").toString());
                result.setError(new StringBuffer().append("不支持的命令类型[").append(commandType).append("]").toString());
            }
        } catch (Exception ex) {
            result.setSuccess(false);
            // A null commandType also ends up here, since equals is called on it inside the try.
            // In that case, and for any exception without a message, the error text is null.
            result.setError(ex.getMessage());
            log.error(ex);
            ex.printStackTrace();
        }
        return result;
    }
}
