/*
 * Thread that asks CommandFactory for the command named TestReceiver, with an empty input map, and
 * runs it through CommandExecutor. A CommandException from execution prints its stack trace and
 * ends the thread.
 */
package cn.com.lanbemex.foundation.test;

import cn.com.lanbemex.foundation.architectures.command.commands.BaseCommand;
import cn.com.lanbemex.foundation.architectures.command.util.CommandException;
import cn.com.lanbemex.foundation.architectures.command.util.CommandExecutor;
import cn.com.lanbemex.foundation.architectures.command.util.CommandFactory;

import java.util.HashMap;

class TestThreadLhy  extends Thread{
    public TestThreadLhy(){

    }
    public void run() {    	
    	BaseCommand bc = CommandFactory.getInstance().getCommand("TestReceiver", new HashMap());
    	try {
			bc = CommandExecutor.getInstance().executeCom(bc);
		} catch (CommandException ex) {
			ex.printStackTrace();
		}
    }
}
