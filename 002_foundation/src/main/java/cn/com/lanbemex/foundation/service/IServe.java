/*
 * Contract for a pooled handler that serves one ConnectSession and reports success.
 */
package cn.com.lanbemex.foundation.service;

import cn.com.lanbemex.foundation.pool.objectpool.IObject;

import java.io.IOException;

public interface IServe extends IObject {

    public boolean serve(ConnectSession conn) throws IOException;
}
