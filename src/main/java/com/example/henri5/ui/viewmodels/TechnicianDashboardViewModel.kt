/*
 * Backs a technician dashboard with two observable states: summary stats and a short list of
 * completed jobs. Each load method launches a coroutine in viewModelScope that reads the user,
 * transaction and job-request repositories and publishes results through private MutableStateFlows
 * exposed read-only. Loading stats also starts a realtime listener that keeps the new-request
 * count current until the next load replaces it. refreshData runs both loads together, and
 * clearError resets only the stats error.
 */
package com.example.henri5.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.henri5.data.model.JobStatus
import com.example.henri5.data.repository.JobRequestRepository
import com.example.henri5.data.repository.TransactionRepository
import com.example.henri5.data.repository.UserRepository
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * ViewModel para el Dashboard de Técnicos
 * Maneja la lógica de negocio y el estado de las estadísticas y trabajos recientes
 */
class TechnicianDashboardViewModel : ViewModel() {

    /**
     * Repositories are created directly by the ViewModel rather than injected, so every instance
     * gets its own set.
     */
    private val userRepository = UserRepository()
    private val transactionRepository = TransactionRepository()
    private val jobRequestRepository = JobRequestRepository()

    // Estado de las estadísticas del técnico
    private val _stats = MutableStateFlow(TechnicianStats())
    val stats: StateFlow<TechnicianStats> = _stats.asStateFlow()

    // Estado de trabajos recientes
    private val _recentJobs = MutableStateFlow<List<TechnicianRecentJob>>(emptyList())
    val recentJobs: StateFlow<List<TechnicianRecentJob>> = _recentJobs.asStateFlow()

    // The realtime newRequests listener of the last load; a new load replaces it.
    private var newRequestsJob: Job? = null

    /**
     * Carga las estadísticas del técnico
     */
    fun loadTechnicianStats(userId: String) {
        viewModelScope.launch {
            // copy keeps the previous numbers visible while loading and clears any old error.
            _stats.value = _stats.value.copy(isLoading = true, error = null)
            try {
                // Obtener usuario para consultar especialidades
                val user = userRepository.getUserById(userId)
                if (user == null) {
                    _stats.value = _stats.value.copy(
                        isLoading = false,
                        error = "Usuario técnico no encontrado"
                    )
                    // On a missing user, only isLoading and error change; earlier figures stay in
                    // place.
                    return@launch
                }

                // Cargar ganancias totales desde transacciones
                val totalEarnings = transactionRepository.getUserBalance(userId)

                // Contar trabajos completados y pendientes (pendientes o aceptados) del técnico
                val jobRequests = jobRequestRepository.getJobRequestsByTechnician(userId)
                // Statuses other than COMPLETED, PENDING or ACCEPTED fall into neither count.
                val completedJobs = jobRequests.count { it.status == JobStatus.COMPLETED }
                val pendingJobs = jobRequests.count {
                    it.status == JobStatus.PENDING || it.status == JobStatus.ACCEPTED
                }

                // Cargar solicitudes nuevas basadas en especialidades - CARGA REAL INICIAL
                val newRequests = if (user.specialties.isNotEmpty() || user.services.isNotEmpty()) {
                    // Specialties win over services. For example, with specialties empty and
                    // services ["x"], the lookup uses ["x"].
                    val specialties = user.specialties.ifEmpty { user.services }
                    
                    // Issues one repository query per specialty in sequence and concatenates the
                    // results. This gives the initial count before the listener emits.
                    val allAvailableRequests = specialties.flatMap { specialty ->
                        jobRequestRepository.getAvailableJobRequestsBySpecialty(specialty)
                    }

                    println("📊 Solicitudes disponibles iniciales para ${user.name}: ${allAvailableRequests.size} (especialidades: $specialties)")
                    
                    // Suscribirse a cambios en tiempo real para mantener actualizada la UI
                    newRequestsJob?.cancel()
                    // Cancelling the previous listener first keeps repeated loads from stacking
                    // collectors. Because launchIn uses viewModelScope, the listener also stops
                    // when the ViewModel is cleared.
                    newRequestsJob = jobRequestRepository.getAvailableJobRequestsBySpecialtiesFlow(specialties)
                        .onEach { availableRequests ->
                            val updatedNewRequests = availableRequests.size
                            // Only newRequests is replaced here, so the other stats fields are
                            // left as they are.
                            _stats.value = _stats.value.copy(newRequests = updatedNewRequests)
                            println("🔄 Nuevas solicitudes actualizadas en tiempo real: $updatedNewRequests")
                        }
                        .launchIn(viewModelScope)
                    
                    allAvailableRequests.size
                } else {
                    0
                }

                // Obtener rating del usuario
                val rating = user.rating
                val totalReviews = completedJobs

                // Builds a fresh TechnicianStats instead of a copy, so error is not passed and
                // takes its default.
                _stats.value = TechnicianStats(
                    totalEarnings = totalEarnings.toDouble(),
                    completedJobs = completedJobs,
                    pendingJobs = pendingJobs,
                    newRequests = newRequests,
                    rating = rating,
                    totalReviews = totalReviews,
                    isLoading = false
                )

                println("✅ Estadísticas del técnico cargadas: Ganancias: $totalEarnings, Trabajos: $completedJobs, Nuevas: ${_stats.value.newRequests}, Rating: $rating")

            } catch (e: Exception) {
                // The earlier figures are kept and only the flags change, so the UI can show the
                // error alongside stale data.
                _stats.value = _stats.value.copy(
                    isLoading = false,
                    error = "Error cargando estadísticas: ${e.message}"
                )
                println("❌ Error cargando estadísticas del técnico: ${e.message}")
            }
        }
    }

    /**
     * Carga los trabajos completados recientes
     */
    fun loadRecentJobs(userId: String) {
        viewModelScope.launch {
            try {
                // Obtener trabajos completados recientes desde JobRequest
                val allJobRequests = jobRequestRepository.getJobRequestsByTechnician(userId)
                // Takes the first three completed jobs in the order the repository returns them,
                // with no sorting here. Fewer than three completed jobs yields a shorter list.
                val completedJobs = allJobRequests
                    .filter { it.status == com.example.henri5.data.model.JobStatus.COMPLETED }
                    .take(3)
                    .map { jobRequest ->
                        TechnicianRecentJob(
                            id = jobRequest.id,
                            serviceName = jobRequest.serviceName,
                            clientName = jobRequest.clientName,
                            date = formatDate(jobRequest.completedAt ?: jobRequest.createdAt),
                            amount = "${String.format("%,.0f", jobRequest.amount)} Bs",
                            status = "Completado"
                        )
                    }

                _recentJobs.value = completedJobs
                println("✅ Trabajos recientes reales cargados: ${completedJobs.size}")

            } catch (e: Exception) {
                println("❌ Error cargando trabajos recientes: ${e.message}")
                // On failure the list is emptied, so no stale jobs remain on screen.
                _recentJobs.value = emptyList()
            }
        }
    }

    /**
     * Formatea fecha de LocalDateTime
     */
    private fun formatDate(dateTime: LocalDateTime): String {
        return try {
            // Formats as day/month/four-digit year. If formatting throws, the catch returns a
            // placeholder text instead.
            val formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy")
            dateTime.format(formatter)
        } catch (e: Exception) {
            "Fecha no disponible"
        }
    }

    /**
     * Refresca todos los datos del técnico
     */
    fun refreshData(userId: String) {
        // Both calls launch separate coroutines and return at once, so the two loads run
        // concurrently with no fixed completion order.
        loadTechnicianStats(userId)
        loadRecentJobs(userId)
    }

    /**
     * Limpia errores
     */
    fun clearError() {
        // Clears only the error and leaves the loaded values and isLoading untouched.
        _stats.value = _stats.value.copy(error = null)
    }
}
