/*
 * Keeps the service price list in a state flow fed by a live repository collection that starts on
 * construction, and answers lookups against whatever list is current. The collection suspends for
 * as long as the flow runs, so the loading flag stays true until the flow ends or fails, not just
 * until the first emission. Lookups read only the current snapshot, so before the first emission
 * they see an empty list and return their fallbacks.
 */
package com.example.henri5.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.henri5.data.model.ServicePrice
import com.example.henri5.data.repository.PriceRepository

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ServicePricesViewModel : ViewModel() {
    private val priceRepository = PriceRepository()
    private val _servicePrices = MutableStateFlow<List<ServicePrice>>(emptyList())
    val servicePrices: StateFlow<List<ServicePrice>> = _servicePrices.asStateFlow()
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()
    // The live collection of the prices; it follows every change while it runs.
    private var pricesJob: Job? = null
    init {
        loadServicePrices()
    }

    private fun loadServicePrices() {
        pricesJob = viewModelScope.launch {
            try {
                _isLoading.value = true
                _error.value = null
                priceRepository.getServicePricesFlow().collect { prices ->
                    _servicePrices.value = prices
                    println("📊 Precios cargados desde Firebase: ${prices.size} servicios")
                }
            } catch (e: Exception) {
                _error.value = "Error cargando precios: ${e.message}"
                println("❌ Error cargando precios: ${e.message}")
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun getServicePrice(serviceId: String): Double {
        // For example, an unknown id, or a call made before prices arrive, returns 0.0.
        return _servicePrices.value.find { it.id == serviceId }?.basePrice ?: 0.0
    }

    fun getFormattedServicePrice(serviceId: String): String {
        val price = getServicePrice(serviceId)
        // Prices are rounded to whole numbers, so 149.6 gives "150 Bs."; a zero price, including
        // the missing-id fallback, gives the not-available text.
        return if (price > 0) {
            "${String.format("%.0f", price)} Bs."
        } else {
            "Precio no disponible"
        }
    }

    fun findServiceByName(serviceName: String): ServicePrice? {
        return _servicePrices.value.find {
            // Either field may match, case-insensitively, and the first hit in list order is
            // returned, inactive entries included.
            it.serviceName.equals(serviceName, ignoreCase = true) ||
                    it.id.equals(serviceName, ignoreCase = true)
        }
    }

    fun getServicesByCategory(category: String): List<ServicePrice> {
        return _servicePrices.value.filter {
            it.category.equals(category, ignoreCase = true) && it.isActive
        }
    }

    /**
     * The safe call with != true also treats a job that was never started as ended.
     */
    fun refreshPrices() {
        // A new collection starts only once the live one has ended (failed or finished).
        if (pricesJob?.isActive != true) loadServicePrices()
    }
}
