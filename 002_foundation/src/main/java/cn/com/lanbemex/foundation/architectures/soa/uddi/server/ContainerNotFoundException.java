/*
 * Checked exception for a requested container that the flow-control system cannot find.
 */
package cn.com.lanbemex.foundation.architectures.soa.uddi.server;

/**
 * 该例外是用于处理用户申请的容器在流控系统中间找不到的情况。
 * 
 */

public class ContainerNotFoundException extends Exception {

    private static final long serialVersionUID = 8259004794454194465L;
}
