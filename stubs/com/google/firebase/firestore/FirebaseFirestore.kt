// Stand-in for Firebase's Cloud Firestore client and server (not served here): an in-process
// document store behind FirebaseFirestore.getInstance(), started from the data file
// firestore-seed.json on the class path (as Firestore's emulator imports data). Only the members
// the app calls. Tasks come back already complete; snapshot listeners are called on the main
// thread, at once and after every change to their results.
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Timestamp
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull
import java.security.SecureRandom
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseFirestore private constructor() {

    /** collection path -> document id -> fields. Field maps are never changed in place. */
    private val collections = HashMap<String, LinkedHashMap<String, Map<String, Any?>>>()
    private val watches = CopyOnWriteArrayList<Watch>()

    init {
        loadSeed()
    }

    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath)

    fun batch(): WriteBatch = WriteBatch(this)

    /** Runs [updateFunction] at once under the store's lock; its writes apply together or not at all. */
    fun <TResult> runTransaction(updateFunction: Transaction.Function<TResult>): Task<TResult> = task {
        val transaction = Transaction(this)
        val result = synchronized(collections) {
            val result = updateFunction.apply(transaction)
            commit(transaction.writes)
            result
        }
        notifyChanged()
        result
    }

    // ---- store ----

    internal fun read(ref: DocumentReference): Map<String, Any?>? =
        synchronized(collections) { collections[ref.collectionPath]?.get(ref.id) }

    internal fun query(query: Query): List<DocumentSnapshot> {
        val docs = synchronized(collections) { collections[query.collectionPath]?.toList() ?: emptyList() }
        return query.select(docs).map { (id, fields) -> DocumentSnapshot(DocumentReference(this, query.collectionPath, id), fields) }
    }

    /** One write of a set, update or delete; updates need the document to exist. */
    internal class Write(val ref: DocumentReference, val kind: Kind, val data: Any?) {
        enum class Kind { SET, UPDATE, DELETE }
    }

    internal fun write(vararg writes: Write): Task<Void> = task {
        synchronized(collections) { commit(writes.toList()) }
        notifyChanged()
        null
    }

    /** Applies all [writes] or, if one fails, none. */
    private fun commit(writes: List<Write>) {
        val backup = collections.mapValues { LinkedHashMap(it.value) }
        val now = Timestamp.now()
        try {
            for (w in writes) {
                val docs = collections.getOrPut(w.ref.collectionPath) { LinkedHashMap() }
                when (w.kind) {
                    Write.Kind.SET -> docs[w.ref.id] = Mapping.toStored(w.data, now) as? Map<String, Any?>
                        ?: throw IllegalArgumentException("A document must be a map or an object: ${w.ref.path}")
                    Write.Kind.UPDATE -> {
                        val old = docs[w.ref.id] ?: throw FirebaseFirestoreException("NOT_FOUND: No document to update: ${w.ref.path}")
                        docs[w.ref.id] = old + (Mapping.toStored(w.data, now) as Map<String, Any?>)
                    }
                    Write.Kind.DELETE -> docs.remove(w.ref.id)
                }
            }
        } catch (e: Exception) {
            collections.clear()
            collections.putAll(backup)
            throw e
        }
    }

    private fun loadSeed() {
        val text = FirebaseFirestore::class.java.getResourceAsStream("/firestore-seed.json")
            ?.bufferedReader()?.use { it.readText() }
            ?: throw IllegalStateException("firestore-seed.json is not on the class path")
        for ((collection, docs) in Json.parseToJsonElement(text).jsonObject) {
            val target = collections.getOrPut(collection) { LinkedHashMap() }
            for ((id, fields) in docs.jsonObject) {
                @Suppress("UNCHECKED_CAST")
                target[id] = plain(fields) as Map<String, Any?>
            }
        }
    }

    /** JSON as the store keeps it: whole numbers as Long, decimals as Double. */
    private fun plain(e: JsonElement): Any? = when (e) {
        is JsonNull -> null
        is JsonPrimitive -> if (e.isString) e.content else e.booleanOrNull ?: e.longOrNull ?: e.doubleOrNull
        is JsonArray -> e.map { plain(it) }
        is JsonObject -> e.mapValues { plain(it.value) }
    }

    // ---- snapshot listeners ----

    /** A listener and what it last saw; [evaluate] calls it when that changed. */
    internal inner class Watch(private val evaluate: Watch.() -> Unit) : ListenerRegistration {
        var active = true
        var last: Any? = Unseen

        fun run() {
            if (active) evaluate()
        }

        override fun remove() {
            active = false
            watches.remove(this)
        }
    }

    private object Unseen

    internal fun watch(evaluate: Watch.() -> Unit): ListenerRegistration {
        val watch = Watch(evaluate)
        watches.add(watch)
        onMainThread { watch.run() }
        return watch
    }

    private fun notifyChanged() = onMainThread { watches.forEach { it.run() } }

    private fun onMainThread(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post(block)
    }

    companion object {
        private val shared by lazy { FirebaseFirestore() }
        private val random = SecureRandom()
        private const val ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

        @JvmStatic
        fun getInstance(): FirebaseFirestore = shared

        /**
         * For tests only (they share one JVM): puts the store back to the seed data and drops
         * every snapshot listener.
         */
        @JvmStatic
        fun resetToSeedForTests() = with(shared) {
            watches.forEach { it.remove() }
            synchronized(collections) {
                collections.clear()
                loadSeed()
            }
        }

        internal fun newId(): String = (1..20).map { ID_CHARS[random.nextInt(ID_CHARS.length)] }.joinToString("")

        internal fun <T> task(block: () -> T?): Task<T> = try {
            Tasks.forResult(block())
        } catch (e: Exception) {
            Tasks.forException(e)
        }
    }
}
