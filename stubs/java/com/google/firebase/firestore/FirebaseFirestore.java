// Stand-in for Cloud Firestore: an in-memory store of named collections of documents.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    private final Map<String, CollectionReference> collections = new HashMap<>();

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        synchronized (collections) {
            CollectionReference collection = collections.get(collectionPath);
            if (collection == null) {
                collection = new CollectionReference();
                collections.put(collectionPath, collection);
            }
            return collection;
        }
    }

    /** Drops every stored document. */
    public Task<Void> clearPersistence() {
        // This stub empties the store at any time and completes at once, while Firestore's
        // clearPersistence fails unless the instance is terminated or not yet used, and it never
        // touches server data.
        synchronized (collections) {
            collections.clear();
        }
        return Tasks.forResult(null);
    }
}
