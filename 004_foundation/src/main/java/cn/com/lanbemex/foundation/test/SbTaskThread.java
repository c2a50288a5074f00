/*
 * A thread-pool task whose run takes a parameter map holding a BusinessVO and a SoaServiceInvoker.
 * It calls a fixed combined service with the VO and prints the returned isSuccess value with
 * HHmmss start and end times. runMxTask follows the same pattern with an sbmxMap entry and a
 * second service id, printing the returned fh_ms value.
 */
package cn.com.lanbemex.foundation.test;

import cn.com.lanbemex.foundation.architectures.soa.SoaServiceInvoker;
import cn.com.lanbemex.foundation.pool.threadpool.AbstractTask;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.dalderix.zhns.jcpt.common.vo.BusinessVO;

import java.util.HashMap;

public class SbTaskThread extends AbstractTask {
  	private static String serviceid="cn.com.dalderix.zhns.jcpt.app.services.cldBusinesshandlecombservice";
  	private static String  sbmxid="cn.com.dalderix.zhns.gs.wssb.services.sbcl.sbmxZjkRkService";
	public SbTaskThread() {
	}
	//尚未被实现的方法
	public void reset(){

	}
	//被线程调用的方法
	public void run(Object parm1){
		//执行申报组合服务线程
		runsbtask(parm1);
	}
	//调用申报组合服务执行任务
	private void runsbtask(Object parm1){
		try{
			// The parameter must be a HashMap with businessVO and soa entries. A wrong type, or a
			// missing soa, ends in an exception that the catch below prints instead of passing on.
			HashMap paramMap = (HashMap)parm1;
			BusinessVO vo=(BusinessVO)paramMap.get("businessVO");
			SoaServiceInvoker soa=(SoaServiceInvoker)paramMap.get("soa");;
			HashMap inMap=new HashMap();
		    inMap.put("businessVO",vo);
		    // Times are HHmmss strings, so start and end have one-second resolution.
		    String t1=SysUtil.getSysDate("HHmmss");
		    HashMap outMap = soa.doService(serviceid,inMap);
		    String t2=SysUtil.getSysDate("HHmmss");
		    String isSuccess=(String)outMap.get("isSuccess");
		    System.out.println("执行申报组合服务线程返回["+isSuccess+"], start="+t1+", end="+t2+"");
		}catch(Exception ex){
		    ex.printStackTrace();
		    System.out.println("执行申报组合服务线程发生异常"+ex.toString());
		}
	}
	//调用明细入库组合服务执行任务
	private void runMxTask(Object parm1){
		try{
			// Expects sbmxMap and soa entries in the same way runsbtask expects businessVO and
			// soa.
			HashMap paramMap = (HashMap)parm1;
			HashMap sbmxMap=(HashMap)paramMap.get("sbmxMap");
			SoaServiceInvoker soa=(SoaServiceInvoker)paramMap.get("soa");
			//明细信息入库组合接口调用
			HashMap inMap=new HashMap();
            inMap.put("sbmxMap",sbmxMap);
            String t1=SysUtil.getSysDate("HHmmss");
            HashMap outMap = soa.doService(sbmxid,inMap);
            String t2=SysUtil.getSysDate("HHmmss");
            String fh_ms=(String)outMap.get("fh_ms");
            System.out.println("执行明细信息入库组合服务线程返回["+fh_ms+"], start="+t1+", end="+t2+"");
								}catch(Exception ex){
                ex.printStackTrace();
                System.out.println("执行明细信息入库组合服务线程发生异常"+ex.toString());
					}
	}
}
