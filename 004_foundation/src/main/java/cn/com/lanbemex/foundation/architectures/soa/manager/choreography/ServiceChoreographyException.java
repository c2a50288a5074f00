/*
 * Raised by the script parser and the choreography engine; the error code tells a condition miss
 * (0001), a script evaluation error (0002) and a failed service call (0003) apart, and
 * currentNodeId names the failing node when known.
 */
package cn.com.lanbemex.foundation.architectures.soa.manager.choreography;

import cn.com.lanbemex.foundation.exception.base.ApplicationException;

public class ServiceChoreographyException extends ApplicationException
{
    /**
     * 没有根据当前点到下一个点的条件
     */
    public final static String CONST_ERROR_CODE_NO_CONDITION_MATCH = "0001";
    /**
     * 出现了错误
     */
    public final static String CONST_ERROR_CODE_PARSE_ERROR = "0002";
    /**
     * The engine uses this code when an invoked service or the error node reports an error.
     */
    public final static String CONST_ERROR_CODE_HANDLE_ERROR = "0003";
    public final static String CONST_ERROR_CODE_OTHER = "9999";


    /**
     * An empty string when the code creating the exception gave no node.
     */
    private String currentNodeId;

    public ServiceChoreographyException(String errorCode,
                                        String description,Exception e,String currentNodeId)
    {
        super("ServiceChoreography", "", errorCode, description,e);
        this.currentNodeId=currentNodeId;
    }

    public ServiceChoreographyException(String errorCode,
        String description)
    {
        // Delegates with an empty node id, meaning no node is known.
        this(errorCode,description,"");
    }

    public ServiceChoreographyException(String errorCode,
                                        String description,String currentNodeId)
    {
        super("ServiceChoreography", "", errorCode, description);
        this.currentNodeId=currentNodeId;
    }

    public void setCurrentNodeId(String currentNodeId)
    {
        this.currentNodeId = currentNodeId;
    }

    public String getCurrentNodeId()
    {
        return currentNodeId;
    }

}
