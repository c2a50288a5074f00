/*
 * Echoes each request back as a successful command result, printing the request length to standard
 * output first; a null request array throws before any result is built.
 */
package cn.com.lanbemex.foundation.service.sctp.test;

import cn.com.lanbemex.foundation.service.sctp.AbstractCommandHandler;
import cn.com.lanbemex.foundation.service.sctp.CommandHandleResult;

public class TestHandler extends AbstractCommandHandler{

    @Override
    public CommandHandleResult handle(String commandType,byte[] requestData) {
        CommandHandleResult result=new CommandHandleResult();
        System.out.println(requestData.length);
        result.setResult(requestData);
        result.setSuccess(true);
        return result;
    }

   

}
