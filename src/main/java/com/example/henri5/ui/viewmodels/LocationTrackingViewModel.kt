/*
 * Keeps a technician's tracking status and last known coordinates in one observable state and
 * writes them to the signed-in user's record through a repository. Starting or stopping tracking
 * only flips the online flag through setOnline. getCurrentLocationAndUpdate reads a device fix
 * from LocationService and passes it to updateLocation, which saves the coordinates and then
 * copies them into local state. Every public method except clearError launches its own coroutine
 * in viewModelScope, so their writes are not ordered against each other and state changes arrive
 * in completion order. Failures become an error message in the state, which stays until clearError
 * or a new start or fetch resets it.
 */
package com.example.henri5.ui.viewmodels

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.henri5.data.LocationService
import com.example.henri5.data.repository.UserRepository
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class LocationTrackingViewModel : ViewModel() {

    /**
     * Each ViewModel instance builds its own repository; every write goes through updateUser with
     * the current user's uid.
     */
    private val userRepository = UserRepository()
    /**
     * Only currentUser is read from auth, to find whose record to update.
     */
    private val auth = FirebaseAuth.getInstance()

    /**
     * The mutable flow is private, and collectors get the read-only view below. Every change
     * replaces the whole value through copy, so fields the change does not name keep their earlier
     * values.
     */
    private val _locationState = MutableStateFlow(LocationState())
    val locationState: StateFlow<LocationState> = _locationState.asStateFlow()

    /**
     * Iniciar seguimiento de ubicación
     */
    fun startLocationTracking(context: Context) {
        viewModelScope.launch {
            try {
                // Any earlier error is cleared before the new attempt, so the UI does not keep
                // showing an old failure.
                _locationState.value = _locationState.value.copy(isLoading = true, error = null)

                // Solo marca al técnico como online
                setOnline(true)

                // setOnline returns as soon as its coroutine is launched, so the remote write may
                // still be running when this line logs.
                println("📍 Seguimiento de ubicación iniciado")

            } catch (e: Exception) {
                _locationState.value = _locationState.value.copy(
                    isLoading = false,
                    error = "Error iniciando seguimiento: ${e.message}"
                )
                println("❌ Error iniciando seguimiento: ${e.message}")
            }
        }
    }

    /**
     * Detener seguimiento de ubicación
     */
    fun stopLocationTracking(context: Context) {
        viewModelScope.launch {
            try {
                // Marcar como offline
                setOnline(false)

                // isOnline is set to false here right away, whatever the outcome of the write that
                // setOnline starts. If that write succeeds, setOnline sets the same value again.
                _locationState.value = _locationState.value.copy(
                    isLoading = false,
                    isOnline = false
                )

                println("🛑 Seguimiento de ubicación detenido")

            } catch (e: Exception) {
                _locationState.value = _locationState.value.copy(
                    error = "Error deteniendo seguimiento: ${e.message}"
                )
                println("❌ Error deteniendo seguimiento: ${e.message}")
            }
        }
    }

    /**
     * Actualizar ubicación del técnico
     */
    fun updateLocation(latitude: Double, longitude: Double) {
        viewModelScope.launch {
            try {
                // With no signed-in user the coroutine ends silently, with no write and no error
                // in the state.
                val currentUser = auth.currentUser ?: return@launch

                // Usar Map
                val locationData = mapOf(
                    "latitude" to latitude,
                    "longitude" to longitude,
                    "lastLocationUpdate" to java.time.LocalDateTime.now().toString()
                )

                // Actualizar usuario
                val success = userRepository.updateUser(currentUser.uid, locationData)

                // Local coordinates change only after the repository reports success, so the state
                // never shows a position that was not saved.
                if (success) {
                    // Actualizar estado local
                    _locationState.value = _locationState.value.copy(
                        latitude = latitude,
                        longitude = longitude
                    )

                    println("📍 Ubicación actualizada: $latitude, $longitude")
                } else {
                    _locationState.value = _locationState.value.copy(
                        error = "Error actualizando ubicación"
                    )
                }

            } catch (e: Exception) {
                _locationState.value = _locationState.value.copy(
                    error = "Error actualizando ubicación: ${e.message}"
                )
                println("❌ Error actualizando ubicación: ${e.message}")
            }
        }
    }

    /**
     * Obtener ubicación actual y actualizarla
     */
    fun getCurrentLocationAndUpdate(context: Context) {
        viewModelScope.launch {
            try {
                _locationState.value = _locationState.value.copy(isLoading = true, error = null)

                // A new LocationService is built on each call from the given context.
                val locationService = LocationService(context)
                val location = locationService.getCurrentLocation()

                // A null result means the device gave no fix; it is reported as an error instead
                // of writing coordinates.
                if (location != null) {
                    // Actualizar ubicación
                    updateLocation(location.latitude, location.longitude)

                    println("📍 Ubicación obtenida del dispositivo: ${location.latitude}, ${location.longitude}")
                } else {
                    _locationState.value = _locationState.value.copy(
                        isLoading = false,
                        error = "No se pudo obtener la ubicación del dispositivo"
                    )
                    println("❌ No se pudo obtener la ubicación del dispositivo")
                }

            } catch (e: Exception) {
                _locationState.value = _locationState.value.copy(
                    isLoading = false,
                    error = "Error obteniendo ubicación: ${e.message}"
                )
                println("❌ Error obteniendo ubicación: ${e.message}")
            }
        }
    }

    /**
     * Marcar técnico como online/offline
     */
    private fun setOnline(isOnline: Boolean) {
        // This is a separate coroutine, so the try/catch blocks of the callers never see its
        // exceptions; it reports its own failures into the state.
        viewModelScope.launch {
            try {
                val currentUser = auth.currentUser ?: return@launch

                // Usar Map
                val statusData = mapOf(
                    "isOnline" to isOnline,
                    "lastLocationUpdate" to java.time.LocalDateTime.now().toString()
                )

                // The status change also stamps lastLocationUpdate with the local time as ISO-8601
                // text without a zone offset.
                val success = userRepository.updateUser(currentUser.uid, statusData)

                if (success) {
                    _locationState.value = _locationState.value.copy(isOnline = isOnline)
                    println("${if (isOnline) "🟢" else "🔴"} Técnico ${if (isOnline) "online" else "offline"}")
                } else {
                    _locationState.value = _locationState.value.copy(
                        error = "Error actualizando estado online"
                    )
                }

            } catch (e: Exception) {
                _locationState.value = _locationState.value.copy(
                    error = "Error actualizando estado online: ${e.message}"
                )
                println("❌ Error actualizando estado online: ${e.message}")
            }
        }
    }

    /**
     * Limpiar errores
     */
    fun clearError() {
        // Only the error field is reset; loading, online status and coordinates keep their values.
        _locationState.value = _locationState.value.copy(error = null)
    }
}
