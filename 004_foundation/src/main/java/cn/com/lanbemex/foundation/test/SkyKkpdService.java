/*
 * A service class whose doAtom does nothing, with a main that drives a SOA round trip by hand. It
 * points the invoker at a server, initialises AppMgr and reads a request XML file. One service
 * turns the file into a BusinessVO and a second refines it, and the VO is printed each time. It
 * then builds 50 SbTaskThread tasks that share that VO and invoker, and hands them to a named pool
 * with HHmmss times printed around the call.
 */
package cn.com.lanbemex.foundation.test;

import cn.com.lanbemex.foundation.architectures.soa.SoaServiceInvoker;
import cn.com.lanbemex.foundation.architectures.soa.agent.BaseServiceVO;
import cn.com.lanbemex.foundation.pool.PoolManager;
import cn.com.lanbemex.foundation.pool.threadpool.AbstractTask;
import cn.com.lanbemex.foundation.startup.AppMgr;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.dalderix.zhns.jcpt.common.base.ZhnsAtomService;
import cn.com.dalderix.zhns.jcpt.common.vo.BusinessVO;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class SkyKkpdService extends ZhnsAtomService {
	Logger log = Logger.getLogger(SkyKkpdService.class);
	public SkyKkpdService() {
	}

	public void doAtom(BaseServiceVO baseServiceVO) {
	}

	public static void main(String[] args) {
		// The server address, port and login password are set on the invoker before AppMgr is
		// initialised and before any doService call.
		SoaServiceInvoker soa = SoaServiceInvoker.getInstance();
        soa.setServerIp("192.168.30.244");
		soa.setServerPort(6519);
		soa.setLoginPassword("YOUR_SOA_PASSWORD");
		AppMgr.initialization("C:/zspttest");
		BusinessVO	vo=new BusinessVO();
		String fileName = "C:/zspttest/20090429124808765_001_00005.xml";
		String id1="cn.com.dalderix.zhns.jcpt.app.services.jycl.businessRequestService";
		String id2="cn.com.dalderix.zhns.jcpt.app.services.jycl.businessParseService";
		String id3="cn.com.dalderix.zhns.jcpt.app.services.cldBusinesshandlecombservice";
		try{
			String requestXml = FileUtil.readFile(fileName);
			HashMap inMap=new HashMap();
		    inMap.put("requestXml",requestXml);
		    // The first service takes the raw requestXml and returns the parsed BusinessVO under
		    // businessVO; the second takes that VO and returns it again under the same key.
		    HashMap outMap = soa.doService(id1,inMap);
		    vo = (BusinessVO)outMap.get("businessVO");
		    System.out.println("requestXml解析成功...");
		    System.out.println("businessid:"+vo.getBusinessID());
		    System.out.println("password:"+vo.getPassword());
		    System.out.println("businessXML:"+vo.getBusinessXml());
		    System.out.println("jyqqyw:"+vo.getContentFileList());
		    inMap=new HashMap();
			inMap.put("businessVO",vo);
			outMap = soa.doService(id2,inMap);
		    vo = (BusinessVO)outMap.get("businessVO");
			System.out.println("VO解析成功...");
			System.out.println("businessid:"+vo.getBusinessID());
			System.out.println("password:"+vo.getPassword());
			System.out.println("businessXML:"+vo.getBusinessXml());
			System.out.println("jyqqyw:"+vo.getContentFileList());
		}catch(NullPointerException e){
		    e.printStackTrace();
		}
	 	String begintime=SysUtil.getSysDate("HHmmss");
	 		AbstractTask[] sbTaskArray=null;//申报线程数组
	    	// nsrsize sets both the number of tasks and the number of parameter maps; the two
	    	// arrays line up by index.
	    	int nsrsize=50;
	    	sbTaskArray=new AbstractTask[nsrsize];
	 		 Object[] sjcqParamsArray=null;//申报线程参数数据
	          sjcqParamsArray=new Object[nsrsize];
	          for(int j=0;j<nsrsize;j++){
	            SbTaskThread sbTaskThread=new SbTaskThread();
	            sbTaskArray[j]=sbTaskThread;
	            HashMap paramMap=new HashMap();
	            // Each task gets its own map, but all 50 hold the same VO and invoker objects.
	            Object  objElem=vo;
	            paramMap.put("businessVO",objElem);
	            paramMap.put("soa",soa);
	            sjcqParamsArray[j]=paramMap;
	          }
			  // The task array and parameter array go to the pool registered as
			  // thread_pool_plsjcqtask.
			  PoolManager.getPoolManagerInstance().executeFJTask("thread_pool_plsjcqtask",sbTaskArray,sjcqParamsArray);
	 	String endtime=SysUtil.getSysDate("HHmmss");
	 	System.out.println("\r\n-----返回多线程调用,begintime=["+begintime+"], endtime=["+endtime+"]");
			}
}
