// Stand-in for a Firestore document: a copy of its fields.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class DocumentSnapshot {
    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = new HashMap<>(data);
    }

    /** A fresh copy on every call, so callers cannot change the stored document. */
    public Map<String, Object> getData() {
        return new HashMap<>(data);
    }
}
