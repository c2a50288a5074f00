/*
 * Hand-run entry points that exercise the SOA parts. main times the first
 * JavaSourceEvalFactory.getInstance call and then starts 100 TestThread instances. main0 and main2
 * set up the environment or initialise the application before starting threads. main3 calls the
 * "test.flow" service with a TestVO parameter and prints the result map. main5 serialises a map,
 * Base64-encodes it and writes it to a file. Only main is the JVM entry point; the others run only
 * when called directly.
 */
package cn.com.lanbemex.foundation.architectures.soa.test;

import cn.com.lanbemex.foundation.architectures.soa.SoaServiceInvoker;
import cn.com.lanbemex.foundation.architectures.soa.manager.choreography.JavaSourceEvalFactory;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.startup.AppMgr;
import cn.com.lanbemex.foundation.util.Base64;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.io.IOException;
import java.util.HashMap;

public class TestSoa {
    public static void main2(String[] args) {
        new HashMap();
		AppMgr.initialization("E:\\MyJavaProject\\JdlsFoundation\\deploy\\JdlsSoaContainer\\JdlsSoaApp\\WEB-INF\\config");
		for(int i=0;i<1;i++){new TestThread().start();}

    }

    public static void main5(String[] args) {
        HashMap map = new HashMap();
        map.put("lastTime","2007-09-18 00:00:00");
		// A write failure, whether IOException or NullPointerException, is caught and discarded,
		// so the method ends with no output and no message.
		try{FileUtil.writeBytesToFile("c://foundation_licence.txt",Base64.encode(SysUtil.objectToByte(map)));
		}catch(IOException e){}catch(NullPointerException e){}

    }
    
    	public static void main0(String[] args) {
		AppEnv.setDebug(true);
		
		AppEnv.setObject("SoaManagerIp","192.168.2.194");
		AppEnv.setObject("SoaManagerPort","6518");
		AppEnv.setObject("SoaManagerPassword","<SOA_PASSWORD>");
			
		for(int i=0;i<10;i++){new TestThread().start();}

    }

	public static void main3(String[] args) {
		SoaServiceInvoker soaServiceInvoker = SoaServiceInvoker.getInstance();	
		// 设置服务器连接属性
		soaServiceInvoker.setServerIp("192.168.2.194");
		soaServiceInvoker.setServerPort(6518);
		soaServiceInvoker.setLoginPassword("<SOA_PASSWORD>");		
		// 设置参数			
		HashMap paramsMap = new HashMap();
		paramsMap.put("vo", new cn.com.lanbemex.foundation.action.TestVO());
		// doService takes the service id and the parameter map and returns a HashMap, which is
		// printed as is.
		HashMap res = soaServiceInvoker.doService("test.flow",paramsMap);
		System.out.println("\r\"test.flow 执行的结果为:==========\r\n"+res);
	}

    public static void main(String[] args) {
        long ls = System.currentTimeMillis();
        // The elapsed milliseconds cover only this getInstance call, before any thread starts.
        JavaSourceEvalFactory.getInstance();
        System.out.println("\r\n getInstance耗费时间:"+(System.currentTimeMillis()-ls));
        
        // The threads are not joined, so main returns while they may still be running.
        for(int i=0;i<100;i++){new TestThread().start();}

    }


}
