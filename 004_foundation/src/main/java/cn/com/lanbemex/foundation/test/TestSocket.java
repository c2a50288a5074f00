/*
 * Only initializes the application from a fixed configuration directory; nothing runs after that
 * call.
 */
package cn.com.lanbemex.foundation.test;

import cn.com.lanbemex.foundation.startup.AppMgr;

public class TestSocket {
	public static void main(String[] args) {
		AppMgr.initialization("E:\\MyJavaProject\\JdlsFoundation\\deploy\\JdlsSoaContainer\\JdlsSoaApp\\WEB-INF\\config");
	}
		

}
