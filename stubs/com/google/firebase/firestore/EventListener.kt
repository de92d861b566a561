// Small working replacement for Cloud Firestore's client (not served): snapshot listener types.
package com.google.firebase.firestore

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

interface ListenerRegistration {
    fun remove()
}

enum class MetadataChanges { EXCLUDE }
