/*
 * Starts the service system on its own. It prints a banner, takes an optional service config path
 * as the first argument and pool config path as the second, builds the ServiceManager (which
 * creates and starts the listeners), then marks the application initialized.
 */
package cn.com.lanbemex.foundation.service;

import cn.com.lanbemex.foundation.startup.AppMgr;

public class RunServer {
    public RunServer() {
    }

    /**
     * running application
     *
     */
	public static void main(String[] args) {
		try{
			System.out.println("正在初始化系统请等待......");
			System.out.println("");
			System.out.println("################################################################");
			System.out.println("#                                                              #");
			System.out.println("#                     后台服务管理系统                         #");
			System.out.println("#                                                              #");
			System.out.println("################################################################");
			System.out.println();
			
			String arg0;
			int argLen=args.length;
			String serviceManagerConfigFile=null;
			String poolManagerConfigFile=null;
			// Missing arguments stay null, so ServiceManager falls back to its default config file
			// and default pool manager.
			if(argLen>=1){
				arg0=args[0];
				serviceManagerConfigFile=arg0;
			}
			if(argLen>=2){
				arg0=args[1];
				poolManagerConfigFile=arg0;
			}
			ServiceManager serviceManager=ServiceManager.getServiceManagerInstance(
					serviceManagerConfigFile,poolManagerConfigFile);
			// 独立运行时不经过AppMgr初始化,服务创建完毕即视为系统初始化成功,监听线程随即绑定端口
			AppMgr.isInited = true;
			System.out.println("系统启动，进入监听服务模式......");
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
}
