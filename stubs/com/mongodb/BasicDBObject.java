// Stands in for the MongoDB Java driver's com.mongodb.BasicDBObject (no MongoDB server here): an ordered map document.
package com.mongodb;

import java.util.LinkedHashMap;

public class BasicDBObject extends LinkedHashMap<String, Object> implements DBObject {
    public BasicDBObject() {
    }

    public BasicDBObject(String key, Object value) {
        put(key, value);
    }

    public Object get(String key) {
        return super.get(key);
    }
}
