// Stand-in for Cloud Firestore's Query, CollectionReference and DocumentReference (not served
// here): they read and write the in-process store of FirebaseFirestore. Queries filter
// (whereEqualTo, whereIn), order (orderBy; documents without the field are left out, as in
// Firestore; otherwise by document id) and limit.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val collectionPath: String,
    private val filters: List<(Map<String, Any?>) -> Boolean> = emptyList(),
    private val orders: List<Pair<String, Direction>> = emptyList(),
    private val limit: Long? = null
) {
    enum class Direction { ASCENDING, DESCENDING }

    private fun copy(
        filters: List<(Map<String, Any?>) -> Boolean> = this.filters,
        orders: List<Pair<String, Direction>> = this.orders,
        limit: Long? = this.limit
    ) = Query(firestore, collectionPath, filters, orders, limit)

    /**
     * A dotted field name matches only a top-level key of that exact name here, unlike Firestore,
     * which reads it as a path into nested maps; whereIn and orderBy behave the same way.
     */
    fun whereEqualTo(field: String, value: Any?): Query {
        val wanted = Mapping.toStored(value)
        return copy(filters = filters + { fields -> Mapping.same(fields[field], wanted) })
    }

    /**
     * Any number of values is accepted and an empty list matches nothing, unlike Firestore, which
     * rejects an empty list and caps the count.
     */
    fun whereIn(field: String, values: List<Any?>): Query {
        val wanted = values.map { Mapping.toStored(it) }
        return copy(filters = filters + { fields -> wanted.any { Mapping.same(fields[field], it) } })
    }

    fun orderBy(field: String, direction: Direction = Direction.ASCENDING): Query =
        copy(orders = orders + (field to direction))

    fun limit(limit: Long): Query = copy(limit = limit)

    fun get(): Task<QuerySnapshot> = FirebaseFirestore.task {
        val docs = firestore.query(this)
        QuerySnapshot(docs, docs.map { DocumentChange(DocumentChange.Type.ADDED, it) })
    }

    /** [listener] gets the results at once and again whenever they change, with what changed. */
    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration = firestore.watch {
        val docs = firestore.query(this@Query)
        @Suppress("UNCHECKED_CAST")
        val before = (last as? List<DocumentSnapshot>)?.associateBy { it.id }
        if (before != null && before.size == docs.size && docs.all { before[it.id]?.fields == it.fields }) return@watch
        val ids = docs.map { it.id }.toSet()
        val changes = docs.mapNotNull { doc ->
            val old = before?.get(doc.id)
            when {
                old == null -> DocumentChange(DocumentChange.Type.ADDED, doc)
                old.fields != doc.fields -> DocumentChange(DocumentChange.Type.MODIFIED, doc)
                else -> null
            }
        } + before.orEmpty().values.filter { it.id !in ids }.map { DocumentChange(DocumentChange.Type.REMOVED, it) }
        last = docs
        listener.onEvent(QuerySnapshot(docs, changes), null)
    }

    internal fun select(docs: List<Pair<String, Map<String, Any?>>>): List<Pair<String, Map<String, Any?>>> {
        var result = docs.filter { (_, fields) -> filters.all { it(fields) } }
            .filter { (_, fields) -> orders.all { fields.containsKey(it.first) } }
        var comparator: Comparator<Pair<String, Map<String, Any?>>> = compareBy { 0 }
        for ((field, direction) in orders) {
            val byField = Comparator<Pair<String, Map<String, Any?>>> { a, b -> Mapping.compare(a.second[field], b.second[field]) }
            comparator = comparator.then(if (direction == Direction.DESCENDING) byField.reversed() else byField)
        }
        result = result.sortedWith(comparator.thenBy { it.first })
        return limit?.let { result.take(it.toInt()) } ?: result
    }
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, collectionPath: String) :
    Query(firestore, collectionPath) {

    /**
     * The whole collection path is returned, unlike Firestore, which gives only its last segment.
     */
    val id: String get() = collectionPath

    fun document(): DocumentReference = document(FirebaseFirestore.newId())

    /**
     * The argument becomes the id as it stands, slashes included, unlike Firestore, which reads it
     * as a relative path.
     */
    fun document(documentPath: String): DocumentReference = DocumentReference(firestore, collectionPath, documentPath)

    /** Stores [data] (a map or an object) under a new id. */
    fun add(data: Any): Task<DocumentReference> {
        val ref = document()
        val written = ref.set(data)
        return if (written.isSuccessful) Tasks.forResult(ref) else Tasks.forException(written.exception!!)
    }
}

class DocumentReference internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val collectionPath: String,
    val id: String
) {
    val path: String get() = "$collectionPath/$id"

    fun get(): Task<DocumentSnapshot> = FirebaseFirestore.task { DocumentSnapshot(this, firestore.read(this)) }

    /** Replaces the document with [data]: a map, or an object stored as the map of its properties. */
    fun set(data: Any): Task<Void> = firestore.write(FirebaseFirestore.Write(this, FirebaseFirestore.Write.Kind.SET, data))

    /** Fails when the document does not exist. */
    fun update(data: Map<String, Any?>): Task<Void> =
        firestore.write(FirebaseFirestore.Write(this, FirebaseFirestore.Write.Kind.UPDATE, data))

    fun delete(): Task<Void> = firestore.write(FirebaseFirestore.Write(this, FirebaseFirestore.Write.Kind.DELETE, null))

    /** [listener] gets the document at once and again whenever it changes. */
    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration = firestore.watch {
        val fields = firestore.read(this@DocumentReference)
        if (last == fields) return@watch
        last = fields
        listener.onEvent(DocumentSnapshot(this@DocumentReference, fields), null)
    }
}
