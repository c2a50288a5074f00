/*
 * Records one service call: its context, id, input and output maps, service description, run flag,
 * creation timestamp and elapsed milliseconds. toString renders that record as an XML-like
 * instance fragment. The fragment includes, for every service id tracked in the shared
 * ServiceContext, that id's global parameters and transitions. serviceContext must be set before
 * toString is called. Input, output and global parameter maps all go through hashMapToXml, which
 * skips reserved keys and XML-encodes names and values.
 */
package cn.com.lanbemex.foundation.architectures.soa.manager;

import cn.com.lanbemex.foundation.architectures.soa.manager.config.ServiceDescription;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 服务实例，当一个服务被调用时，生成一个服务实例，此实例包含了完整的服务处理环境、服务执行描述、输入、输出、是否已运行等信息<br>
 */
public class ServiceInstance {
	/**
	 * Shared with the other instances of the same call chain; toString dereferences it without a
	 * null check.
	 */
	private ServiceContext serviceContext;

	/** 服务ID */
	private String serviceId;
	/** 输入报文 */
	private HashMap input;
	/** 输出报文 */
	private HashMap output;
	/** 是否运行过 */
	private boolean running;
	/** 对应的服务描述定义 */
	private ServiceDescription serviceDescription;
	/** 运行时间 */
	private String runTime = SysUtil.getSysDate24();
	/** 花费时间 ms */
	private long wasteTime;

	/**
	 * 设置服务处理环境
	 * @param serviceContext ServiceContext
	 */
	public void setServiceContext(ServiceContext serviceContext) {
		this.serviceContext = serviceContext;
	}

	/**
	 * 设置服务ID
	 * @param serviceId String
	 */
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	/**
	 * 设置输入报文
	 * @param input HashMap
	 */
	public void setInput(HashMap input) {
		this.input = input;
	}

	/**
	 * 设置输出报文
	 * @param output HashMap
	 */
	public void setOutput(HashMap output) {
		this.output = output;
	}

	/**
	 * 设置是否运行过
	 * @param running boolean
	 */
	public void setRunning(boolean running) {
		this.running = running;
	}

	/**
	 * 设置服务描述定义
	 * @param serviceDescription ServiceDescription
	 */
	public void setServiceDescription(ServiceDescription serviceDescription) {
		this.serviceDescription = serviceDescription;
	}

	/**
	 * 设置服务运行所花时间
	 * @param wasteTime long
	 */
	public void setWasteTime(long wasteTime) {
		this.wasteTime = wasteTime;
	}

	/**
	 * 获得服务处理环境
	 * @return ServiceContext
	 */
	public ServiceContext getServiceContext() {
		return serviceContext;
	}

	/**
	 * 获得服务ID
	 * @return String
	 */
	public String getServiceId() {
		return serviceId;
	}

	/**
	 * 获得输入报文
	 * @return HashMap
	 */
	public HashMap getInput() {
		return input;
	}

	/**
	 * 获得输出报文
	 * @return HashMap
	 */
	public HashMap getOutput() {
		return output;
	}

	/**
	 * 是否已运行过
	 * @return boolean
	 */
	public boolean isRunning() {
		return running;
	}

	/**
	 * 获得服务描述定义
	 * @return ServiceDescription
	 */
	public ServiceDescription getServiceDescription() {
		return serviceDescription;
	}

	/**
	 * 获得服务花费时间
	 * @return long
	 */
	public long getWasteTime() {
		return wasteTime;
	}

	/**
	 * 判断参数是否保留字，输出时这些参数不会出现<br>
	 * @param name String
	 * @return boolean
	 */
	private boolean isReservedWord(String name) {
		// Most names must match exactly, but any name containing "weblogic.servlet" is also
		// reserved, e.g. "javax.weblogic.servlet.x" is hidden.
		return (name.equals("requestURL") || name.equals("_targetName") || name.equals("logic-name") ||
		        name.equals("mapping-action-name") || name.equals("global_user_id") ||
		        name.indexOf("weblogic.servlet") != -1 || name.equals("_jdlsSoaServiceId"));
	}

	/**
	 * 将HashMap转换成XML字符串
	 * @param map HashMap
	 * @return String
	 */
	private String hashMapToXml(HashMap map) {
		// A null map yields an empty string, so the surrounding element is written with an empty
		// body.
		if (map == null) {
			return "";
		}
		StringBuffer info = new StringBuffer();
		Iterator iter = map.keySet().iterator();
		String name;
		String value;
		Object valObject;
		while (iter.hasNext()) {
			// Keys are cast to String, so a map with a non-String key fails here with a
			// ClassCastException.
			name = (String) iter.next();

			//不显示保留字
			if (isReservedWord(name)) {
				continue;
			}

			valObject = map.get(name);
			// A null value is written as an empty attribute; any other value is written as its
			// String.valueOf text.
			value = "";
			if (valObject != null) {
				value = String.valueOf(valObject);
			}

			// The name and the value are both encoded so that quotes or angle brackets in either
			// cannot break the attribute syntax.
			name = StringUtil.toEncodedXml(name);
			info.append("          <param name=\"" + name + "\" value=\"" +
			            StringUtil.toEncodedXml(value) + "\" />\r\n");
		}
		return info.toString();
	}

	/**
	 * 记录服务调用输入和输出等
	 * @return String
	 */
	public String toString() {
		String serviceName = "未知";
		String type = "未知";
		String agentName = "";
		String error = "";
		if (serviceDescription != null) {
			serviceName = serviceDescription.getName();
			type = serviceDescription.getType();
			agentName = StringUtil.nvl(serviceDescription.getAgentName());
		}

		// Error codes "0" and "00000000" count as success and leave error empty; e.g. error "E001"
		// is shown, while "00000000" is not.
		if (output != null && output.containsKey("error") && !"0".equals(output.get("error")) &&
		    !"00000000".equals(output.get("error"))) {
			error = (String) output.get("error");
		}
		StringBuffer info = new StringBuffer();
		// wasteTime is written as the raw millisecond count; agentName is passed through
		// StringUtil.nvl before it is written.
		info.append(new StringBuffer().append("    <instance uniqueHandleID=\"").append(serviceContext.getUniqueHandleID()).append("\"")
		            .append(" user=\"").append(serviceContext.getUserId()).append("\" ").append("serviceId=\"").append(serviceId)
		            .append("\" serviceName=\"").append(serviceName).append("\" ").append("type=\"").append(type)
		            .append("\" error=\"").append(StringUtil.toEncodedXml(error)).append("\" ")
		            .append("runTime=\"").append(runTime).append("\" agentName=\"").append(agentName).append("\" ")
		            .append("wasteTime=\"").append(wasteTime).append("\" ").append(">\r\n").toString());
		info.append("      <input>\r\n");
		if (input != null) {
			info.append(hashMapToXml(input));
		}
		info.append("      </input>\r\n");
		info.append("      <processTrack>\r\n");
		// Walks every service id present in the context's track map, not only this instance's
		// serviceId, so one instance's output can include other services' tracks.
		Iterator iter = serviceContext.getTransitionTrackMap().keySet().iterator();
		while (iter.hasNext()) {
			String key = (String) iter.next();
			info.append("          <" + key + ">\r\n");
			info.append("        <globalParam>\r\n");
			// getGlobalParamMap creates and stores an empty map for a key that has none, so
			// rendering can add entries to the context's global parameters.
			if (serviceContext.getGlobalParamMap(key) != null) {
				info.append(hashMapToXml(serviceContext.getGlobalParamMap(key)));
			}
			info.append("        </globalParam>\r\n");
			info.append("        <transitions>\r\n");
			ArrayList transitions = (ArrayList) serviceContext.getTransitionTrackMap().get(key);
			for (int i = 0; i < transitions.size(); i++) {
				// StringBuffer.append(Object) writes each transition through its own toString.
				info.append(transitions.get(i));
			}
			info.append("        </transitions>\r\n");
			info.append("          </" + key + ">\r\n");
		}
		info.append("      </processTrack>\r\n");
		info.append("      <output>\r\n");
		if (output != null) {
			info.append(hashMapToXml(output));
		}
		info.append("      </output>\r\n");
		info.append("    </instance>\r\n");
		return info.toString();
	}
}
