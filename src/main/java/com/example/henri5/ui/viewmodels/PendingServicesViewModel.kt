/*
 * Holds a client's job requests and a service rating as read-only state flows for the screen.
 * Requests reach the shared list in one of two ways: a one-off fetch, which also drives the
 * loading flag and the error message, or a live listener that overwrites the list on each
 * emission. Whichever writes last wins. A rating is published as a success at once, with no
 * repository call, and stays until it is cleared.
 */
package com.example.henri5.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.henri5.data.model.JobRequest
import com.example.henri5.data.model.ServiceRating
import com.example.henri5.data.repository.JobRequestRepository
import com.example.henri5.data.repository.ServiceRepository

import kotlin.Result

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * ViewModel para manejar servicios pendientes, calificación y Solicitud de trabajos
 */
class PendingServicesViewModel(
    private val serviceRepository: ServiceRepository = ServiceRepository(),
    private val jobRequestRepository: JobRequestRepository = JobRequestRepository()
) : ViewModel() {

    // Estado para calificaciones
    private val _ratingResult = MutableStateFlow<Result<ServiceRating>?>(null)
    /**
     * Null means no rating has been submitted since the last clear.
     */
    val ratingResult: StateFlow<Result<ServiceRating>?> = _ratingResult

    // Estado para solicitudes del cliente
    private val _clientJobRequests = MutableStateFlow<List<JobRequest>>(emptyList())
    val clientJobRequests: StateFlow<List<JobRequest>> = _clientJobRequests.asStateFlow()

    // Estado de carga
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    // Error handling
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    /**
     * Cargar solicitudes de trabajo del cliente
     */
    fun loadClientJobRequests(clientId: String) {
        // The finally block resets loading whether the fetch succeeded or threw.
        viewModelScope.launch {
            try {
                _isLoading.value = true
                _error.value = null

                val requests = jobRequestRepository.getJobRequestsByClient(clientId)
                _clientJobRequests.value = requests

                println("📋 Cargadas ${requests.size} solicitudes del cliente")

            } catch (e: Exception) {
                // On failure the list keeps its previous contents.
                _error.value = "Error cargando solicitudes: ${e.message}"
                println("❌ Error cargando solicitudes del cliente: ${e.message}")
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Escuchar cambios en tiempo real de las solicitudes del cliente
     */
    fun startClientJobRequestsListener(clientId: String) {
        // launchIn ties the collection to viewModelScope, so it stops when the ViewModel is
        // cleared. Each call adds another collector, and neither loading nor error is updated.
        viewModelScope.launch {
            jobRequestRepository.getJobRequestsByClientFlow(clientId)
                .onEach { requests ->
                    _clientJobRequests.value = requests
                    println("🔄 Solicitudes del cliente actualizadas: ${requests.size}")
                }
                .launchIn(viewModelScope)
        }
    }

    /**
     * Publica la calificación como resultado exitoso
     */
    fun submitServiceRating(rating: ServiceRating) {
        viewModelScope.launch {
            _ratingResult.value = Result.success(rating)
        }
    }

    /**
     * Limpiar resultados
     */
    fun clearResult() {
        // Clearing to null lets a later submission of an equal rating emit again, since a
        // StateFlow skips a value equal to its current one.
        _ratingResult.value = null
    }
}
