// Stand-in for Cloud Firestore's FieldValue, WriteBatch and Transaction (not served here): writes to
// the in-process store of FirebaseFirestore that apply together or not at all.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task

/** A value the store fills in at write time. */
class FieldValue private constructor() {
    companion object {
        private val SERVER_TIMESTAMP = FieldValue()

        /** Stored as the Timestamp of the write. */
        @JvmStatic
        fun serverTimestamp(): FieldValue = SERVER_TIMESTAMP
    }
}

class WriteBatch internal constructor(private val firestore: FirebaseFirestore) {
    private val writes = mutableListOf<FirebaseFirestore.Write>()

    fun update(documentRef: DocumentReference, data: Map<String, Any?>): WriteBatch {
        writes.add(FirebaseFirestore.Write(documentRef, FirebaseFirestore.Write.Kind.UPDATE, data))
        return this
    }

    /** Fails, writing nothing, when one of the updated documents does not exist. */
    fun commit(): Task<Void> = firestore.write(*writes.toTypedArray())
}

/** Reads see the store as it is; writes apply when the transaction's function returns. */
class Transaction internal constructor(private val firestore: FirebaseFirestore) {
    internal val writes = mutableListOf<FirebaseFirestore.Write>()

    fun interface Function<TResult> {
        fun apply(transaction: Transaction): TResult
    }

    fun get(documentRef: DocumentReference): DocumentSnapshot =
        DocumentSnapshot(documentRef, firestore.read(documentRef))

    fun update(documentRef: DocumentReference, data: Map<String, Any?>): Transaction {
        writes.add(FirebaseFirestore.Write(documentRef, FirebaseFirestore.Write.Kind.UPDATE, data))
        return this
    }
}
