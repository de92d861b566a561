// Small working replacement for Cloud Firestore's client (not served; database server), in memory
// for the life of the process: documents are kept by path, a write applies at once, completes its
// Task and refreshes the snapshot listeners, which hear on the main looper.
// Tests start from empty with FirebaseFirestore.getInstance().docs.clear(); the paths in `denied`
// stand for the server's security rules refusing a read or write there.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.ConcurrentHashMap

class FirebaseFirestore private constructor() {
    /** Every document by path ("posts/p1", "posts/p1/comments/c1"). A stored map is never changed: a write puts a new one. */
    internal val docs = HashMap<String, Map<String, Any?>>()
    internal val listeners = ArrayList<QueryListener>()
    /** Documents ("users/u1") and collections ("chatrooms": its query and its documents) whose reads and writes fail with PERMISSION_DENIED. */
    internal val denied: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** The failed task for a refused [path], else null. */
    internal fun <T> refusal(path: String): Task<T>? = denied.firstOrNull { path == it || path.substringBeforeLast('/') == it }
        ?.let { Tasks.forException(FirebaseFirestoreException("Missing or insufficient permissions.", FirebaseFirestoreException.Code.PERMISSION_DENIED)) }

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
