// Stands in for the MongoDB Java driver's com.mongodb.DB (no MongoDB server here): named in-memory collections.
package com.mongodb;

import java.util.HashMap;
import java.util.Map;

public class DB {
    private final Map<String, DBCollection> collections = new HashMap<>();

    public synchronized DBCollection getCollection(String name) {
        return collections.computeIfAbsent(name, n -> new DBCollection());
    }
}
