/*
 * Reads and writes service-request documents in one Firestore collection, translating between the
 * JobRequest model and Firestore maps. documentToJobRequest is the shared decoder for every read
 * path: one-shot suspend queries, and callbackFlow streams that re-emit a freshly sorted list on
 * each snapshot. jobRequestToMap encodes requests only when they are created. Lifecycle methods
 * (accept, reject, start, complete, cancel, rate, payment) patch selected fields and stamp
 * updatedAt with the server time, and only acceptance checks the stored status first, inside a
 * transaction. Failures in queries and writes are caught, printed and turned into null, false or
 * an empty list, and dates cross the boundary through the device's default time zone.
 */
package com.example.henri5.data.repository

import com.example.henri5.data.model.JobRequest
import com.example.henri5.data.model.JobStatus
import com.example.henri5.data.model.PaymentStatus
import com.example.henri5.data.model.UrgencyLevel
import com.example.henri5.data.models.PaymentMethod
import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.tasks.await
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Date
import java.util.HashMap
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Repositorio para gestionar las solicitudes de trabajo.
 * Incluye listeners en tiempo real para técnicos y clientes.
 */
class JobRequestRepository {
    
    /**
     * Obtained from the default Firebase app when the repository is constructed; every query,
     * write and the acceptance transaction in this class go through this one instance.
     */
    private val firestore: FirebaseFirestore = FirebaseFirestore.getInstance()
    /**
     * Internal, so other code in the module can query this collection directly; documents written
     * there must use the field names and enum-name strings that documentToJobRequest expects.
     */
    internal val jobRequestsCollection = firestore.collection("jobRequests")
    
    // Listener para trabajos disponibles (para técnicos)
    private var availableJobsListener: ListenerRegistration? = null
    
    /**
     * Convierte LocalDateTime a Timestamp para Firestore
     */
    private fun localDateTimeToTimestamp(dateTime: LocalDateTime?): Any? {
        // Interprets the wall-clock value in the device's default zone, so a write and a later
        // read in different zones shift the time by the zone difference. Null in gives null out,
        // which jobRequestToMap uses to omit a field or fall back to a server timestamp.
        return dateTime?.let {
            val instant = it.atZone(ZoneId.systemDefault()).toInstant()
            // Returns a java.util.Date, which the Firestore SDK stores as a Timestamp field.
            Date.from(instant)
        }
    }
    
    /**
     * Convierte Timestamp de Firestore a LocalDateTime
     */
    private fun timestampToLocalDateTime(timestamp: Any?): LocalDateTime? {
        // Firestore normally returns date fields as Timestamp; the Date branch covers values that
        // arrive as java.util.Date, and any other type, including a string or null, yields null.
        return when (timestamp) {
            is Timestamp -> {
                val instant = timestamp.toDate().toInstant()
                LocalDateTime.ofInstant(instant, ZoneId.systemDefault())
            }
            is Date -> {
                val instant = timestamp.toInstant()
                LocalDateTime.ofInstant(instant, ZoneId.systemDefault())
            }
            else -> null
        }
    }
    
    /**
     * Convierte DocumentSnapshot a JobRequest
     */
    fun documentToJobRequest(doc: DocumentSnapshot): JobRequest? {
        return try {
            // A snapshot of a document that does not exist has no data, so the result is null
            // rather than an empty request.
            val data = doc.data ?: return null
            // Each field is read defensively: a missing or wrongly typed value becomes an empty
            // string, 0.0, 0 or null instead of failing. Numbers go through Number, so a stored
            // Long 5 becomes 5.0. The id comes from the document path, not from any stored id
            // field. A missing createdAt becomes the time of parsing, so such documents sort as
            // the newest in the lists below.
            JobRequest(
                id = doc.id,
                clientId = data["clientId"] as? String ?: "",
                clientName = data["clientName"] as? String ?: "",
                clientPhone = data["clientPhone"] as? String ?: "",
                technicianId = data["technicianId"] as? String,
                technicianName = data["technicianName"] as? String,
                serviceType = data["serviceType"] as? String ?: "",
                serviceName = data["serviceName"] as? String ?: "",
                description = data["description"] as? String ?: "",
                address = data["address"] as? String ?: "",
                latitude = (data["latitude"] as? Number)?.toDouble() ?: 0.0,
                longitude = (data["longitude"] as? Number)?.toDouble() ?: 0.0,
                amount = (data["amount"] as? Number)?.toDouble() ?: 0.0,
                urgencyLevel = try {
                    // valueOf is case-sensitive and throws on an unknown name, so a stored "high"
                    // falls back to NORMAL, as does a missing field through the elvis default. The
                    // same pattern applies to status, paymentStatus and paymentMethod below.
                    UrgencyLevel.valueOf(data["urgencyLevel"] as? String ?: "NORMAL")
                } catch (e: Exception) {
                    UrgencyLevel.NORMAL
                },
                status = try {
                    JobStatus.valueOf(data["status"] as? String ?: "PENDING")
                } catch (e: Exception) {
                    JobStatus.PENDING
                },
                scheduledDate = data["scheduledDate"]?.let { timestampToLocalDateTime(it) },
                estimatedDuration = (data["estimatedDuration"] as? Number)?.toInt() ?: 0,
                createdAt = timestampToLocalDateTime(data["createdAt"]) ?: LocalDateTime.now(),
                updatedAt = timestampToLocalDateTime(data["updatedAt"]) ?: LocalDateTime.now(),
                acceptedAt = data["acceptedAt"]?.let { timestampToLocalDateTime(it) },
                startedAt = data["startedAt"]?.let { timestampToLocalDateTime(it) },
                completedAt = data["completedAt"]?.let { timestampToLocalDateTime(it) },
                cancelledAt = data["cancelledAt"]?.let { timestampToLocalDateTime(it) },
                cancellationReason = data["cancellationReason"] as? String,
                clientRating = (data["clientRating"] as? Number)?.toInt(),
                clientComment = data["clientComment"] as? String,
                technicianRating = (data["technicianRating"] as? Number)?.toInt(),
                technicianComment = data["technicianComment"] as? String,
                paymentStatus = try {
                    PaymentStatus.valueOf(data["paymentStatus"] as? String ?: "PENDING")
                } catch (e: Exception) {
                    PaymentStatus.PENDING
                },
                paymentMethod = try {
                    PaymentMethod.valueOf(data["paymentMethod"] as? String ?: "WALLET")
                } catch (e: Exception) {
                    PaymentMethod.WALLET
                }
            )
        } catch (e: Exception) {
            // Anything thrown while decoding is logged and the document becomes null, which the
            // callers' mapNotNull then skips.
            println("❌ Error parseando JobRequest desde documento: ${e.message}")
            e.printStackTrace()
            null
        }
    }
    
    /**
     * Convierte JobRequest a Map para Firestore.
     * Los campos opcionales solo se incluyen si tienen valor.
     */
    private fun jobRequestToMap(jobRequest: JobRequest): HashMap<String, Any?> {
        // Used only by createJobRequest. Nullable fields are left out rather than stored as null,
        // so an absent key on read maps back to null.
        val map = HashMap<String, Any?>()
        // A blank id is omitted. documentToJobRequest takes the id from the document path, so this
        // stored field is never read back by this class.
        if (jobRequest.id.isNotBlank()) {
            map["id"] = jobRequest.id
        }
        map["clientId"] = jobRequest.clientId
        map["clientName"] = jobRequest.clientName
        map["clientPhone"] = jobRequest.clientPhone
        jobRequest.technicianId?.let { map["technicianId"] = it }
        jobRequest.technicianName?.let { map["technicianName"] = it }
        map["serviceType"] = jobRequest.serviceType
        map["serviceName"] = jobRequest.serviceName
        map["description"] = jobRequest.description
        map["address"] = jobRequest.address
        map["latitude"] = jobRequest.latitude
        map["longitude"] = jobRequest.longitude
        map["amount"] = jobRequest.amount
        map["urgencyLevel"] = jobRequest.urgencyLevel.name
        map["status"] = jobRequest.status.name
        map["estimatedDuration"] = jobRequest.estimatedDuration
        jobRequest.scheduledDate?.let { map["scheduledDate"] = localDateTimeToTimestamp(it) }
        // The server-timestamp fallback applies only when the converted value is null; a non-null
        // LocalDateTime is written as device time.
        map["createdAt"] = localDateTimeToTimestamp(jobRequest.createdAt) ?: FieldValue.serverTimestamp()
        map["updatedAt"] = localDateTimeToTimestamp(jobRequest.updatedAt) ?: FieldValue.serverTimestamp()
        jobRequest.acceptedAt?.let { map["acceptedAt"] = localDateTimeToTimestamp(it) }
        jobRequest.startedAt?.let { map["startedAt"] = localDateTimeToTimestamp(it) }
        jobRequest.completedAt?.let { map["completedAt"] = localDateTimeToTimestamp(it) }
        jobRequest.cancelledAt?.let { map["cancelledAt"] = localDateTimeToTimestamp(it) }
        jobRequest.cancellationReason?.let { map["cancellationReason"] = it }
        jobRequest.clientRating?.let { map["clientRating"] = it }
        jobRequest.clientComment?.let { map["clientComment"] = it }
        jobRequest.technicianRating?.let { map["technicianRating"] = it }
        jobRequest.technicianComment?.let { map["technicianComment"] = it }
        // Enums are stored by name so the valueOf calls in documentToJobRequest can decode them.
        map["paymentStatus"] = jobRequest.paymentStatus.name
        map["paymentMethod"] = jobRequest.paymentMethod.name
        return map
    }

    /**
     * Crea una nueva solicitud de trabajo.
     * 
     * @param jobRequest La solicitud a crear
     * @return ID del documento creado o null si hay error
     */
    suspend fun createJobRequest(jobRequest: JobRequest): String? {
        return try {
            val jobRequestMap = jobRequestToMap(jobRequest)
            println("📋 [JobRequestRepository] Guardando jobRequest con serviceType: ${jobRequest.serviceType}")
            println("📋 [JobRequestRepository] Map completo: $jobRequestMap")
            // add() lets Firestore generate the document ID, which becomes the request's id when
            // it is read back. await suspends until the write task completes and rethrows its
            // failure into the catch below.
            val docRef = jobRequestsCollection.add(jobRequestMap).await()
            println("✅ Solicitud de trabajo creada: ${docRef.id}")
            docRef.id
        } catch (e: Exception) {
            println("❌ Error creando solicitud: ${e.message}")
            e.printStackTrace()
            // Any failure yields null, so callers see the same result whatever the cause.
            null
        }
    }

    /**
     * Obtiene todas las solicitudes pendientes por especialidad.
     * Útil para que los técnicos vean trabajos disponibles.
     * 
     * @param specialty Especialidad del técnico
     * @return Lista de solicitudes pendientes
     */
    suspend fun getPendingJobRequestsBySpecialty(specialty: String): List<JobRequest> {
        // Unlike getAvailableJobRequestsBySpecialty, this keeps PENDING requests that already
        // carry a technicianId. Both filters are equality matches, and the newest-first order is
        // applied in memory after decoding.
        return try {
            // Buscar solicitudes donde serviceType coincida con la especialidad del técnico
            val snapshot = jobRequestsCollection
                .whereEqualTo("serviceType", specialty)
                .whereEqualTo("status", JobStatus.PENDING.name)
                .get()
                .await()
            
            val requests = snapshot.documents.mapNotNull { documentToJobRequest(it) }
            
            // Ordenar por fecha de creación (más recientes primero) en memoria
            requests.sortedByDescending { it.createdAt }
        } catch (e: Exception) {
            println("❌ Error obteniendo solicitudes pendientes: ${e.message}")
            // On a failed query the caller gets an empty list, which looks the same as having no
            // matching requests.
            emptyList()
        }
    }

    /**
     * Obtiene solicitudes disponibles (PENDING) para una especialidad específica.
     * Para que los técnicos vean solicitudes relevantes a su especialidad.
     * IMPORTANTE: Solo muestra solicitudes donde serviceType coincida exactamente con la especialidad del técnico.
     * 
     * @param specialty Especialidad del técnico (debe coincidir con serviceType de la solicitud)
     * @return Lista de solicitudes pendientes de la especialidad
     */
    suspend fun getAvailableJobRequestsBySpecialty(specialty: String): List<JobRequest> {
        return try {
            val snapshot = jobRequestsCollection
                .whereEqualTo("serviceType", specialty)
                .whereEqualTo("status", JobStatus.PENDING.name)
                .get()
                .await()
            
            // isNullOrBlank treats both a missing technicianId and an empty string as unassigned,
            // so a PENDING request with any non-blank technicianId is dropped.
            val requests = snapshot.documents
                .mapNotNull { doc ->
                    val request = documentToJobRequest(doc)
                    // Solo devolver solicitudes SIN técnico asignado (technicianId nulo o vacío)
                    if (request != null && request.technicianId.isNullOrBlank()) {
                        request
                    } else {
                        null
                    }
                }
            
            // Ordenar por fecha de creación (más recientes primero) en memoria
            requests.sortedByDescending { it.createdAt }
        } catch (e: Exception) {
            println("❌ Error obteniendo solicitudes disponibles: ${e.message}")
            emptyList()
        }
    }

    /**
     * Flow en tiempo real de solicitudes disponibles por especialidad.
     * Solo devuelve solicitudes sin técnico asignado (filtrado en memoria).
     */
    fun getAvailableJobRequestsBySpecialtyFlow(specialty: String): Flow<List<JobRequest>> = callbackFlow {
        val baseQuery = jobRequestsCollection
            .whereEqualTo("serviceType", specialty)
            .whereEqualTo("status", JobStatus.PENDING.name)
        
        // Each snapshot carries the full matching result set, not only the changed documents, so
        // every change triggers a full re-decode, filter and newest-first sort, and the new list
        // replaces the previous emission.
        val listener = baseQuery.addSnapshotListener { snapshot, error ->
            if (error != null) {
                println("❌ Error en listener de solicitudes: ${error.message}")
                // A listener error is emitted as an empty list, so collectors see the same value
                // as when no jobs are available.
                trySend(emptyList())
                return@addSnapshotListener
            }
            
            // The try around each document is a second guard, since documentToJobRequest already
            // catches its own exceptions and returns null.
            val jobRequests = snapshot?.documents?.mapNotNull { doc ->
                try {
                    val request = documentToJobRequest(doc)
                    if (request != null && request.technicianId.isNullOrBlank()) {
                        request
                    } else null
                } catch (e: Exception) {
                    println("❌ Error parseando solicitud ${doc.id}: ${e.message}")
                    null
                }
            } ?: emptyList()
            
            // Ordenar en memoria (sin orderBy en Firestore)
            val sortedRequests = jobRequests.sortedByDescending { it.createdAt }
            
            println("🔄 Solicitudes disponibles actualizadas en tiempo real: ${sortedRequests.size} para especialidad: $specialty")
            // trySend is the non-suspending send, which is what can be called from inside the
            // Firestore listener callback.
            trySend(sortedRequests)
        }
        
        // awaitClose keeps the callbackFlow open until the collector cancels and then removes the
        // Firestore listener. callbackFlow requires this suspension, and without the remove call
        // the listener would keep receiving snapshots after collection stopped.
        awaitClose { listener.remove() }
    }
    
    /**
     * Flow en tiempo real de solicitudes disponibles para varias especialidades.
     * 
     * @param specialties Lista de especialidades del técnico
     */
    fun getAvailableJobRequestsBySpecialtiesFlow(specialties: List<String>): Flow<List<JobRequest>> = callbackFlow {
        // An empty list is handled before the query is built because Firestore rejects a whereIn
        // filter with no values. The flow then emits one empty list and stays open until it is
        // cancelled.
        if (specialties.isEmpty()) {
            trySend(emptyList())
            awaitClose { }
            return@callbackFlow
        }
        println("🔍 [Flow] Buscando solicitudes para especialidades: $specialties")
        // whereIn matches any of the given specialties, so one listener covers them all. For
        // example, ["plumbing", "electric"] returns PENDING requests of either type in one
        // combined newest-first list.
        val baseQuery = jobRequestsCollection.whereIn("serviceType", specialties)
            .whereEqualTo("status", JobStatus.PENDING.name)

        val listener = baseQuery.addSnapshotListener { snapshot, error ->
            if (error != null) {
                println("❌ Error en listener de solicitudes: ${error.message}")
                trySend(emptyList()); return@addSnapshotListener
            }
            val jobRequests = snapshot?.documents?.mapNotNull { doc ->
                try {
                    val request = documentToJobRequest(doc)
                    if (request != null && request.technicianId.isNullOrBlank()) request
                    else null
                } catch (e: Exception) {
                    println("❌ Error parseando solicitud ${doc.id}: ${e.message}"); null
                }
            } ?: emptyList()
            // Ordenar en memoria
            val sorted = jobRequests.sortedByDescending { it.createdAt }
            println("🔄 Solicitudes disponibles para especialidades $specialties: ${sorted.size}")
            trySend(sorted)
        }
        awaitClose { listener.remove() }
    }

    /**
     * Removes the registration held in availableJobsListener, if any, and clears it, so a second
     * call does nothing. Listeners created by the flow methods are removed by their own awaitClose
     * blocks, not here.
     */
    fun stopAllListeners() {
        availableJobsListener?.remove()
        availableJobsListener = null
    }

    /**
     * Returns every request the client created, in all statuses, newest first by the decoded
     * createdAt.
     */
    suspend fun getJobRequestsByClient(clientId: String): List<JobRequest> {
        return try {
            val snapshot = jobRequestsCollection
                .whereEqualTo("clientId", clientId)
                .get()
                .await()
            
            val requests = snapshot.documents.mapNotNull { documentToJobRequest(it) }
            
            // Ordenar por fecha de creación (más recientes primero) en memoria
            requests.sortedByDescending { it.createdAt }
        } catch (e: Exception) {
            println("❌ Error obteniendo solicitudes del cliente: ${e.message}")
            emptyList()
        }
    }

    /**
     * Obtiene las solicitudes de un cliente en tiempo real.
     */
    fun getJobRequestsByClientFlow(clientId: String): Flow<List<JobRequest>> = callbackFlow {
        // Same listener pattern as the technician flows but without the unassigned filter, so the
        // client sees each of their requests as its status changes.
        val query = jobRequestsCollection
            .whereEqualTo("clientId", clientId)
        
        val listener = query.addSnapshotListener { snapshot, error ->
            if (error != null) {
                println("❌ Error en listener de solicitudes del cliente: ${error.message}")
                trySend(emptyList())
                return@addSnapshotListener
            }
            
            val jobRequests = snapshot?.documents?.mapNotNull { doc ->
                try {
                    documentToJobRequest(doc)
                } catch (e: Exception) {
                    println("❌ Error parseando solicitud ${doc.id}: ${e.message}")
                    null
                }
            } ?: emptyList()
            
            // Ordenar en memoria
            val sortedRequests = try {
                // If sorting throws, the unsorted decoded list is still emitted rather than
                // nothing.
                jobRequests.sortedByDescending { it.createdAt }
            } catch (e: Exception) {
                println("⚠️ Error ordenando solicitudes: ${e.message}")
                jobRequests
            }
            
            println("🔄 Solicitudes del cliente actualizadas en tiempo real: ${sortedRequests.size}")
            trySend(sortedRequests)
        }
        
        awaitClose { listener.remove() }
    }

    /**
     * Matches on technicianId only, so it returns every request assigned to that technician
     * whatever its status, newest first.
     */
    suspend fun getJobRequestsByTechnician(technicianId: String): List<JobRequest> {
        return try {
            val snapshot = jobRequestsCollection
                .whereEqualTo("technicianId", technicianId)
                .get()
                .await()
            
            val requests = snapshot.documents.mapNotNull { documentToJobRequest(it) }
            
            // Ordenar por fecha de creación (más recientes primero) en memoria
            requests.sortedByDescending { it.createdAt }
        } catch (e: Exception) {
            println("❌ Error obteniendo solicitudes del técnico: ${e.message}")
            emptyList()
        }
    }

    /**
     * Returns null both when the document does not exist, because documentToJobRequest sees no
     * data, and when the read fails.
     */
    suspend fun getJobRequestById(requestId: String): JobRequest? {
        return try {
            val document = jobRequestsCollection.document(requestId).get().await()
            documentToJobRequest(document)
        } catch (e: Exception) {
            println("❌ Error obteniendo solicitud: ${e.message}")
            null
        }
    }

    /**
     * Writes the status as the literal "ACCEPTED". Like the other lifecycle methods, it relies on
     * that string matching a JobStatus name; otherwise documentToJobRequest decodes the stored
     * value as PENDING.
     */
    suspend fun acceptJobRequest(requestId: String, technicianId: String, technicianName: String): Boolean {
        return try {
            val now = LocalDateTime.now()
            // acceptedAt uses the device clock while updatedAt uses the server clock, so the two
            // can differ by the device's clock offset. The status is read and written in one
            // transaction: the call returns false if the document does not exist or is no longer
            // PENDING, so of two technicians accepting at once only the first gets the job.
            val updates = mapOf(
                "technicianId" to technicianId,
                "technicianName" to technicianName,
                "status" to "ACCEPTED",
                "acceptedAt" to localDateTimeToTimestamp(now),
                "updatedAt" to FieldValue.serverTimestamp()
            )
            
            val document = jobRequestsCollection.document(requestId)
            // runTransaction may run the block more than once if the document changes during an
            // attempt. The block therefore only reads, conditionally updates and returns the flag,
            // with the read before the write as Firestore transactions require.
            val accepted = firestore.runTransaction { transaction ->
                val pending = transaction.get(document).getString("status") == JobStatus.PENDING.name
                // A missing document gives a null status, which does not equal PENDING, so nothing
                // is written and the call returns false.
                if (pending) transaction.update(document, updates)
                pending
            }.await()
            println(if (accepted) "✅ Solicitud aceptada: $requestId" else "❌ Solicitud ya no disponible: $requestId")
            accepted
        } catch (e: Exception) {
            println("❌ Error aceptando solicitud: ${e.message}")
            false
        }
    }

    /**
     * Sets CANCELLED with the reason and both timestamps, whatever the current status; the update
     * is unconditional.
     */
    suspend fun rejectJobRequest(requestId: String, reason: String = ""): Boolean {
        return try {
            val now = LocalDateTime.now()
            val updates = mapOf(
                "status" to "CANCELLED",
                "cancellationReason" to reason,
                "cancelledAt" to localDateTimeToTimestamp(now),
                "updatedAt" to FieldValue.serverTimestamp()
            )
            
            // update() fails when the document does not exist, which lands in the catch and
            // returns false; the same holds for each update-based method below.
            jobRequestsCollection.document(requestId).update(updates).await()
            println("❌ Solicitud rechazada: $requestId")
            true
        } catch (e: Exception) {
            println("❌ Error rechazando solicitud: ${e.message}")
            false
        }
    }

    /**
     * Sets IN_PROGRESS and startedAt from the device clock. This method does not check that the
     * request was accepted first.
     */
    suspend fun startJob(requestId: String): Boolean {
        return try {
            val now = LocalDateTime.now()
            val updates = mapOf(
                "status" to "IN_PROGRESS",
                "startedAt" to localDateTimeToTimestamp(now),
                "updatedAt" to FieldValue.serverTimestamp()
            )
            
            jobRequestsCollection.document(requestId).update(updates).await()
            println("🔄 Trabajo iniciado: $requestId")
            true
        } catch (e: Exception) {
            println("❌ Error iniciando trabajo: ${e.message}")
            false
        }
    }

    /**
     * Sets COMPLETED and completedAt from the device clock; like startJob, it writes whatever the
     * current status is.
     */
    suspend fun completeJob(requestId: String): Boolean {
        return try {
            val now = LocalDateTime.now()
            val updates = mapOf(
                "status" to "COMPLETED",
                "completedAt" to localDateTimeToTimestamp(now),
                "updatedAt" to FieldValue.serverTimestamp()
            )
            
            jobRequestsCollection.document(requestId).update(updates).await()
            println("✅ Trabajo completado: $requestId")
            true
        } catch (e: Exception) {
            println("❌ Error completando trabajo: ${e.message}")
            false
        }
    }

    /**
     * Writes the same fields as rejectJobRequest. The reason is stored even when empty, so a
     * cancelled request read back has cancellationReason "" rather than null.
     */
    suspend fun cancelJobRequest(requestId: String, reason: String = ""): Boolean {
        return try {
            val now = LocalDateTime.now()
            val updates = mapOf(
                "status" to "CANCELLED",
                "cancellationReason" to reason,
                "cancelledAt" to localDateTimeToTimestamp(now),
                "updatedAt" to FieldValue.serverTimestamp()
            )
            
            jobRequestsCollection.document(requestId).update(updates).await()
            println("❌ Solicitud cancelada: $requestId")
            true
        } catch (e: Exception) {
            println("❌ Error cancelando solicitud: ${e.message}")
            false
        }
    }

    /**
     * The client's rating of the job. The rating is stored as given and read back through
     * Number.toInt, and a second call overwrites the first.
     */
    suspend fun rateJob(requestId: String, rating: Int, comment: String): Boolean {
        return try {
            val updates = mapOf(
                "clientRating" to rating,
                "clientComment" to comment,
                "updatedAt" to FieldValue.serverTimestamp()
            )
            
            jobRequestsCollection.document(requestId).update(updates).await()
            println("⭐ Trabajo calificado: $requestId")
            true
        } catch (e: Exception) {
            println("❌ Error calificando trabajo: ${e.message}")
            false
        }
    }

    /**
     * Mirror of rateJob for the technician's rating of the client, written to the
     * technician-prefixed fields.
     */
    suspend fun rateClient(requestId: String, rating: Int, comment: String): Boolean {
        return try {
            val updates = mapOf(
                "technicianRating" to rating,
                "technicianComment" to comment,
                "updatedAt" to FieldValue.serverTimestamp()
            )
            
            jobRequestsCollection.document(requestId).update(updates).await()
            println("⭐ Cliente calificado: $requestId")
            true
        } catch (e: Exception) {
            println("❌ Error calificando cliente: ${e.message}")
            false
        }
    }

    /**
     * paymentStatus is stored as the raw string. If it is not an exact PaymentStatus name, for
     * example lowercase "pending", documentToJobRequest decodes it as PENDING.
     */
    suspend fun updatePaymentStatus(requestId: String, paymentStatus: String): Boolean {
        return try {
            val updates = mapOf(
                "paymentStatus" to paymentStatus,
                "updatedAt" to FieldValue.serverTimestamp()
            )
            
            jobRequestsCollection.document(requestId).update(updates).await()
            println("💰 Estado de pago actualizado: $requestId")
            true
        } catch (e: Exception) {
            println("❌ Error actualizando estado de pago: ${e.message}")
            false
        }
    }

    /**
     * Unlike the other list queries, this sorts on the server with orderBy, and Firestore leaves
     * out documents that have no createdAt field when ordering by it.
     */
    suspend fun getJobRequestsByStatus(status: JobStatus): List<JobRequest> {
        return try {
            val snapshot = jobRequestsCollection
                .whereEqualTo("status", status.name)
                .orderBy("createdAt", Query.Direction.DESCENDING)
                .get()
                .await()
            
            snapshot.documents.mapNotNull { documentToJobRequest(it) }
        } catch (e: Exception) {
            println("❌ Error obteniendo solicitudes por estado: ${e.message}")
            emptyList()
        }
    }

    /**
     * Loads every PENDING request, newest first, and filters by great-circle distance in memory,
     * so the work grows with all pending requests rather than only nearby ones. Assigned requests
     * are kept. Requests without coordinates decode to 0.0, 0.0 and are compared as if they were
     * located there.
     */
    suspend fun getNearbyJobRequests(latitude: Double, longitude: Double, radiusKm: Double = 10.0): List<JobRequest> {
        return try {
            val snapshot = jobRequestsCollection
                .whereEqualTo("status", JobStatus.PENDING.name)
                .orderBy("createdAt", Query.Direction.DESCENDING)
                .get()
                .await()
            
            val jobRequests = snapshot.documents.mapNotNull { documentToJobRequest(it) }
            // filter keeps the server's newest-first order. A request exactly radiusKm away is
            // included because the comparison is <=.
            jobRequests.filter { request ->
                val distance = calculateDistance(latitude, longitude, request.latitude, request.longitude)
                distance <= radiusKm
            }
        } catch (e: Exception) {
            println("❌ Error obteniendo solicitudes cercanas: ${e.message}")
            emptyList()
        }
    }

    /**
     * Haversine formula on a sphere of radius 6371 km. Points one degree of latitude apart on the
     * same meridian give latDistance 0.017453 rad, a ≈ 7.615e-5, c ≈ 0.017453 and a distance of
     * about 111.2 km; identical points give 0.
     */
    private fun calculateDistance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val r = 6371.0 // Radio de la Tierra en km
        val latDistance = Math.toRadians(lat2 - lat1)
        val lonDistance = Math.toRadians(lon2 - lon1)
        val a = sin(latDistance / 2) * sin(latDistance / 2) +
                cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) *
                sin(lonDistance / 2) * sin(lonDistance / 2)
        // c is the central angle in radians between the two points; multiplying it by r converts
        // it to kilometres.
        val c = 2 * atan2(sqrt(a), sqrt(1 - a))
        return r * c
    }
}
