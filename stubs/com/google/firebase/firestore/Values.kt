// Small working replacement for Cloud Firestore's client (not served): how values are stored,
// compared (Firestore's type order) and filled back into models.
package com.google.firebase.firestore

import com.google.firebase.Timestamp
import java.lang.reflect.Field
import java.lang.reflect.Modifier

/** A stored copy: numbers as Long or Double, lists as ArrayList, maps and models as maps of stored values. */
internal fun toStored(value: Any?): Any? = when (value) {
    null, is String, is Boolean, is Timestamp, is Long, is Double -> value
    is Float -> value.toDouble()
    is Number -> value.toLong()
    is Collection<*> -> value.mapTo(ArrayList(), ::toStored)
    else -> fieldsOf(value)
}

/** A Map as is; a model by its JVM fields (declared, non-static), null values included. */
internal fun fieldsOf(model: Any): Map<String, Any?> =
    if (model is Map<*, *>) model.entries.associateTo(LinkedHashMap()) { it.key.toString() to toStored(it.value) }
    else modelFields(model.javaClass).associateTo(LinkedHashMap()) { it.name to toStored(it.get(model)) }

private fun modelFields(type: Class<*>): List<Field> =
    generateSequence<Class<*>>(type) { it.superclass }.takeWhile { it != Any::class.java }
        .flatMap { it.declaredFields.asSequence() }
        .filter { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && !it.isSynthetic }
        .onEach { it.isAccessible = true }
        .toList()

/** A copy the caller may change. */
internal fun copyValue(value: Any?): Any? = when (value) {
    is List<*> -> value.mapTo(ArrayList(), ::copyValue)
    is Map<*, *> -> value.entries.associateTo(LinkedHashMap()) { it.key to copyValue(it.value) }
    else -> value
}

/** A new model (no-argument constructor) with each stored field set on the JVM field of that name. */
internal fun <T> toModel(fields: Map<String, Any?>, type: Class<T>): T {
    val model = type.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    for (f in modelFields(type)) if (fields.containsKey(f.name)) f.set(model, convert(fields[f.name], f.type))
    return model
}

@Suppress("UNCHECKED_CAST")
private fun convert(value: Any?, type: Class<*>): Any? = when {
    value is Number -> when (type) {
        Int::class.javaObjectType, Int::class.javaPrimitiveType -> value.toInt()
        Long::class.javaObjectType, Long::class.javaPrimitiveType -> value.toLong()
        Double::class.javaObjectType, Double::class.javaPrimitiveType -> value.toDouble()
        Float::class.javaObjectType, Float::class.javaPrimitiveType -> value.toFloat()
        else -> value
    }
    value is Map<*, *> && !type.isAssignableFrom(LinkedHashMap::class.java) -> toModel(value as Map<String, Any?>, type)
    else -> copyValue(value)
}

private fun rank(v: Any?) = when (v) {
    null -> 0
    is Boolean -> 1
    is Number -> 2
    is Timestamp -> 3
    is String -> 4
    is List<*> -> 8
    else -> 9
}

/** Firestore's order: by type (null, booleans, numbers, timestamps, strings, arrays, maps), then by value. */
internal fun valueOrder(a: Any?, b: Any?): Int {
    val byType = rank(a).compareTo(rank(b))
    if (byType != 0) return byType
    return when (a) {
        is Boolean -> a.compareTo(b as Boolean)
        is Long -> if (b is Long) a.compareTo(b) else a.toDouble().compareTo((b as Number).toDouble())
        is Number -> a.toDouble().compareTo((b as Number).toDouble())
        is Timestamp -> a.compareTo(b as Timestamp)
        is String -> codePointOrder(a, b as String)
        is List<*> -> listOrder(a, b as List<*>)
        is Map<*, *> -> listOrder(sortedPairs(a), sortedPairs(b as Map<*, *>))
        else -> 0
    }
}

private fun listOrder(a: List<*>, b: List<*>) =
    (0 until minOf(a.size, b.size)).map { valueOrder(a[it], b[it]) }.firstOrNull { it != 0 } ?: a.size.compareTo(b.size)

private fun sortedPairs(m: Map<*, *>): List<Any?> =
    m.entries.sortedWith { x, y -> codePointOrder(x.key.toString(), y.key.toString()) }.flatMap { listOf(it.key.toString(), it.value) }

/** Strings compare by code point (not by UTF-16 unit). */
private fun codePointOrder(a: String, b: String): Int {
    var i = 0
    while (i < a.length && i < b.length) {
        val x = a.codePointAt(i)
        val y = b.codePointAt(i)
        if (x != y) return x.compareTo(y)
        i += Character.charCount(x)
    }
    return (a.length - i).compareTo(b.length - i)
}
