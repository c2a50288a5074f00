// Stands in for the MongoDB Java driver's com.mongodb.DBCollection (no MongoDB server here): documents held in
// memory, a query matching the documents whose fields equal all of its fields.
package com.mongodb;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DBCollection {
    private final List<DBObject> docs = new ArrayList<>();

    public synchronized void insert(DBObject doc) {
        docs.add(doc);
    }

    public synchronized DBObject findOne(DBObject query) {
        for (DBObject d : docs)
            if (matches(d, query))
                return d;
        return null;
    }

    public synchronized void remove(DBObject query) {
        docs.removeIf(d -> matches(d, query));
    }

    // the documents are scanned in memory; an index changes no result
    public void ensureIndex(DBObject keys) {
    }

    // the collection's name stays known to its database: a later insert fills it again, as on a server
    public synchronized void drop() {
        docs.clear();
    }

    /**
     * Values compare by equals only; MongoDB would apply operators such as $gt.
     */
    private static boolean matches(DBObject d, DBObject query) {
        for (String k : query.keySet())
            if (!Objects.equals(d.get(k), query.get(k)))
                return false;
        return true;
    }
}
