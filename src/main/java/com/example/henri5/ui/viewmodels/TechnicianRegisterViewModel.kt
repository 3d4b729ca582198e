/*
 * Registers an existing user as a technician: it loads the user, copies it with the technician
 * fields, and sends those fields as a map to the repository's update. Progress and outcome reach
 * the UI only through three flows: loading, error message and success. Each call resets all three
 * first, and loading is cleared when the work ends. The UI calls clearError and resetSuccess after
 * it has handled a message or a finished registration.
 */
package com.example.henri5.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.henri5.data.model.BankData
import com.example.henri5.data.model.Reference
import com.example.henri5.data.repository.UserRepository

import java.time.LocalDateTime

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class TechnicianRegisterViewModel : ViewModel() {
    
    /**
     * Created here rather than passed in, so each view model instance has its own repository.
     */
    private val userRepository = UserRepository()
    
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()
    
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()
    
    private val _isSuccess = MutableStateFlow(false)
    val isSuccess: StateFlow<Boolean> = _isSuccess.asStateFlow()
    
    /**
     * Returns at once and runs the work in viewModelScope, so the work is cancelled if the view
     * model is cleared.
     */
    fun registerTechnician(
        userId: String,
        name: String,
        email: String,
        phone: String,
        cedula: String,
        rif: String,
        bankData: BankData,
        specialty: String,
        references: List<Reference>
    ) {
        viewModelScope.launch {
            // The reset stops an error or success left over from an earlier call from showing
            // during this attempt.
            _isLoading.value = true
            _error.value = null
            _isSuccess.value = false
            
            try {
                // Obtener el usuario actual
                val currentUser = userRepository.getUserById(userId)
                // A null user ends with "Usuario no encontrado", and no update is sent.
                if (currentUser != null) {
                    // Crear servicios del técnico
                    val technicianServices = listOf(specialty)
                    
                    // Actualizar el usuario con los datos del técnico
                    val updatedUser = currentUser.copy(
                        name = name,
                        email = email,
                        phone = phone,
                        userType = "TECNICO",
                        cedula = cedula,
                        rif = rif,
                        bankData = bankData,
                        references = references,
                        services = technicianServices,
                        approved = false,
                        updatedAt = LocalDateTime.now().toString()
                    )
                    
                    // Actualizar en el repositorio
                    val updates = mapOf(
                        "name" to updatedUser.name,
                        "email" to updatedUser.email,
                        "phone" to updatedUser.phone,
                        "userType" to updatedUser.userType,
                        "cedula" to updatedUser.cedula,
                        "rif" to updatedUser.rif,
                        "bankData" to (updatedUser.bankData ?: emptyMap<String, Any>()),
                        "references" to updatedUser.references,
                        "services" to updatedUser.services,
                        "approved" to updatedUser.approved,
                        "updatedAt" to updatedUser.updatedAt
                    )
                    // Only the keys in the map are written. The copy sets approved to false
                    // whatever it was before, and sets updatedAt to local ISO-8601 text without a
                    // zone.
                    val success = userRepository.updateUser(userId, updates)
                    
                    if (success) {
                        println("✅ Técnico registrado exitosamente: $name")
                        _isSuccess.value = true
                    } else {
                        // A false result leaves isSuccess false and shows a generic message.
                        _error.value = "Error al registrar técnico"
                    }
                } else {
                    _error.value = "Usuario no encontrado"
                }
            } catch (e: Exception) {
                println("❌ Error registrando técnico: ${e.message}")
                // Catches exceptions from either repository call. A null message gives the text
                // "Error: null".
                _error.value = "Error: ${e.message}"
            } finally {
                // Runs after success, failure, exception or cancellation, so loading never stays
                // true.
                _isLoading.value = false
            }
        }
    }
    
    fun clearError() {
        _error.value = null
    }
    
    /**
     * Needed after acting on a success, because isSuccess stays true until this call or the next
     * registration.
     */
    fun resetSuccess() {
        _isSuccess.value = false
    }
}
