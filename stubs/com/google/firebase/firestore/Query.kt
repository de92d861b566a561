// Small working replacement for Cloud Firestore's client (not served): immutable queries over one
// collection (equality, not-equal and array-contains filters, orderBy, cursors, limit), run on the
// in-memory store once (get) or live (snapshot listeners, delivered on the main looper).
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val path: String,
    private val filters: List<(Map<String, Any?>) -> Boolean> = emptyList(),
    private val orders: List<Pair<String, Direction>> = emptyList(),
    private val limit: Long? = null,
    private val start: Bound? = null,
    private val end: Bound? = null,
) {
    enum class Direction { ASCENDING, DESCENDING }

    /** A cursor: values for the orderBy fields, then the document id. */
    internal class Bound(val values: List<Any?>, val inclusive: Boolean)

    private fun copy(
        filters: List<(Map<String, Any?>) -> Boolean> = this.filters,
        orders: List<Pair<String, Direction>> = this.orders,
        limit: Long? = this.limit,
        start: Bound? = this.start,
        end: Bound? = this.end,
    ) = Query(firestore, path, filters, orders, limit, start, end)

    fun whereEqualTo(field: String, value: Any?): Query {
        val v = toStored(value)
        return copy(filters = filters + { d -> d.containsKey(field) && valueOrder(d[field], v) == 0 })
    }

    /** Keeps the documents whose field exists, is not null and differs from [value]. */
    fun whereNotEqualTo(field: String, value: Any?): Query {
        val v = toStored(value)
        return copy(filters = filters + { d -> d[field] != null && valueOrder(d[field], v) != 0 })
    }

    fun whereArrayContains(field: String, value: Any): Query {
        val v = toStored(value)
        return copy(filters = filters + { d -> (d[field] as? List<*>)?.any { valueOrder(it, v) == 0 } == true })
    }

    fun orderBy(field: String, direction: Direction = Direction.ASCENDING): Query = copy(orders = orders + (field to direction))

    fun limit(limit: Long): Query = copy(limit = limit)

    fun startAt(vararg fieldValues: Any?): Query = copy(start = Bound(fieldValues.map(::toStored), true))

    fun endAt(vararg fieldValues: Any?): Query = copy(end = Bound(fieldValues.map(::toStored), true))

    fun startAfter(snapshot: DocumentSnapshot): Query =
        copy(start = Bound(orders.map { snapshot.fields?.get(it.first) } + snapshot.id, false))

    fun get(): Task<QuerySnapshot> {
        firestore.refusal<QuerySnapshot>(path)?.let { return it }
        val docs = run()
        return Tasks.forResult(QuerySnapshot(docs, changes(emptyList(), docs)))
    }

    fun addSnapshotListener(metadataChanges: MetadataChanges, listener: EventListener<QuerySnapshot>): ListenerRegistration =
        synchronized(firestore) { QueryListener(this, listener).also { firestore.listeners += it; it.refresh() } }

    /** Position i of a document in the order: an orderBy field, then (past the last) its id. */
    private fun part(d: DocumentSnapshot, i: Int): Any? = if (i < orders.size) d.fields!![orders[i].first] else d.id

    /** The id follows the direction of the last orderBy, as in Firestore. */
    private fun comparePart(d: DocumentSnapshot, i: Int, value: Any?): Int {
        val c = valueOrder(part(d, i), value)
        return if ((orders.getOrNull(i) ?: orders.lastOrNull())?.second == Direction.DESCENDING) -c else c
    }

    private fun compareToBound(d: DocumentSnapshot, b: Bound) =
        b.values.indices.map { comparePart(d, it, b.values[it]) }.firstOrNull { it != 0 } ?: 0

    private val order = Comparator<DocumentSnapshot> { a, b ->
        (0..orders.size).map { comparePart(a, it, part(b, it)) }.firstOrNull { it != 0 } ?: 0
    }

    /** The documents of the collection that pass the filters (and have every orderBy field), in order, cut by the cursors and the limit. */
    internal fun run(): List<QueryDocumentSnapshot> = synchronized(firestore) {
        val prefix = "$path/"
        val docs = firestore.docs.entries
            .filter { (p, f) -> p.startsWith(prefix) && p.indexOf('/', prefix.length) < 0 && filters.all { it(f) } && orders.all { f.containsKey(it.first) } }
            .map { (p, f) -> QueryDocumentSnapshot(DocumentReference(firestore, p), f) }
            .sortedWith(order)
            .filter { d -> start == null || compareToBound(d, start).let { if (start.inclusive) it >= 0 else it > 0 } }
            .filter { d -> end == null || compareToBound(d, end) <= 0 }
        if (limit == null) docs else docs.take(limit.toInt())
    }

    /**
     * The changes from one result to the next: removals first (oldIndex), then additions and
     * modifications in the new order, with indices in the list as it evolves.
     */
    internal fun changes(old: List<QueryDocumentSnapshot>, new: List<QueryDocumentSnapshot>): List<DocumentChange> {
        val oldById = old.associateBy { it.id }
        val newIds = new.map { it.id }.toSet()
        val list = old.toMutableList()
        val out = ArrayList<DocumentChange>()
        for (d in old) if (d.id !in newIds) {
            val i = list.indexOf(d)
            list.removeAt(i)
            out += DocumentChange(DocumentChange.Type.REMOVED, d, i, -1)
        }
        val settled = new.filter { oldById[it.id]?.fields == it.fields }.mapTo(HashSet()) { it.id }
        for (d in new) if (d.id !in settled) {
            val i = list.indexOfFirst { it.id == d.id }
            if (i >= 0) list.removeAt(i)
            val at = list.indexOfLast { it.id in settled && order.compare(it, d) < 0 } + 1
            list.add(at, d)
            settled += d.id
            out += DocumentChange(if (i < 0) DocumentChange.Type.ADDED else DocumentChange.Type.MODIFIED, d, i, at)
        }
        return out
    }
}

/** A live query: its first result, then each changed one, posted to the main looper until removed. */
internal class QueryListener(private val query: Query, private val listener: EventListener<QuerySnapshot>) : ListenerRegistration {
    private var last: List<QueryDocumentSnapshot>? = null
    @Volatile private var removed = false

    /** Called with the store locked, at registration and after each write. */
    fun refresh() {
        val docs = query.run()
        val changes = query.changes(last.orEmpty(), docs)
        if (last != null && changes.isEmpty()) return
        last = docs
        val snapshot = QuerySnapshot(docs, changes)
        Handler(Looper.getMainLooper()).post { if (!removed) listener.onEvent(snapshot, null) }
    }

    override fun remove() {
        removed = true
        synchronized(query.firestore) { query.firestore.listeners.remove(this) }
    }
}
