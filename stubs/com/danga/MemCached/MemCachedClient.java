// Stands in for the old Danga memcached client class com.danga.MemCached.MemCachedClient: the same calls, handed on to
// com.whalin.MemCached.MemCachedClient (Memcached-Java-Client), its successor.
package com.danga.MemCached;

public class MemCachedClient extends com.whalin.MemCached.MemCachedClient {
    // whalin 3.x dropped the compression settings (its setters throw UnsupportedOperationException):
    // values go uncompressed, so these settings are accepted and not handed on.
    public void setCompressEnable(boolean compressEnable) {
    }

    public void setCompressThreshold(long compressThreshold) {
    }
}
