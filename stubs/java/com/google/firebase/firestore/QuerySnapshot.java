// Stand-in for a Firestore query result: the documents of a collection at the time of the read.
package com.google.firebase.firestore;

import java.util.Collections;
import java.util.List;

public class QuerySnapshot {
    private final List<DocumentSnapshot> documents;

    QuerySnapshot(List<DocumentSnapshot> documents) {
        this.documents = Collections.unmodifiableList(documents);
    }

    public List<DocumentSnapshot> getDocuments() {
        return documents;
    }
}
