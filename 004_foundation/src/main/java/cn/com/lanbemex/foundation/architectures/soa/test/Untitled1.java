/*
 * Zips a directory into an archive, then uploads sample bytes as a user certificate through
 * JdlsCAInvoker. It prints "success" or the SecurityResult message depending on isSuccess.
 */
package cn.com.lanbemex.foundation.architectures.soa.test;

import cn.com.lanbemex.foundation.security.JdlsCAInvoker;
import cn.com.lanbemex.foundation.security.SecurityResult;
import cn.com.lanbemex.foundation.util.FileUtil;

import java.util.HashMap;

public class Untitled1 {
	public static void main(String[] args) {	
		new Untitled1();
		FileUtil.zipFile("c:\\temp\\jdlscert\\test.zip","C:\\temp\\jdlscert");
		SecurityResult sr = JdlsCAInvoker.getInstance("192.168.2.194",1024).uploadUserCert("10000000000","<PASSWORD>","sample".getBytes());
		new HashMap();
		if(sr.isSuccess()){
			System.out.println("success");
		}else{
			System.out.println(sr.getResultMsg());
		}
	}
}
