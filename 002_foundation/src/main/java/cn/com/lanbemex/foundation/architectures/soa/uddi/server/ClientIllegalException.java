/*
 * Checked exception signalling that a client request was rejected as illegal.
 */
package cn.com.lanbemex.foundation.architectures.soa.uddi.server;

/**
 * <p>
 * Description: 该例外是用于处理客户端非法导致的错误例外。</p>
 */

public class ClientIllegalException extends Exception {

    private static final long serialVersionUID = -6663512016283698808L;
}
