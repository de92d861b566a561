// Small working replacement for Cloud Firestore's client (not served): array edits for update().
package com.google.firebase.firestore

class FieldValue private constructor(internal val remove: Boolean, internal val elements: List<Any?>) {
    companion object {
        @JvmStatic
        fun arrayUnion(vararg elements: Any) = FieldValue(false, elements.map(::toStored))

        @JvmStatic
        fun arrayRemove(vararg elements: Any) = FieldValue(true, elements.map(::toStored))
    }
}
