// Stands in for the MongoDB Java driver's com.mongodb.Mongo (no MongoDB server here): an in-memory server per
// host:port in this JVM, so every Mongo to the same address sees the same databases.
package com.mongodb;

import java.util.HashMap;
import java.util.Map;

public class Mongo {
    private static final Map<String, Map<String, DB>> SERVERS = new HashMap<>();
    private final Map<String, DB> dbs;

    public Mongo(String host, int port) {
        synchronized (SERVERS) {
            dbs = SERVERS.computeIfAbsent(host + ":" + port, k -> new HashMap<>());
        }
    }

    public DB getDB(String name) {
        synchronized (dbs) {
            return dbs.computeIfAbsent(name, n -> new DB());
        }
    }
}
