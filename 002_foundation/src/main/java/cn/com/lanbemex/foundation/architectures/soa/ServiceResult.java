/*
 * Wraps the output map of a service call. The constructor reads the "error" and "uniqueHandleID"
 * entries once, so later changes to the map do not alter isSuccess, getError or getUniqueHandleID,
 * while get and getOutput read the live map.
 */
package cn.com.lanbemex.foundation.architectures.soa;

import cn.com.lanbemex.foundation.architectures.soa.agent.BaseServiceVO;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.util.HashMap;

/**
 * 托管用户和服务结构处理，包括检查错误和存取结果等方法
 */
public class ServiceResult {
    private HashMap output;
    private boolean success;
    private String error;
    private String uniqueHandleID; //用于记录日志的唯一识别ID

    public ServiceResult(HashMap output) {
        this.output = output;
        // The map must not be null, and an "error" value that is not a String makes this cast
        // throw.
        String errorMsg = (String) output.get("error");
        this.error = StringUtil.nvl(errorMsg);
        this.success = BaseServiceVO.isSuccess(error);
        this.uniqueHandleID = (String) output.get("uniqueHandleID");
    }


    public HashMap getOutput() {
        return output;
    }

    public boolean isSuccess() {
        return success;
    }


    public String getError() {
        return error;
    }


    public String getUniqueHandleID() {
        return uniqueHandleID;
    }

    /**
     * 读取指定结果的值
     * @param name field name
     * @return field value 有可能为null
     */
    public Object get(String name) {
        return output.get(name);
    }


}
