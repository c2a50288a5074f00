/*
 * A load-test servlet that calls the echo service repeatedly and prints the outcome of each call.
 * The request parameters "length", "times" and "sleep" set how many roughly 1K entries go into the
 * payload, how many calls are made, and a pass-through value. Success and failure counts live in
 * static fields, so they are shared by every request and every servlet instance and keep adding up
 * for the life of the class. Failures are also appended to a local file and logged.
 */
package cn.com.lanbemex.foundation.architectures.soa.test;

import cn.com.lanbemex.foundation.architectures.soa.SoaServiceInvoker;
import cn.com.lanbemex.foundation.architectures.soa.agent.BaseServiceVO;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TestSoaServlet extends HttpServlet {
	private static final String CONTENT_TYPE = "text/html; charset=GBK";
	private static final transient Log log=LogFactory.getLog(TestSoaServlet.class.getName());
	/**
	 * These counters are never reset, so the summary line gives running totals since class load,
	 * not the counts for this request.
	 */
	private static long successnum=0;
	private static long failnum=0;
	
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// GET is handled exactly like POST, so the parameters can be given in a query string.
		doPost(request,response);
	}
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException{
		log.debug("进入TestSoaServlet...");
		response.setContentType(CONTENT_TYPE);
	   
		String length=request.getParameter("length");
		String sleep=request.getParameter("sleep");
		String timesstr=request.getParameter("times");
		// times defaults to 1 and size to 0, so a bare request makes one call with only the sleep
		// entry; a non-numeric value makes parseInt throw.
		int times =1;
		if(!StringUtil.isNullString(timesstr))
			times=Integer.parseInt(timesstr);
		int size=0;
		if(!StringUtil.isNullString(length))
			size=Integer.parseInt(length);
		PrintWriter out = response.getWriter();
		HashMap data = new HashMap();
		// sleep is forwarded as received, and is null when the parameter is absent.
		data.put("sleep",sleep);
		// With no braces, the loop body is the single put below, which adds keys "test0" through
		// "test(size-1)". Each value is 14 pieces of 70 characters, 980 characters in all.
		for(int i=0;i<size;i++)	
//			1K数据
		data.put("test"+i,"1234567890123456789012345678901234567890123456789012345678901234567890" +
				"1234567890123456789012345678901234567890123456789012345678901234567890" +
				"1234567890123456789012345678901234567890123456789012345678901234567890" +
				"1234567890123456789012345678901234567890123456789012345678901234567890" +
				"1234567890123456789012345678901234567890123456789012345678901234567890" +
				"1234567890123456789012345678901234567890123456789012345678901234567890" +
				"1234567890123456789012345678901234567890123456789012345678901234567890" +
				"1234567890123456789012345678901234567890123456789012345678901234567890" +
				"1234567890123456789012345678901234567890123456789012345678901234567890" +
				"1234567890123456789012345678901234567890123456789012345678901234567890" +
				"1234567890123456789012345678901234567890123456789012345678901234567890" +
				"1234567890123456789012345678901234567890123456789012345678901234567890" +
				"1234567890123456789012345678901234567890123456789012345678901234567890" +
				"1234567890123456789012345678901234567890123456789012345678901234567890");
		
		// start is taken once before the loop, so the time printed for call i is the total since
		// the first call, not the duration of that call alone.
		long start = System.currentTimeMillis();
		log.debug("-------------传递的参数为:"+data);
		String tempstr="开始调用SOA服务[servyou.soa.logic.echoService]，传递参数[数据长度length为："+size+"K,调用次数times为："+times+"次,sleep:"+sleep+"]！"+"\r\n";

		log.debug(tempstr);
		out.println();
		for(int i=0;i < times;i++) {
			// This overload takes no host or port, so the invoker chooses where the service runs.
			HashMap result = SoaServiceInvoker.getInstance().doService("servyou.soa.logic.echoService", data);
			String error=(String)result.get("error");
			if(!BaseServiceVO.isSuccess(error)){
				failnum++;
				// The true flag makes writeFile append, so the error file grows across requests.
				FileUtil.writeFile("c:/TestSoaServlet.txt",error+"\r\n",true);
				LogMgr.error(this.getClass(), error);
				System.out.println(error);
				out.println(error);
			}else{
				successnum++;
				tempstr="\r\nTestSoaServlet第["+(i+1)+"]次调用成功!耗费时间:"+(System.currentTimeMillis()-start);
				log.debug(tempstr);
				out.println(tempstr);
				out.println("\r\n####################结果如下####################");
				out.println(result);
			}
		}	
		// The summary is built from the static totals, so concurrent requests also add to the
		// numbers reported here.
		String s="发送请求,成功["+successnum+"]个,失败["+failnum+"]个!";
		log.debug(s);
		System.out.println(s);
		out.println(s);
	}

}
