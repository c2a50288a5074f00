// Stands in for the MongoDB Java driver's com.mongodb.DBObject (no MongoDB server here): a document of named fields.
package com.mongodb;

import java.util.Set;

public interface DBObject {
    Object put(String key, Object value);

    Object get(String key);

    Set<String> keySet();
}
