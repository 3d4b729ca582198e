/*
 * Streams pending, unassigned job requests for any of the given specialties into a producer
 * channel as one list sorted newest first. It registers one Firestore snapshot listener per
 * specialty, and all of them write into a single map keyed by request id. Each snapshot re-sends
 * the whole merged list. The listeners are removed only when the channel closes.
 */
package com.example.henri5.data.repository

import com.example.henri5.data.model.JobRequest
import com.google.firebase.firestore.ListenerRegistration
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

/**
 * Extensión de ProducerScope que emite las solicitudes disponibles por especialidades
 */
suspend fun kotlinx.coroutines.channels.ProducerScope<List<JobRequest>>.emitAvailableRequestsBySpecialties(
    specialties: List<String>,
    repository: JobRequestRepository
) {
    // With no specialties, no listeners are created, so an empty list is sent and awaitClose keeps
    // the producer open until the collector cancels.
    if (specialties.isEmpty()) {
        trySend(emptyList())
        awaitClose { }
        return
    }

    val listeners = mutableListOf<ListenerRegistration>()
    // Shared by every listener, so a request reached through two snapshots appears only once.
    val allRequests = LinkedHashMap<String, com.example.henri5.data.model.JobRequest>() // Key: requestId

    // Crear listener para cada especialidad
    specialties.forEach { specialty ->
        val listener = repository.jobRequestsCollection
            .whereEqualTo("serviceType", specialty)
            .whereEqualTo("status", "PENDING")
            .addSnapshotListener { snapshot, error ->
                handleSpecialtySnapshot(specialty, snapshot, error, allRequests, specialties, repository)
            }
        listeners.add(listener)
    }

    // Cleanup: remover todos los listeners cuando el Flow se cierre
    awaitClose {
        listeners.forEach { it.remove() }
    }
}

private fun ProducerScope<List<JobRequest>>.handleSpecialtySnapshot(
    specialty: String,
    snapshot: com.google.firebase.firestore.QuerySnapshot?,
    error: com.google.firebase.firestore.FirebaseFirestoreException?,
    allRequests: MutableMap<String, com.example.henri5.data.model.JobRequest>,
    specialties: List<String>,
    repository: JobRequestRepository
) {
    // An error from one specialty re-sends the current merged list and leaves the other listeners
    // running.
    if (error != null) {
        println("❌ Error en listener de especialidad $specialty: ${error.message}")
        // Continuar con otras especialidades, no cerrar todo el Flow
        trySend(allRequests.values.sortedByDescending { it.createdAt })
        return
    }

    snapshot?.documents?.forEach { doc ->
        try {
            // Documents that fail to convert, or that already have a technician, are removed from
            // the map by document id.
            val jobRequest = repository.documentToJobRequest(doc)
                ?.takeIf { request ->
                    // Filtro adicional: solo solicitudes sin técnico asignado
                    request.technicianId.isNullOrBlank()
                }
            if (jobRequest != null) {
                allRequests[jobRequest.id] = jobRequest
            } else {
                allRequests.remove(doc.id)
            }
        } catch (e: Exception) {
            // After a parse exception, any earlier entry for this document stays in the map.
            println("❌ Error parseando solicitud ${doc.id}: ${e.message}")
        }
    }

    // Deletions are taken from documentChanges because a deleted document no longer appears in
    // documents.
    snapshot?.documentChanges?.forEach { change ->
        if (change.type == com.google.firebase.firestore.DocumentChange.Type.REMOVED) {
            allRequests.remove(change.document.id)
        }
    }

    // Emitir solicitudes ordenadas
    val sortedRequests = try {
        allRequests.values.sortedByDescending { it.createdAt }
    } catch (e: Exception) {
        println("⚠️ Error ordenando solicitudes: ${e.message}")
        // If sorting throws, the list falls back to the map's insertion order.
        allRequests.values.toList()
    }

    println("🔄 Total solicitudes disponibles actualizadas: ${sortedRequests.size} (especialidades: $specialties)")
    trySend(sortedRequests)
}
