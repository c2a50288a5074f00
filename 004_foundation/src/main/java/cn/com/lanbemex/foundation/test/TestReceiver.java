/*
 * Acts both as a launcher and as a command receiver. main initializes the application from a
 * configuration directory and starts five TestThreadLhy threads, each of which builds and runs a
 * command named TestReceiver. test reads the _targetName and _monitorId inputs from the client
 * command and runs the action named test five times through ActionControler. It then sets an
 * output map holding one entry and returns the same client command.
 */
package cn.com.lanbemex.foundation.test;

import cn.com.lanbemex.foundation.action.ActionControler;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Clientcommand;
import cn.com.lanbemex.foundation.architectures.command.receivers.BaseReceiver;
import cn.com.lanbemex.foundation.architectures.command.util.CommandException;
import cn.com.lanbemex.foundation.startup.AppMgr;

import java.util.HashMap;

public class TestReceiver extends BaseReceiver {

	public static void main(String[] args) {

		AppMgr.initialization("E:\\MyJavaProject\\JdlsFoundation\\deploy\\Tomcat 4.1\\webapps\\webfaster\\WEB-INF\\config\\");
		for (int i=0;i<5;i++) {
			new TestThreadLhy().start();
		}
		
	}
	
	public Clientcommand test() throws CommandException {
		// A missing input, or one that is not a String, is absorbed here, so the action runs below
		// still happen.
		try {
			String targetname = (String)this.getClientCommand().getInputObject("_targetName");
			System.out.println(new StringBuffer("targetName::").append(targetname).toString());
			
			String monitorid = (String)this.getClientCommand().getInputObject("_monitorId");
			System.out.println(new StringBuffer("monitorId::").append(monitorid).toString());
		} catch (Exception ex) { }
		try {
			
			for (int i=0;i<5;i++) {
				
	    		// The isSuccess result is discarded, so only an exception, whose trace prints
	    		// below, shows a failed run; that exception also ends the remaining runs.
	    		ActionControler.getInstance().executeAction("test", new HashMap()).isSuccess();
	    	}	    	
	    	
		} catch (Exception ex) {
	    	ex.printStackTrace();
	    }
		
		try {
			HashMap map = new HashMap();
	        map.put("aaaaa", "love");
			this.getClientCommand().setOutPutDataMap(map);
		} catch (Exception ex1) {}
		return this.getClientCommand();
	}
}
