// Small working replacement for Cloud Firestore's client (not served): a document as read, filled
// into models field by field (by JVM field name); a query result's document always exists.
package com.google.firebase.firestore

open class DocumentSnapshot internal constructor(val reference: DocumentReference, internal val fields: Map<String, Any?>?) {
    val id: String get() = reference.id

    val data: Map<String, Any?>?
        @Suppress("UNCHECKED_CAST") get() = fields?.let { copyValue(it) as Map<String, Any?> }

    fun exists() = fields != null

    fun get(field: String): Any? = copyValue(fields?.get(field))

    open fun <T> toObject(valueType: Class<T>): T? = fields?.let { toModel(it, valueType) }
}

class QueryDocumentSnapshot internal constructor(reference: DocumentReference, fields: Map<String, Any?>) :
    DocumentSnapshot(reference, fields) {
    override fun <T> toObject(valueType: Class<T>): T = toModel(fields!!, valueType)
}
