/*
 * Reads and writes documents in the Firestore "users" collection and turns their raw field maps
 * into User objects. Every read goes through documentToUser, which falls back to defaults for
 * missing or mistyped fields and hands nested values to parseBankData and parseReferences. Several
 * operations exist both as a suspend function that awaits the Firestore Task and as a callback
 * version built on success and failure listeners. Failures are printed and turned into null, false
 * or an empty list instead of being thrown. migrateUserToUid copies a user document to a new ID,
 * sets its id field, deletes the old document and reads the result back.
 */
package com.example.henri5.data.repository

import com.example.henri5.data.model.BankData
import com.example.henri5.data.model.Reference
import com.example.henri5.data.model.User
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await
import java.time.ZoneId

class UserRepository {
    private val firestore = FirebaseFirestore.getInstance()
    private val usersCollection = firestore.collection("users")

    // ==================== FUNCIONES HELPER ====================

    /**
     * Normaliza número de teléfono (solo dígitos)
     */
    private fun normalizePhoneDigits(phone: String): String {
        // Keeps only the digit characters, so "+58 (412) 555-1234" becomes "584125551234".
        return phone.filter { it.isDigit() }
    }

    /**
     * Parsea Map de Firestore a BankData
     */
    private fun parseBankData(data: Any?): BankData? {
        // Only a Map becomes BankData; null or any other type gives null, and each missing or
        // non-string entry becomes an empty string.
        if (data == null) return null

        return try {
            when (data) {
                is Map<*, *> -> {
                    BankData(
                        bankName = data["bankName"] as? String ?: "",
                        accountType = data["accountType"] as? String ?: "",
                        accountNumber = data["accountNumber"] as? String ?: "",
                        accountHolder = data["accountHolder"] as? String ?: ""
                    )
                }
                else -> null
            }
        } catch (e: Exception) {
            println("❌ Error parseando BankData: ${e.message}")
            null
        }
    }

    /**
     * Parsea Lista de Maps/Objects a List<Reference>
     */
    private fun parseReferences(data: Any?): List<Reference> {
        if (data == null) return emptyList()

        return try {
            when (data) {
                is List<*> -> {
                    // Entries that are not maps are dropped by mapNotNull. yearsKnown accepts any
                    // Number, so a stored Long 5 gives 5 and a Double 2.7 is truncated to 2.
                    data.mapNotNull { ref ->
                        when (ref) {
                            is Map<*, *> -> {
                                Reference(
                                    name = ref["name"] as? String ?: "",
                                    phone = ref["phone"] as? String ?: "",
                                    relationship = ref["relationship"] as? String ?: "",
                                    yearsKnown = (ref["yearsKnown"] as? Number)?.toInt() ?: 0
                                )
                            }
                            else -> null
                        }
                    }
                }
                else -> emptyList()
            }
        } catch (e: Exception) {
            println("❌ Error parseando References: ${e.message}")
            emptyList()
        }
    }

    private fun documentToUser(document: DocumentSnapshot): User? {
        return try {
            // A snapshot with no data yields no user at all, not a User filled with defaults.
            val map = document.data ?: return null
            // A Timestamp becomes ISO local date-time text in the device's time zone, the same
            // shape as the strings the app writes (LocalDateTime.toString()).
            fun timestampText(field: String) =
                document.getTimestamp(field)?.toDate()?.toInstant()?.atZone(ZoneId.systemDefault())?.toLocalDateTime()?.toString()
            // The field may be stored as a Timestamp or as a plain string
            val createdAtString = try {
                // A Timestamp field is converted to text. If the field holds a string,
                // getTimestamp throws and the catch reads it as a string instead. A missing field
                // gives null from both reads and ends as "".
                timestampText("createdAt")
                    ?: document.getString("createdAt") ?: ""
            } catch (e: Exception) {
                document.getString("createdAt") ?: ""
            }

            val updatedAtString = try {
                timestampText("updatedAt")
                    ?: document.getString("updatedAt") ?: ""
            } catch (e: Exception) {
                document.getString("updatedAt") ?: ""
            }

            // When both keys exist, "online" wins, even if its value is not a Boolean; in that
            // case the result is false and "isOnline" is ignored.
            val onlineField = when {
                map.containsKey("online") -> map["online"] as? Boolean ?: false
                map.containsKey("isOnline") -> map["isOnline"] as? Boolean ?: false
                else -> false
            }

            // Numeric fields accept any Number, because Firestore may return Long or Double. Most
            // absent fields become "", 0 or false, but userType defaults to "CLIENTE". latitude,
            // longitude and fcmToken stay null when absent, and list fields keep only their String
            // elements.
            User(
                id = document.id,
                name = map["name"] as? String ?: "",
                email = map["email"] as? String ?: "",
                phone = map["phone"] as? String ?: "",
                userType = map["userType"] as? String ?: "CLIENTE",
                walletBalance = (map["walletBalance"] as? Number)?.toDouble() ?: 0.0,
                createdAt = createdAtString,
                updatedAt = updatedAtString,
                cedula = map["cedula"] as? String ?: "",
                rif = map["rif"] as? String ?: "",
                bankData = parseBankData(map["bankData"]),
                references = parseReferences(map["references"]),
                services = (map["services"] as? List<*>)?.filterIsInstance<String>() ?: emptyList(),
                rating = (map["rating"] as? Number)?.toDouble() ?: 0.0,
                totalServices = (map["totalServices"] as? Number)?.toInt() ?: 0,
                approved = map["approved"] as? Boolean ?: false,
                address = map["address"] as? String ?: "",
                latitude = (map["latitude"] as? Number)?.toDouble(),
                longitude = (map["longitude"] as? Number)?.toDouble(),
                isOnline = onlineField,
                lastLocationUpdate = map["lastLocationUpdate"] as? String ?: "",
                specialties = (map["specialties"] as? List<*>)?.filterIsInstance<String>() ?: emptyList(),
                fcmToken = map["fcmToken"] as? String
            )
        } catch (e: Exception) {
            // Any failure while mapping the fields yields null, so list readers such as
            // getAllUsers skip that document.
            println("❌ Error convirtiendo documento a User: ${e.message}")
            null
        }
    }

    // ==================== OBTENER USUARIOS (SUSPEND) ====================

    /**
     * Obtiene un usuario por ID
     */
    suspend fun getUserById(userId: String): User? {
        return try {
            // await suspends until the Task finishes and throws if it fails; the catch turns that
            // into null.
            val document = usersCollection.document(userId).get().await()
            if (document.exists()) {
                documentToUser(document)
            } else {
                null
            }
        } catch (e: Exception) {
            println("❌ Error obteniendo usuario por ID: ${e.message}")
            null
        }
    }

    /**
     * Obtiene un usuario por ID con callback
     */
    fun getUserById(userId: String, onComplete: (User?) -> Unit) {
        // onComplete is called once, with a User, with null for a missing or unconvertible
        // document, or with null on failure.
        usersCollection.document(userId)
            .get()
            .addOnSuccessListener { document ->
                if (document.exists()) {
                    onComplete(documentToUser(document))
                } else {
                    onComplete(null)
                }
            }
            .addOnFailureListener { e ->
                println("❌ Error obteniendo usuario por ID: ${e.message}")
                onComplete(null)
            }
    }

    /**
     * Busca usuario por email
     */
    suspend fun getUserByEmail(email: String): User? {
        return try {
            // The match is exact and case-sensitive. With limit(1), if several documents share the
            // email, only the first one returned is converted.
            val snapshot = usersCollection
                .whereEqualTo("email", email)
                .limit(1)
                .get()
                .await()

            if (!snapshot.isEmpty) {
                val document = snapshot.documents.first()
                documentToUser(document)
            } else {
                null
            }
        } catch (e: Exception) {
            println("❌ Error buscando usuario por email: ${e.message}")
            null
        }
    }

    /**
     * Busca usuario por número de teléfono
     */
    suspend fun getUserByPhone(phoneNumber: String): User? {
        return try {
            // The phone must equal the stored text exactly, so "+58 412" does not match "58412".
            val snapshot = usersCollection
                .whereEqualTo("phone", phoneNumber)
                .limit(1)
                .get()
                .await()

            if (!snapshot.isEmpty) {
                val document = snapshot.documents.first()
                documentToUser(document)
            } else {
                null
            }
        } catch (e: Exception) {
            println("❌ Error buscando usuario por teléfono: ${e.message}")
            null
        }
    }

    /**
     * Obtiene todos los usuarios (panel de administración)
     */
    suspend fun getAllUsers(): List<User> {
        return try {
            // Documents that fail conversion are dropped instead of failing the whole list.
            usersCollection.get().await().documents.mapNotNull { documentToUser(it) }
        } catch (e: Exception) {
            println("❌ Error obteniendo usuarios: ${e.message}")
            emptyList()
        }
    }

    /**
     * Verifica si un usuario existe por teléfono
     */
    suspend fun userExists(phoneNumber: String): Boolean {
        // Returns false both when no user has that phone and when the query or conversion fails.
        return getUserByPhone(phoneNumber) != null
    }

    // ==================== GUARDAR USUARIOS ====================

    /**
     * Guarda un usuario (suspend)
     */
    suspend fun saveUser(user: User): String? {
        return try {
            // The user's id is the document key. set replaces the whole document, and the id is
            // returned only after the write completes.
            usersCollection.document(user.id).set(user).await()
            println("✅ Usuario guardado con ID: ${user.id}")
            user.id
        } catch (e: Exception) {
            println("❌ Error guardando usuario: ${e.message}")
            null
        }
    }

    /**
     * Guarda un usuario con callback
     */
    fun saveUser(user: User, onComplete: (String?) -> Unit) {
        usersCollection.document(user.id)
            .set(user)
            .addOnSuccessListener {
                println("✅ Usuario guardado con ID: ${user.id}")
                onComplete(user.id)
            }
            .addOnFailureListener { e ->
                println("❌ Error guardando usuario: ${e.message}")
                onComplete(null)
            }
    }

    // ==================== ACTUALIZAR USUARIOS ====================

    /**
     * Actualiza campos específicos de un usuario (suspend)
     */
    suspend fun updateUser(userId: String, updates: Map<String, Any>): Boolean {
        return try {
            // Only the given keys are changed. Firestore's update fails if the document does not
            // exist, and that failure is reported here as false.
            usersCollection.document(userId).update(updates).await()
            println("✅ Usuario actualizado: $userId")
            true
        } catch (e: Exception) {
            println("❌ Error actualizando usuario: ${e.message}")
            false
        }
    }

    /**
     * Actualiza campos específicos de un usuario con callback
     */
    fun updateUser(userId: String, updates: Map<String, Any>, onComplete: (Boolean) -> Unit) {
        // The callback gets true on success and false on any failure, including a missing
        // document.
        usersCollection.document(userId)
            .update(updates)
            .addOnSuccessListener {
                println("✅ Usuario actualizado: $userId")
                onComplete(true)
            }
            .addOnFailureListener { e ->
                println("❌ Error actualizando usuario: ${e.message}")
                onComplete(false)
            }
    }

    // ==================== MIGRACIÓN DE USUARIOS ====================

    /**
     * Migra un usuario de docId a Firebase UID (suspend)
     */
    suspend fun migrateUserToUid(current: User, uid: String): User? {
        // The document already lives under the target UID, so there is nothing to move.
        if (current.id == uid) {
            return current
        }

        return try {
            // Obtener los datos actuales
            val currentDoc = usersCollection.document(current.id).get().await()

            // A missing or empty source document returns the caller's User unchanged instead of
            // creating an empty document under the UID.
            if (!currentDoc.exists()) {
                return current
            }

            val data = currentDoc.data ?: return current

            // Crear documento con UID real
            usersCollection.document(uid).set(data).await()

            // Actualizar el campo id
            usersCollection.document(uid).update(mapOf("id" to uid)).await()

            // Eliminar documento viejo
            usersCollection.document(current.id).delete().await()

            // The migrated user is read back from Firestore, so the returned value shows the
            // stored fields with the new id. It is null if that read finds nothing or fails.
            val migrated = getUserById(uid)
            println("✅ Usuario migrado a UID: $uid desde ${current.id}")
            migrated

        } catch (e: Exception) {
            println("❌ Error migrando usuario a UID: ${e.message}")
            null
        }
    }
}
