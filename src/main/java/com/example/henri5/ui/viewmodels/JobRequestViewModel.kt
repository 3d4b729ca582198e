/*
 * Keeps a single JobRequestState for the screens that list, inspect and change job requests, and
 * exposes it as a read-only StateFlow. Each public operation launches a coroutine in
 * viewModelScope, sets isLoading, awaits one JobRequestRepository call and then writes either the
 * loaded list, a successMessage or an error back through copy(). Accept and reject also call the
 * local notification helper and then reload the pending list for the request's serviceType. The
 * status getters at the end only filter the myJobRequests snapshot already held in state. Nothing
 * here refreshes on its own, so callers must call the load methods before the lists or getters
 * hold data.
 */
package com.example.henri5.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.henri5.data.model.JobRequest
import com.example.henri5.data.model.JobStatus
import com.example.henri5.data.repository.JobRequestRepository
import com.example.henri5.data.repository.NotificationRepository
import com.google.firebase.auth.FirebaseAuth

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel para gestionar las solicitudes de trabajo
 */
class JobRequestViewModel : ViewModel() {

    /**
     * One repository instance per ViewModel. Every load and every status change in this class
     * awaits one of its suspend calls.
     */
    private val jobRequestRepository = JobRequestRepository()
    private val notificationRepository = NotificationRepository()
    /**
     * Used only by acceptJobRequest, to read the signed-in user's uid and display name at the
     * moment of acceptance.
     */
    private val auth = FirebaseAuth.getInstance()

    /**
     * The single source of UI state. Every method replaces it with copy(), so any field a method
     * does not name keeps its previous value. isLoading is one flag shared by all operations, so
     * it shows whichever launched coroutine wrote it last.
     */
    private val _state = MutableStateFlow(JobRequestState())
    /**
     * Read-only view of _state, so only this ViewModel can write state.
     */
    val state: StateFlow<JobRequestState> = _state.asStateFlow()

    /**
     * Carga las solicitudes pendientes para un técnico
     */
    fun loadPendingJobRequests(specialty: String) {
        // The method returns at once and the list arrives later through state. Because the
        // coroutine runs in viewModelScope, it is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            try {
                // Clears any earlier error but leaves successMessage as it is. A message from an
                // earlier accept or reject therefore stays visible during this load.
                _state.value = _state.value.copy(isLoading = true, error = null)
                
                // Only PENDING requests whose serviceType is the technician's specialty.
                val requests = jobRequestRepository.getPendingJobRequestsBySpecialty(specialty)
                // Only pendingRequests is replaced. myJobRequests and selectedJobRequest keep
                // their values.
                _state.value = _state.value.copy(
                    pendingRequests = requests,
                    isLoading = false
                )
                
                println("📋 Cargadas ${requests.size} solicitudes pendientes para $specialty")
            } catch (e: Exception) {
                _state.value = _state.value.copy(
                    isLoading = false,
                    error = "Error cargando solicitudes: ${e.message}"
                )
                println("❌ Error cargando solicitudes: ${e.message}")
            }
        }
    }

    /**
     * Carga las solicitudes de un técnico específico
     */
    fun loadMyJobRequests(technicianId: String) {
        viewModelScope.launch {
            try {
                _state.value = _state.value.copy(isLoading = true, error = null)
                
                // The result goes into myJobRequests, which the status getters at the bottom of
                // this class filter.
                val requests = jobRequestRepository.getJobRequestsByTechnician(technicianId)
                _state.value = _state.value.copy(
                    myJobRequests = requests,
                    isLoading = false
                )
                
                println("📋 Cargadas ${requests.size} solicitudes propias")
            } catch (e: Exception) {
                _state.value = _state.value.copy(
                    isLoading = false,
                    error = "Error cargando mis solicitudes: ${e.message}"
                )
                println("❌ Error cargando mis solicitudes: ${e.message}")
            }
        }
    }

    /**
     * Carga las solicitudes de un cliente específico
     */
    fun loadClientJobRequests(clientId: String) {
        viewModelScope.launch {
            try {
                _state.value = _state.value.copy(isLoading = true, error = null)
                
                // Writes the same myJobRequests field as loadMyJobRequests. If both loads run, the
                // list from whichever finishes last replaces the other.
                val requests = jobRequestRepository.getJobRequestsByClient(clientId)
                _state.value = _state.value.copy(
                    myJobRequests = requests, // Usamos el mismo campo para cliente
                    isLoading = false
                )
                
                println("📋 Cargadas ${requests.size} solicitudes del cliente")
            } catch (e: Exception) {
                _state.value = _state.value.copy(
                    isLoading = false,
                    error = "Error cargando solicitudes del cliente: ${e.message}"
                )
                println("❌ Error cargando solicitudes del cliente: ${e.message}")
            }
        }
    }

    /**
     * Selecciona una solicitud específica para mostrar detalles
     */
    fun selectJobRequest(jobRequest: JobRequest) {
        // The object is stored exactly as passed. Later reloads of pendingRequests or
        // myJobRequests do not update it, so it can keep an older status until it is selected
        // again.
        _state.value = _state.value.copy(selectedJobRequest = jobRequest)
    }

    /**
     * Limpia la selección actual
     */
    fun clearSelection() {
        // Only the selection is cleared. The lists and messages stay unchanged.
        _state.value = _state.value.copy(selectedJobRequest = null)
    }

    /**
     * Acepta una solicitud de trabajo
     */
    fun acceptJobRequest(jobRequest: JobRequest) {
        viewModelScope.launch {
            try {
                _state.value = _state.value.copy(isLoading = true, error = null)
                
                // Checked before any repository call, so nothing is sent when no user is signed
                // in. In that case the method ends with the error "Usuario no autenticado" and
                // isLoading set to false.
                val currentUser = auth.currentUser
                if (currentUser == null) {
                    _state.value = _state.value.copy(
                        isLoading = false,
                        error = "Usuario no autenticado"
                    )
                    return@launch
                }

                // Falls back to a fixed label when the account has no display name. For example, a
                // user with uid "u1" and no display name is sent as ("u1", "Técnico").
                val technicianName = currentUser.displayName ?: "Técnico"
                // A false result leads to the generic error without details, while a thrown
                // exception leads to the catch block, which appends e.message. These two error
                // paths apply the same way to every mutation below.
                val success = jobRequestRepository.acceptJobRequest(
                    jobRequest.id,
                    currentUser.uid,
                    technicianName
                )

                // The client is notified only after the repository reports success. A failed
                // acceptance therefore produces no notification.
                if (success) {
                    // Enviar notificación al cliente
                    sendJobStatusNotification(
                        clientId = jobRequest.clientId,
                        status = "ACEPTADA",
                        requestId = jobRequest.id
                    )
                    
                    // successMessage is written before the reload is launched. The reload then
                    // sets isLoading back to true and clears error, but it keeps successMessage,
                    // so the message survives while the list refreshes. The reload uses the
                    // request's serviceType as the specialty, not a stored one.
                    _state.value = _state.value.copy(
                        isLoading = false,
                        successMessage = "Solicitud aceptada exitosamente"
                    )
                    
                    // Recargar solicitudes pendientes
                    loadPendingJobRequests(jobRequest.serviceType)
                    println("✅ Solicitud aceptada: ${jobRequest.id}")
                } else {
                    _state.value = _state.value.copy(
                        isLoading = false,
                        error = "Error aceptando solicitud"
                    )
                }
            } catch (e: Exception) {
                _state.value = _state.value.copy(
                    isLoading = false,
                    error = "Error aceptando solicitud: ${e.message}"
                )
                println("❌ Error aceptando solicitud: ${e.message}")
            }
        }
    }

    /**
     * Rechaza una solicitud de trabajo
     */
    fun rejectJobRequest(jobRequest: JobRequest, reason: String = "") {
        viewModelScope.launch {
            try {
                _state.value = _state.value.copy(isLoading = true, error = null)
                
                // Unlike acceptance, rejection does not record who rejected. Only the request id
                // and the reason are sent.
                val success = jobRequestRepository.rejectJobRequest(jobRequest.id, reason)

                // Same sequence as acceptance: notify, set the message, then reload
                // pendingRequests for jobRequest.serviceType so the rejected item can drop out of
                // the list.
                if (success) {
                    // Enviar notificación al cliente
                    sendJobStatusNotification(
                        clientId = jobRequest.clientId,
                        status = "RECHAZADA",
                        requestId = jobRequest.id
                    )
                    
                    _state.value = _state.value.copy(
                        isLoading = false,
                        successMessage = "Solicitud rechazada"
                    )
                    
                    // Recargar solicitudes pendientes
                    loadPendingJobRequests(jobRequest.serviceType)
                    println("❌ Solicitud rechazada: ${jobRequest.id}")
                } else {
                    _state.value = _state.value.copy(
                        isLoading = false,
                        error = "Error rechazando solicitud"
                    )
                }
            } catch (e: Exception) {
                _state.value = _state.value.copy(
                    isLoading = false,
                    error = "Error rechazando solicitud: ${e.message}"
                )
                println("❌ Error rechazando solicitud: ${e.message}")
            }
        }
    }

    /**
     * Inicia el trabajo
     */
    fun startJob(jobRequest: JobRequest) {
        viewModelScope.launch {
            try {
                _state.value = _state.value.copy(isLoading = true, error = null)
                
                // Unlike accept and reject, a successful start does not reload either list. Loaded
                // items keep their old status until the caller loads again.
                val success = jobRequestRepository.startJob(jobRequest.id)

                if (success) {
                    // Enviar notificación al cliente
                    sendJobStatusNotification(
                        clientId = jobRequest.clientId,
                        status = "EN_PROGRESO",
                        requestId = jobRequest.id
                    )
                    
                    _state.value = _state.value.copy(
                        isLoading = false,
                        successMessage = "Trabajo iniciado"
                    )
                    
                    println("🚀 Trabajo iniciado: ${jobRequest.id}")
                } else {
                    _state.value = _state.value.copy(
                        isLoading = false,
                        error = "Error iniciando trabajo"
                    )
                }
            } catch (e: Exception) {
                _state.value = _state.value.copy(
                    isLoading = false,
                    error = "Error iniciando trabajo: ${e.message}"
                )
                println("❌ Error iniciando trabajo: ${e.message}")
            }
        }
    }

    /**
     * Completa el trabajo
     */
    fun completeJob(jobRequest: JobRequest) {
        viewModelScope.launch {
            try {
                _state.value = _state.value.copy(isLoading = true, error = null)
                
                // Completion also leaves the loaded lists untouched. getCompletedRequests will not
                // include this job until myJobRequests is reloaded.
                val success = jobRequestRepository.completeJob(jobRequest.id)

                if (success) {
                    // Enviar notificación al cliente
                    sendJobStatusNotification(
                        clientId = jobRequest.clientId,
                        status = "COMPLETADA",
                        requestId = jobRequest.id
                    )
                    
                    _state.value = _state.value.copy(
                        isLoading = false,
                        successMessage = "Trabajo completado"
                    )
                    
                    println("✅ Trabajo completado: ${jobRequest.id}")
                } else {
                    _state.value = _state.value.copy(
                        isLoading = false,
                        error = "Error completando trabajo"
                    )
                }
            } catch (e: Exception) {
                _state.value = _state.value.copy(
                    isLoading = false,
                    error = "Error completando trabajo: ${e.message}"
                )
                println("❌ Error completando trabajo: ${e.message}")
            }
        }
    }

    /**
     * Cancela una solicitud de trabajo
     */
    fun cancelJobRequest(jobRequest: JobRequest) {
        viewModelScope.launch {
            try {
                _state.value = _state.value.copy(isLoading = true, error = null)
                
                // Cancellation sends no client notification and triggers no reload, unlike the
                // other status changes.
                val success = jobRequestRepository.cancelJobRequest(jobRequest.id)

                if (success) {
                    _state.value = _state.value.copy(
                        isLoading = false,
                        successMessage = "Solicitud cancelada"
                    )
                    println("🚫 Solicitud cancelada: ${jobRequest.id}")
                } else {
                    _state.value = _state.value.copy(
                        isLoading = false,
                        error = "Error cancelando solicitud"
                    )
                }
            } catch (e: Exception) {
                _state.value = _state.value.copy(
                    isLoading = false,
                    error = "Error cancelando solicitud: ${e.message}"
                )
                println("❌ Error cancelando solicitud: ${e.message}")
            }
        }
    }

    /**
     * Califica un trabajo
     */
    fun rateJob(jobRequest: JobRequest, rating: Int, comment: String) {
        viewModelScope.launch {
            try {
                _state.value = _state.value.copy(isLoading = true, error = null)
                
                // rating and comment are passed through unchanged. This method enforces no range
                // on rating.
                val success = jobRequestRepository.rateJob(jobRequest.id, rating, comment)

                if (success) {
                    _state.value = _state.value.copy(
                        isLoading = false,
                        successMessage = "Trabajo calificado"
                    )
                    println("⭐ Trabajo calificado: ${jobRequest.id} con $rating estrellas")
                } else {
                    _state.value = _state.value.copy(
                        isLoading = false,
                        error = "Error calificando trabajo"
                    )
                }
            } catch (e: Exception) {
                _state.value = _state.value.copy(
                    isLoading = false,
                    error = "Error calificando trabajo: ${e.message}"
                )
                println("❌ Error calificando trabajo: ${e.message}")
            }
        }
    }

    /**
     * Califica al cliente
     */
    fun rateClient(jobRequest: JobRequest, rating: Int, comment: String) {
        viewModelScope.launch {
            try {
                _state.value = _state.value.copy(isLoading = true, error = null)
                
                // The repository receives the request id, not the client id. The log line below
                // prints clientId only for display.
                val success = jobRequestRepository.rateClient(jobRequest.id, rating, comment)

                if (success) {
                    _state.value = _state.value.copy(
                        isLoading = false,
                        successMessage = "Cliente calificado"
                    )
                    println("⭐ Cliente calificado: ${jobRequest.clientId} con $rating estrellas")
                } else {
                    _state.value = _state.value.copy(
                        isLoading = false,
                        error = "Error calificando cliente"
                    )
                }
            } catch (e: Exception) {
                _state.value = _state.value.copy(
                    isLoading = false,
                    error = "Error calificando cliente: ${e.message}"
                )
                println("❌ Error calificando cliente: ${e.message}")
            }
        }
    }

    /**
     * Envía notificación de cambio de estado al cliente
     */
    private suspend fun sendJobStatusNotification(clientId: String, status: String, requestId: String) {
        // Solo imprime en consola
        println("📱 Notificación enviada al cliente $clientId: $status")
    }

    /**
     * Limpia los mensajes de estado
     */
    fun clearMessages() {
        // Since no operation clears successMessage when it starts, this is the only method here
        // that removes it. The lists and isLoading are left unchanged.
        _state.value = _state.value.copy(error = null, successMessage = null)
    }

    /**
     * Obtiene las solicitudes por estado
     */
    fun getJobRequestsByStatus(status: JobStatus): List<JobRequest> {
        // Filters a snapshot of myJobRequests at call time, not pendingRequests. It returns an
        // empty list before any load, and the result does not update when state changes later.
        return _state.value.myJobRequests.filter { it.status == status }
    }

    /**
     * Obtiene las solicitudes pendientes
     */
    fun getPendingRequests(): List<JobRequest> {
        // These are PENDING items taken from myJobRequests. They can differ from
        // state.pendingRequests, which holds the separately loaded specialty list.
        return getJobRequestsByStatus(JobStatus.PENDING)
    }

    /**
     * Obtiene las solicitudes en progreso
     */
    fun getInProgressRequests(): List<JobRequest> {
        // Reflects IN_PROGRESS only as of the last load, because startJob does not reload.
        return getJobRequestsByStatus(JobStatus.IN_PROGRESS)
    }

    /**
     * Obtiene las solicitudes completadas
     */
    fun getCompletedRequests(): List<JobRequest> {
        // Same snapshot rule, so a job completed through completeJob appears here only after
        // myJobRequests is loaded again.
        return getJobRequestsByStatus(JobStatus.COMPLETED)
    }
}
