// Stands in for the MongoDB Java driver's com.mongodb.DBCollection (no MongoDB server here): documents held in
// memory, a query matching the documents whose fields equal all of its fields.
package com.mongodb;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DBCollection {
    private final DB db;
    private final String name;
    private final List<DBObject> docs = new ArrayList<>();

    DBCollection(DB db, String name) {
        this.db = db;
        this.name = name;
    }

    public String getName() {
        return name;
    }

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

    public synchronized void drop() {
        docs.clear();
        db.drop(this);
    }

    private static boolean matches(DBObject d, DBObject query) {
        for (String k : query.keySet())
            if (!Objects.equals(d.get(k), query.get(k)))
                return false;
        return true;
    }
}
