/*
 * Keeps the state for an admin price screen as read-only StateFlows backed by private mutable
 * ones, fed by a PriceRepository. The init block starts two long-running collectors, one for
 * service prices and one for the price configuration. Updates and the inflation adjustment run in
 * viewModelScope, raise isLoading around the repository call, and report through successMessage or
 * error. All operations share one error flow, so the latest failure replaces any earlier message.
 */
package com.example.henri5.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.henri5.data.model.PriceConfig
import com.example.henri5.data.model.ServicePrice
import com.example.henri5.data.repository.PriceRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AdminPricesViewModel : ViewModel() {
    
    /**
     * Created directly rather than injected, so each view model instance has its own repository.
     */
    private val priceRepository = PriceRepository()
    
    private val _servicePrices = MutableStateFlow<List<ServicePrice>>(emptyList())
    val servicePrices: StateFlow<List<ServicePrice>> = _servicePrices.asStateFlow()
    
    /**
     * Stays null until the configuration flow emits its first value.
     */
    private val _priceConfig = MutableStateFlow<PriceConfig?>(null)
    val priceConfig: StateFlow<PriceConfig?> = _priceConfig.asStateFlow()
    
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()
    
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()
    
    private val _successMessage = MutableStateFlow<String?>(null)
    val successMessage: StateFlow<String?> = _successMessage.asStateFlow()
    
    /**
     * Both collectors start here, so calling loadPrices or loadPriceConfig again adds a second
     * collector writing to the same state.
     */
    init {
        loadPrices()
        loadPriceConfig()
    }
    
    fun loadPrices() {
        viewModelScope.launch {
            try {
                _isLoading.value = true
                _error.value = null
                
                // collect suspends for as long as the flow stays active, so the finally block, and
                // with it isLoading going back to false, runs only when the flow completes,
                // throws, or the scope is cancelled.
                priceRepository.getServicePricesFlow().collect { prices ->
                    _servicePrices.value = prices
                }
            } catch (e: Exception) {
                // If the exception has no message, the string template inserts the text "null".
                _error.value = "Error al cargar precios: ${e.message}"
            } finally {
                _isLoading.value = false
            }
        }
    }
    
    fun loadPriceConfig() {
        viewModelScope.launch {
            try {
                // Unlike loadPrices, this never touches isLoading, so a slow configuration load
                // shows no progress.
                priceRepository.getPriceConfigFlow().collect { config ->
                    _priceConfig.value = config
                }
            } catch (e: Exception) {
                _error.value = "Error al cargar configuración: ${e.message}"
            }
        }
    }
    
    fun updateServicePrice(serviceId: String, newPrice: Double, reason: String = "Ajuste manual") {
        viewModelScope.launch {
            try {
                _isLoading.value = true
                _error.value = null
                // Both messages are cleared first, so the screen shows only the outcome of this
                // call.
                _successMessage.value = null
                
                // Validation happens before any write, so a rejected price never reaches the
                // repository.
                if (priceRepository.validatePrice(newPrice)) {
                    val result = priceRepository.updateServicePrice(serviceId, newPrice, reason)
                    if (result) {
                        _successMessage.value = "Precio actualizado exitosamente"
                    } else {
                        // Covers a false result from the repository without an exception.
                        _error.value = "Error al actualizar precio"
                    }
                } else {
                    _error.value = "El precio debe ser mayor a 0"
                }
            } catch (e: Exception) {
                _error.value = "Error al actualizar precio: ${e.message}"
            } finally {
                _isLoading.value = false
            }
        }
    }
    
    fun adjustPricesForInflation() {
        viewModelScope.launch {
            try {
                _isLoading.value = true
                _error.value = null
                _successMessage.value = null
                
                val result = priceRepository.adjustPricesForInflation()
                if (result) {
                    _successMessage.value = "Precios ajustados automáticamente por inflación"
                } else {
                    _error.value = "Error al ajustar precios"
                }
            } catch (e: Exception) {
                _error.value = "Error al ajustar precios: ${e.message}"
            } finally {
                _isLoading.value = false
            }
        }
    }
    
    /**
     * Resets both outcome messages together, while clearError leaves successMessage untouched.
     */
    fun clearMessages() {
        _error.value = null
        _successMessage.value = null
    }
    
    /**
     * Limpia el error y pasa por el estado de carga; no guarda precios
     */
    fun saveAllPrices() {
        viewModelScope.launch {
            try {
                _isLoading.value = true
                _error.value = null
            } finally {
                // Runs right after the flag is set, since the try block itself does no work.
                _isLoading.value = false
            }
        }
    }
    
    /**
     * Limpia el mensaje de error
     */
    fun clearError() {
        _error.value = null
    }
}
