/*
 * Deserializes command bytes into a request map, runs the logic named by its "logic-name" entry
 * through LogicManager, and returns the serialized response map on success or the response's error
 * text on failure.
 */
package cn.com.lanbemex.foundation.service.sctp;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.logic.LogicManager;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.util.HashMap;

public class LogicCommandHandler extends AbstractCommandHandler
{
  @Override
  public CommandHandleResult handle(String type, byte[] commandData)
  {
    CommandHandleResult cr = new CommandHandleResult();
    try
    {
      // Bytes that do not deserialize to a HashMap throw a ClassCastException here, which the
      // catch turns into a failed result.
      HashMap requestMap = (HashMap)SysUtil.remoteByteToObject(commandData);
      String logicName = (String)requestMap.get("logic-name");
      BaseVO vo = new BaseVO();
      vo.setRequestDataMap(requestMap);
      LogicManager.getInstance().handle(logicName, vo);

      HashMap responseMap = vo.getResponseDataMap();
      
      String error = (String)responseMap.get("error");
      
      // An "error" value that StringUtil.isNullString accepts, or exactly "0", means success; a
      // value such as "E1" fails.
      boolean succ = (StringUtil.isNullString(error)) || ("0".equals(error));
      
      cr.setSuccess(succ);
      
      if (succ)
        cr.setResult(SysUtil.objectToByte(responseMap));
      else {
        cr.setError(error);
      }
    }
    catch (Exception ex)
    {
      cr.setSuccess(false);
      cr.setError(ex.getMessage());
      log.error(ex);
      ex.printStackTrace();
    }

    return cr;
  }
}
