// Stand-in for Cloud Firestore's DocumentSnapshot, QuerySnapshot, DocumentChange and the snapshot
// listener types (not served here): read-only views of the in-process store of FirebaseFirestore.
package com.google.firebase.firestore

import com.google.firebase.FirebaseException
import com.google.firebase.Timestamp

class DocumentSnapshot internal constructor(
    val reference: DocumentReference,
    internal val fields: Map<String, Any?>?
) {
    val id: String get() = reference.id

    /** The document's fields, or null when it does not exist. */
    @Suppress("UNCHECKED_CAST")
    val data: Map<String, Any>? get() = fields?.let { HashMap(it) as Map<String, Any> }

    fun exists(): Boolean = fields != null

    fun get(field: String): Any? = fields?.get(field)

    fun getString(field: String): String? = get(field) as String?

    /** Whole numbers are stored as Long; they are read here as Double too. */
    fun getDouble(field: String): Double? = (get(field) as Number?)?.toDouble()

    fun getTimestamp(field: String): Timestamp? = get(field) as Timestamp?

    /** The fields mapped into a new [valueType] by property name, or null when the document does not exist. */
    fun <T> toObject(valueType: Class<T>): T? = fields?.let { Mapping.toObject(it, valueType) }
}

class QuerySnapshot internal constructor(
    val documents: List<DocumentSnapshot>,
    /** What changed since the listener's previous snapshot (for the first one, every document ADDED). */
    val documentChanges: List<DocumentChange>
) {
    val isEmpty: Boolean get() = documents.isEmpty()

    fun size(): Int = documents.size
}

class DocumentChange internal constructor(val type: Type, val document: DocumentSnapshot) {
    enum class Type { ADDED, MODIFIED, REMOVED }
}

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

interface ListenerRegistration {
    fun remove()
}

class FirebaseFirestoreException internal constructor(message: String) : FirebaseException(message)
