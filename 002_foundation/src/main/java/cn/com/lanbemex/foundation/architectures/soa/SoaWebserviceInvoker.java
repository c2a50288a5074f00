/*
 * Exposes the service invoker through XML strings. The input XML is parsed into a map and passed
 * with the caller's credentials and transaction flag to SoaServiceInvoker. transMapToXml then
 * turns the result map back into XML with "response" and the service id.
 */
package cn.com.lanbemex.foundation.architectures.soa;

import cn.com.lanbemex.foundation.architectures.soa.manager.SoaServiceManager;

import java.util.HashMap;

public class SoaWebserviceInvoker {

	public String doService(String serviceId,String input,String userId,String password,boolean globalTransaction){
		HashMap hashmap=new HashMap();
		SoaServiceManager.getInstance().transResponseXmlToHashMap(input,hashmap);
		HashMap map= SoaServiceInvoker.getInstance().doService(serviceId,hashmap,userId,password,globalTransaction);
		return SoaServiceManager.getInstance().transMapToXml("response",serviceId,map);
	}
}
