/*
 * Carries per-call state for a service run: caller identity, client IP, agent name, a
 * global-transaction flag, and two maps keyed by service ID, one holding each service's named
 * global parameters and the other the ordered choreography transitions taken for it. The
 * one-argument parameter methods and isEmptyTransitionTrack key on the context's own serviceId,
 * and empty clears both maps for one service.
 */
package cn.com.lanbemex.foundation.architectures.soa.manager;

import cn.com.lanbemex.foundation.architectures.soa.manager.config.ChoreographyTransition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * <B>业务描述：</B><br>
 * 定义服务运行上下文。
 * 
 */
public class ServiceContext implements Serializable {
	private static final long serialVersionUID = 5803624770241297415L;
	private String uniqueHandleID;
	private String serviceId;
	private String userId;
	private String password;
	private boolean globalTransaction;
	/**
	 * Maps a service ID to a HashMap of parameter name to value.
	 */
	private HashMap globalParamMap;
	// 转换器路由跟踪
	private HashMap transitionTrackMap;
	private String clientIp;
	private String agentName = "";

	public ServiceContext() {
		globalParamMap = new HashMap();
		transitionTrackMap = new HashMap();

	}

	public void setGlobalTransaction(boolean globalTransaction) {
		this.globalTransaction = globalTransaction;
	}

	public void setUniqueHandleID(String uniqueHandleID) {
		this.uniqueHandleID = uniqueHandleID;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	public void setGlobalParam(String name, Object value) {
		// Keys on the current serviceId, so setServiceId should come first; before that the
		// parameter is filed under a null key.
		setGlobalParam(serviceId, name, value);
	}

	public void setGlobalParam(String serviceId, String name, Object value) {
		// 全局变量
		if (globalParamMap == null) {
			globalParamMap = new HashMap();
		}
		HashMap map = (HashMap) globalParamMap.get(serviceId);
		if (map == null) {
			map = new HashMap();
			globalParamMap.put(serviceId, map);
		}
		map.put(name, value);
	}

	public boolean isGlobalTransaction() {
		return globalTransaction;
	}

	public String getUniqueHandleID() {
		return uniqueHandleID;
	}

	public String getUserId() {
		return userId;
	}

	public String getPassword() {
		return password;
	}

	public Object getGlobalParam(String serviceId, String name) {
		HashMap map = (HashMap) globalParamMap.get(serviceId);
		if (map == null) {
			// Returns an empty string when the service has no parameters at all, but null when it
			// has some yet none under this name.
			return "";
		} else {
			return map.get(name);
		}
	}

	public Object getGlobalParam(String name) {
		return getGlobalParam(serviceId, name);
	}

	public String getServiceId() {
		return serviceId;
	}

	public HashMap getTransitionTrackMap() {
		return transitionTrackMap;
	}

	public String getClientIp() {
		return clientIp;
	}

	public String getAgentName() {
		return agentName;
	}

	/**
	 * Unlike getGlobalParam, registers an empty map for an unknown service, so changes to the
	 * returned map are seen by later reads.
	 */
	public HashMap getGlobalParamMap(String serviceId) {
		if (globalParamMap == null) {
			globalParamMap = new HashMap();
		}
		HashMap map = (HashMap) globalParamMap.get(serviceId);
		if (map == null) {
			map = new HashMap();
			globalParamMap.put(serviceId, map);
		}
		return map;
	}

	public void empty(String serviceId) {
		globalParamMap.remove(serviceId);
		// Clears the parameters and transition track of this service only.
		transitionTrackMap.remove(serviceId);
	}

	public void addTransitionTrack(String serviceId, ChoreographyTransition transition) {
		ArrayList transitionTrackList = (ArrayList) transitionTrackMap.get(serviceId);
		if (transitionTrackList == null) {
			transitionTrackList = new ArrayList();
			transitionTrackMap.put(serviceId, transitionTrackList);
		}
		// Appending keeps the order transitions were taken; getTransitions returns null for a
		// service with none.
		transitionTrackList.add(transition);
	}

	public ArrayList getTransitions(String serviceId) {
		return (ArrayList) transitionTrackMap.get(serviceId);
	}

	public boolean isEmptyTransitionTrack() {
		// A missing list and an empty list both count as empty.
		ArrayList al = getTransitions(serviceId);
		if (al == null || al.size() == 0) {
			return true;
		} else {
			return false;
		}
	}
}
