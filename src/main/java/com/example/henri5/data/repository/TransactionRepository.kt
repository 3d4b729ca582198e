/*
 * Reads and writes wallet transactions in the Firestore "transactions" collection and the
 * walletBalance field of "users" documents. A snapshot listener, started for one user at a time,
 * maps each document through documentToTransaction and publishes the list in transactionsFlow.
 * Deposits are created PENDING, then confirmed or cancelled inside Firestore transactions that
 * re-read the status first, so each deposit leaves PENDING at most once. getUserBalance and
 * getPendingTransactions are one-shot reads. updateUserBalance writes a balance directly, outside
 * any transaction.
 */
package com.example.henri5.data.repository

import com.example.henri5.data.models.Transaction
import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.tasks.await

/**
 * Wallet transactions (collection "transactions") and the balance kept in users.walletBalance.
 */
class TransactionRepository {

    /**
     * Used both to reach the collections and to run the confirm and cancel transactions.
     */
    private val firestore = FirebaseFirestore.getInstance()
    private val transactionsCollection = firestore.collection("transactions")
    private val usersCollection = firestore.collection("users")

    /**
     * The single active listener registration, or null when none is running.
     */
    private var transactionsListener: ListenerRegistration? = null

    private val _transactionsFlow = MutableStateFlow<List<Transaction>>(emptyList())
    /** The transactions of the user given to startUserTransactionsListener, newest first. */
    val transactionsFlow: StateFlow<List<Transaction>> = _transactionsFlow.asStateFlow()

    /**
     * Gives null for a snapshot without data, such as a missing document. Missing or mistyped
     * fields fall back to the same defaults as Transaction. A stored Long amount such as 50
     * becomes 50.0.
     */
    private fun documentToTransaction(doc: DocumentSnapshot): Transaction? {
        val data = doc.data ?: return null
        return Transaction(
            id = doc.id,
            userId = data["userId"] as? String ?: "",
            type = data["type"] as? String ?: "DEPOSIT",
            amount = (data["amount"] as? Number)?.toDouble() ?: 0.0,
            status = data["status"] as? String ?: "PENDING",
            paymentMethod = data["paymentMethod"] as? String ?: "",
            reference = data["reference"] as? String,
            description = data["description"] as? String ?: "",
            cancellationReason = data["cancellationReason"] as? String,
            createdAt = (data["createdAt"] as? Timestamp)?.toDate()
        )
    }

    /**
     * The callback runs once with the current matches and again on every change to them, until
     * stopUserTransactionsListener removes it.
     */
    fun startUserTransactionsListener(userId: String) {
        // Only one user is listened to at a time.
        stopUserTransactionsListener()
        transactionsListener = transactionsCollection
            .whereEqualTo("userId", userId)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    // On error the flow keeps its last list unchanged.
                    println("❌ Error en listener de transacciones: ${error.message}")
                    return@addSnapshotListener
                }
                // Replaces the whole list on each snapshot. In descending order, transactions with
                // a null createdAt sort after all dated ones.
                _transactionsFlow.value = snapshot?.documents
                    ?.mapNotNull { documentToTransaction(it) }
                    ?.sortedByDescending { it.createdAt }
                    ?: emptyList()
            }
    }

    /**
     * Can be called when no listener is active; it then does nothing beyond keeping the field
     * null.
     */
    fun stopUserTransactionsListener() {
        transactionsListener?.remove()
        transactionsListener = null
    }

    /**
     * A missing user or field gives 0.0. A failed read is thrown by await rather than turned into
     * 0.0.
     */
    suspend fun getUserBalance(userId: String): Double {
        val document = usersCollection.document(userId).get().await()
        return (document.data?.get("walletBalance") as? Number)?.toDouble() ?: 0.0
    }

    /**
     * Creates a PENDING deposit; the balance changes only when it is confirmed.
     * @return the new transaction's id, or null on error
     */
    suspend fun createDepositTransaction(
        userId: String,
        amount: Double,
        paymentMethod: String,
        reference: String?,
        description: String
    ): String? {
        return try {
            // The user's balance is not touched here; only confirmDepositTransaction adds the
            // amount.
            val data = hashMapOf<String, Any?>(
                "userId" to userId,
                "type" to "DEPOSIT",
                "amount" to amount,
                "status" to "PENDING",
                "paymentMethod" to paymentMethod,
                "reference" to reference,
                "description" to description,
                "createdAt" to Timestamp.now()
            )
            // The id is generated by Firestore's add, not chosen by the caller.
            transactionsCollection.add(data).await().id
        } catch (e: Exception) {
            println("❌ Error creando depósito: ${e.message}")
            null
        }
    }

    /**
     * Marks a PENDING deposit COMPLETED and adds its amount to the user's walletBalance, both in one
     * Firestore transaction. A deposit that is no longer PENDING is refused (false), so a deposit
     * is credited at most once.
     */
    suspend fun confirmDepositTransaction(transactionId: String): Boolean {
        return try {
            val transactionRef = transactionsCollection.document(transactionId)
            // Firestore requires all reads in a transaction before its writes, so both gets come
            // before the updates. Firestore may rerun the block if the documents change, and the
            // status check then sees the new state. Example: amount 20 with walletBalance 100
            // writes 120 and marks the deposit COMPLETED.
            firestore.runTransaction { firestoreTransaction ->
                val deposit = firestoreTransaction.get(transactionRef)
                if (deposit.getString("status") != "PENDING") return@runTransaction false
                // The owner is read from the deposit document itself, not passed in by the caller.
                val userRef = usersCollection.document(deposit.getString("userId") ?: "")
                val balance = (firestoreTransaction.get(userRef).data?.get("walletBalance") as? Number)?.toDouble() ?: 0.0
                val amount = (deposit.data?.get("amount") as? Number)?.toDouble() ?: 0.0
                firestoreTransaction.update(transactionRef, mapOf("status" to "COMPLETED", "confirmedAt" to Timestamp.now()))
                firestoreTransaction.update(userRef, mapOf("walletBalance" to balance + amount))
                true
            }.await()
        } catch (e: Exception) {
            println("❌ Error confirmando depósito: ${e.message}")
            false
        }
    }

    /**
     * Cancels a PENDING transaction with the given reason; the balance is not touched.
     */
    suspend fun cancelTransaction(transactionId: String, reason: String): Boolean {
        return try {
            val transactionRef = transactionsCollection.document(transactionId)
            firestore.runTransaction { firestoreTransaction ->
                val pending = firestoreTransaction.get(transactionRef).getString("status") == "PENDING"
                if (pending) {
                    firestoreTransaction.update(
                        transactionRef,
                        mapOf("status" to "CANCELLED", "cancellationReason" to reason, "cancelledAt" to Timestamp.now())
                    )
                }
                pending
            }.await()
        } catch (e: Exception) {
            println("❌ Error cancelando transacción: ${e.message}")
            false
        }
    }

    /** All users' PENDING transactions, oldest first. */
    suspend fun getPendingTransactions(): List<Transaction> {
        // Matches on status only and sorts on the device. In ascending order, a null createdAt
        // comes before every dated transaction.
        val snapshot = transactionsCollection.whereEqualTo("status", "PENDING").get().await()
        return snapshot.documents.mapNotNull { documentToTransaction(it) }.sortedBy { it.createdAt }
    }

    /**
     * Overwrites walletBalance with the given value instead of adding to it, so the caller
     * computes the total itself, e.g. 40 read plus 25 gives 65. A failed update, such as a missing
     * user document, returns false.
     */
    suspend fun updateUserBalance(userId: String, newBalance: Double): Boolean {
        return try {
            usersCollection.document(userId).update(mapOf("walletBalance" to newBalance)).await()
            true
        } catch (e: Exception) {
            println("❌ Error actualizando saldo: ${e.message}")
            false
        }
    }
}
