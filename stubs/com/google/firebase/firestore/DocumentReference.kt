// Small working replacement for Cloud Firestore's client (not served): one document, read and
// written in the in-memory store; every Task is complete when returned.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DocumentReference internal constructor(private val firestore: FirebaseFirestore, internal val path: String) {
    internal val id: String get() = path.substringAfterLast('/')

    fun collection(collectionPath: String) = CollectionReference(firestore, "$path/$collectionPath")

    fun get(): Task<DocumentSnapshot> = firestore.refusal(path) ?:
        Tasks.forResult(DocumentSnapshot(this, synchronized(firestore) { firestore.docs[path] }))

    /** Replaces the whole document with the model's fields (a Map as is). */
    fun set(data: Any): Task<Void> {
        firestore.refusal<Void>(path)?.let { return it }
        firestore.write(path, fieldsOf(data))
        return Tasks.forResult(null)
    }

    /** Changes one field; arrayUnion adds the missing elements, arrayRemove drops every equal one. */
    fun update(field: String, value: Any?): Task<Void> = synchronized(firestore) {
        firestore.refusal<Void>(path)?.let { return it }
        val old = firestore.docs[path]
            ?: return Tasks.forException(FirebaseFirestoreException("No document to update: $path", FirebaseFirestoreException.Code.NOT_FOUND))
        val new = if (value is FieldValue) {
            val list = (old[field] as? List<*>).orEmpty()
            if (value.remove) list.filter { e -> value.elements.none { valueOrder(e, it) == 0 } }
            else value.elements.fold(list) { l, e -> if (l.any { valueOrder(it, e) == 0 }) l else l + e }
        } else toStored(value)
        firestore.write(path, LinkedHashMap(old).apply { put(field, new) })
        Tasks.forResult(null)
    }

    /** Removes the document; its subcollections stay. */
    fun delete(): Task<Void> {
        firestore.refusal<Void>(path)?.let { return it }
        firestore.write(path, null)
        return Tasks.forResult(null)
    }
}
