// Small working replacement for Cloud Firestore's client (not served): a collection, queried as a
// whole or opened at one document.
package com.google.firebase.firestore

class CollectionReference internal constructor(firestore: FirebaseFirestore, path: String) : Query(firestore, path) {
    fun document(documentPath: String) = DocumentReference(firestore, "$path/$documentPath")
}
