/*
 * Forwards a call to a remote SOA service through SoaServiceInvoker, taking the ip, port, service
 * id and input map from the request. It puts back the whole output map and its "error" entry as
 * response objects.
 */
package cn.com.lanbemex.foundation.architectures.soa.agent.service;

import cn.com.lanbemex.foundation.architectures.soa.SoaServiceInvoker;
import cn.com.lanbemex.foundation.architectures.soa.agent.BaseServiceVO;

import java.util.HashMap;

public class SoaAdaptorService extends BaseService {
	public void invoke(BaseServiceVO serviceVO) {
		String ip = serviceVO.getRequestParameter("ip");
		// A missing or non-numeric port throws NumberFormatException before any remote call is
		// made.
		int port = Integer.parseInt(serviceVO.getRequestParameter("port"));
		String serviceId = serviceVO.getRequestParameter("serviceId");
		HashMap input = (HashMap) serviceVO.getRequestObject("input");

		HashMap output = SoaServiceInvoker.getInstance().doService(serviceId, input, ip, port);
		String error = (String) output.get("error");

		serviceVO.setResponseObject("output", output);
		serviceVO.setResponseObject("error", error);
	}

}
