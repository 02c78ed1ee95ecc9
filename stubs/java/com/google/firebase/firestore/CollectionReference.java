// Stand-in for a Firestore collection: its documents in the order they were added.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CollectionReference {
    private final List<DocumentSnapshot> documents = new ArrayList<>();

    CollectionReference() {
    }

    /** Stores a new document under a generated id. */
    public Task<DocumentReference> add(Map<String, Object> data) {
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        synchronized (documents) {
            documents.add(new DocumentSnapshot(data));
        }
        // The returned task is already complete here, while Firestore completes it only once the
        // write has been made.
        return Tasks.forResult(new DocumentReference(id));
    }

    /** A snapshot of the documents stored now. */
    public Task<QuerySnapshot> get() {
        synchronized (documents) {
            return Tasks.forResult(new QuerySnapshot(new ArrayList<>(documents)));
        }
    }
}
