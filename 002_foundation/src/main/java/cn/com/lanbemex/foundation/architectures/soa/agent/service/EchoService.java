/*
 * Echoes a service request by logging its data, optionally blocking the calling thread for a
 * configured or requested number of milliseconds, then merging a fixed "re" entry into the
 * response map and setting the error code to "0". Any exception, including a non-numeric sleep
 * value, is stored as the error text instead.
 */
package cn.com.lanbemex.foundation.architectures.soa.agent.service;

import cn.com.lanbemex.foundation.architectures.soa.agent.BaseServiceVO;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.startup.AppMgr;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.util.HashMap;
import java.util.Random;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * SOA Echo服务
 */
public class EchoService extends BaseService {
	private Log log = LogFactory.getLog(EchoService.class);
	Random random = new Random();

	public void doEcho(BaseServiceVO serviceVO) {
		// Read on every call, so a nonblank "thread_sleep" parameter overrides any "sleep" value
		// sent in the request.
		String thread_sleep = AppEnv.getParameter("thread_sleep");
		try {
			String time = null;
			HashMap input = serviceVO.getRequestDataMap();
			log.debug("EchoService........");
			log.debug(input);
			// 配置参数优先，其次取请求中的sleep
			if (!StringUtil.isNullString(thread_sleep)) {
				time = thread_sleep;
			} else if (input.get("sleep") != null && !StringUtil.isNullString(input.get("sleep").toString())) {
				time = input.get("sleep").toString();
			}
			log.debug("EchoService........" + time);
			if (!StringUtil.isNullString(time)) {
				// For example, "500" blocks this thread for 500 ms, while "abc" throws
				// NumberFormatException and a negative value makes Thread.sleep throw; both are
				// caught below and stored as the error.
				int st = Integer.parseInt(time);
				Thread.sleep(st); // 占用线程池中线程时间
				log.debug("====\r\n" + input);
			} else {
				log.debug(input);
			}
			HashMap outMap = new HashMap();
			outMap.put("re", "ww");
			serviceVO.getResponseDataMap().putAll(outMap);
			// "0" is set only after the response data has been merged, so an exception on any
			// earlier step leaves the error text instead.
			serviceVO.setError("0");
		} catch (Exception e) {
			serviceVO.setError("未知错误：" + e);
			log.error("未知错误：", e);
			e.printStackTrace();
		}
	}

	public void dowor(BaseServiceVO vo) {

	}
	/**
	 * The same VO is reused for all 1000 calls, so each call overwrites the same "re" entry and
	 * error code.
	 */
	public static void main(String[] args) {
		AppMgr.initialization("D:\\work\\配置库\\20示例架构\\源代码\\SampleFoundation\\SampleFoundation_Core\\src\\test\\resource");
		EchoService service = new EchoService();
		BaseServiceVO vo = new BaseServiceVO();
		vo.setResponseDataMap(new HashMap());
		for (int i = 0;i<1000;i++){
			service.doEcho(vo);
		}

	}
}
