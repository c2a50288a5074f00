// Stands in for the old Danga client's connection pool com.danga.MemCached.SockIOPool: the called members, handed on to
// com.whalin.MemCached.SockIOPool (Memcached-Java-Client) of the same name.
package com.danga.MemCached;

public class SockIOPool {
    private final com.whalin.MemCached.SockIOPool pool;

    private SockIOPool(com.whalin.MemCached.SockIOPool pool) {
        this.pool = pool;
    }

    public static SockIOPool getInstance() {
        return new SockIOPool(com.whalin.MemCached.SockIOPool.getInstance());
    }

    public void setServers(String[] servers) { pool.setServers(servers); }
    public void setWeights(Integer[] weights) { pool.setWeights(weights); }
    public void setInitConn(int n) { pool.setInitConn(n); }
    public void setMinConn(int n) { pool.setMinConn(n); }
    public void setMaxConn(int n) { pool.setMaxConn(n); }
    public void setMaxIdle(int ms) { pool.setMaxIdle(ms); }
    public void setMaintSleep(long ms) { pool.setMaintSleep(ms); }
    public void setNagle(boolean nagle) { pool.setNagle(nagle); }
    public void setSocketTO(int ms) { pool.setSocketTO(ms); }
    public void setSocketConnectTO(int ms) { pool.setSocketConnectTO(ms); }
    public void setHashingAlg(int alg) { pool.setHashingAlg(alg); }
    public void initialize() { pool.initialize(); }
}
