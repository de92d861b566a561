// Small working replacement for Cloud Firestore's client (not served; database server), in memory
// for the life of the process: documents are kept by path, a write applies at once, completes its
// Task and refreshes the snapshot listeners, which hear on the main looper.
// Tests start from empty with FirebaseFirestore.getInstance().docs.clear().
package com.google.firebase.firestore

class FirebaseFirestore private constructor() {
    /** Every document by path ("posts/p1", "posts/p1/comments/c1"). A stored map is never changed: a write puts a new one. */
    internal val docs = HashMap<String, Map<String, Any?>>()
    internal val listeners = ArrayList<QueryListener>()

    fun collection(collectionPath: String) = CollectionReference(this, collectionPath)

    /** Stores (or with null removes) one document, then lets every listener see the new state. */
    internal fun write(path: String, fields: Map<String, Any?>?) = synchronized(this) {
        if (fields == null) docs.remove(path) else docs[path] = fields
        listeners.toList().forEach { it.refresh() }
    }

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance() = instance
    }
}
