package cn.com.lanbemex.foundation.architectures.soa.manager;

import cn.com.lanbemex.foundation.architectures.soa.manager.config.ChoreographyTransition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 服务容器处理环境<br>
 */
public class ServiceContext implements Serializable {
    /**
     * serviceId->(key->value)<br>
     * 全局参数的统一存放处，设置一次后，其它服务可直接获得，相当于全局变量，只要没被清空，就一直存在
     */
    private HashMap globalParamMap = new HashMap();
    /**
     * serviceId->ChoreographyTransitions
     * 记录交易流集合，相当于一系列交易流的有序集合，此记录，收集所有进程和转移，以后方便追踪和经便分析
     */
    private HashMap transitionTrackMap = new HashMap();
    /** 服务ID */
    private String serviceId;
    /** 唯一处理ID */
    private String uniqueHandleID;
    /** 执行用户 */
    private String userId;
    /** 执行用户密码 */
    private String password;
    /** 是否全局事务 */
    private boolean globalTransaction;

    /**
     * 设置是否全局事务
     * @param globalTransaction boolean 是否全局事务
     */
    public void setGlobalTransaction(boolean globalTransaction) {
        this.globalTransaction = globalTransaction;
    }

    /**
     * 设置唯一处理ID
     * @param uniqueHandleID String
     */
    public void setUniqueHandleID(String uniqueHandleID) {
        this.uniqueHandleID = uniqueHandleID;
    }

    /**
     * 设置执行用户
     * @param userId String
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * 设置执行用户密码
     * @param password String
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * 设置服务ID
     * @param serviceId String
     */
    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    /**
     * 以主服务ID为key，放置全局参数，此参数可被所有后续该主服务ID的关联服务使用<br>
     * 相当于一种松耦合关联机制，服务A想向服务B传递一个值，只能在服务A的全局参数中先设置好，等服务B运行时再取出即可<br>
     * 后续其它所有服务也可用<br>
     * 适用于多个服务相同属性的公共赋值，公用性强，只需要设置一次即可<br>
     * @param name String
     * @param value Object
     */
    public void setGlobalParam(String name, Object value) {
        // Stores under the context's current serviceId, so setServiceId must be called first or
        // the value lands under a null key.
        setGlobalParam(serviceId, name, value);
    }

    /**
     * 放置指定服务ID的全局参数，此参数可被所有后续该主服务ID的关联服务使用<br>
     * 相当于一种松耦合关联机制，服务A想向服务B传递一个值，只能在服务A的全局参数中先设置好，等服务B运行时再取出即可<br>
     * 此方式更灵活，多个全局参数随时设置，相当于全局对象<br>
     * 适用于多个服务相同属性的公共赋值，公用性强，只需要设置一次即可<br>
     * @param serviceId String 全局参数对应的ServiceId
     * @param name String
     * @param value Object
     */
    public void setGlobalParam(String serviceId, String name, Object value) {
        // Recreates the outer map if it is null, so setting a value never fails on a missing map.
        if (globalParamMap == null)
            globalParamMap = new HashMap();
        // The inner map for a service is created on first use, and a repeated name overwrites the
        // earlier value.
        HashMap valueMap = (HashMap) globalParamMap.get(serviceId);
        if (valueMap == null) {
            valueMap = new HashMap();
            globalParamMap.put(serviceId, valueMap);
        }
        valueMap.put(name, value);
    }

    /**
     * 是否全局事务
     * @return boolean
     */
    public boolean isGlobalTransaction() {
        return globalTransaction;
    }

    /**
     * 获得唯一处理ID
     * @return String
     */
    public String getUniqueHandleID() {
        return uniqueHandleID;
    }

    /**
     * 获得执行用户ID
     * @return String
     */
    public String getUserId() {
        return userId;
    }

    /**
     * 获得执行用户密码
     * @return String
     */
    public String getPassword() {
        return password;
    }

    /**
     * 获得指定服务全局参数，该服务无全局参数时返回空串
     * @param serviceId String
     * @param name String
     * @return Object
     */
    public Object getGlobalParam(String serviceId, String name) {
        // Returns an empty string when the service has no parameter map, but null when the map
        // exists and lacks the name, so callers must handle both results.
        HashMap valueMap = (HashMap) globalParamMap.get(serviceId);
        if (valueMap == null)
            return "";
        return valueMap.get(name);
    }

    /**
     * 获得当前服务全局参数
     * @param name String
     * @return Object
     */
    public Object getGlobalParam(String name) {
        return getGlobalParam(serviceId, name);
    }

    /**
     * 获得服务ID
     * @return String
     */
    public String getServiceId() {
        return serviceId;
    }

    /**
     * 获得程序交易运行轨迹
     * @return HashMap
     */
    public HashMap getTransitionTrackMap() {
        // Returns the live map rather than a copy. ServiceInstance.toString walks it directly.
        return transitionTrackMap;
    }

    /**
     * 获得指定服务ID的全局参数，不存在时创建<br>
     * @param serviceId String
     * @return HashMap
     */
    public HashMap getGlobalParamMap(String serviceId) {
        // Uses the same create-on-miss logic as setGlobalParam. It never returns null, and each
        // call with a new id leaves an empty map stored for that id.
        if (globalParamMap == null)
            globalParamMap = new HashMap();
        HashMap valueMap = (HashMap) globalParamMap.get(serviceId);
        if (valueMap == null) {
            valueMap = new HashMap();
            globalParamMap.put(serviceId, valueMap);
        }
        return valueMap;
    }

    /**
     * 清除指定服务ID的全局参数和运行轨迹<br>
     * @param serviceId String
     */
    public void empty(String serviceId) {
        // Clears only the given id's parameters and track. Other services' entries stay.
        globalParamMap.remove(serviceId);
        transitionTrackMap.remove(serviceId);
    }

    /**
     * 根据指定服务ID添加交易流转移<br>
     * @param serviceId String
     * @param transition ChoreographyTransition
     */
    public void addTransitionTrack(String serviceId, ChoreographyTransition transition) {
        // Transitions are appended in call order, so each list is the ordered track of that
        // service.
        ArrayList transitions = (ArrayList) transitionTrackMap.get(serviceId);
        if (transitions == null) {
            transitions = new ArrayList();
            transitionTrackMap.put(serviceId, transitions);
        }

        transitions.add(transition);
    }

    /**
     * 根据指定服务ID获得交易流程转移集合<br>
     * @param serviceId String
     * @return ArrayList ChoreographyTransition集合
     */
    public ArrayList getTransitions(String serviceId) {
        // Returns the live list, or null when nothing has been recorded for the id.
        return (ArrayList) transitionTrackMap.get(serviceId);
    }

    /**
     * 是否空交易流
     * @return boolean
     */
    public boolean isEmptyTransitionTrack() {
        // Only the current serviceId's track is checked, and a null list and an empty list both
        // count as empty.
        ArrayList transitions = this.getTransitions(serviceId);
        return (transitions == null || transitions.size() == 0);
    }
}
