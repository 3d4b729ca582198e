/*
 * Holds one user's wallet screen state as StateFlows the UI observes, backed by a
 * TransactionRepository this view model creates itself. Balance, transaction list, loading flag
 * and error each have their own flow, and balance and transactions are also copied into a combined
 * WalletState. An init-time collector mirrors the repository's transaction flow into both places
 * for the view model's lifetime. Each action launches in viewModelScope, sets loading and clears
 * the error, calls the repository, and resets loading in finally. Deposit, confirm and cancel call
 * loadWalletData on success, which re-reads the balance and starts the listener that onCleared
 * stops.
 */
package com.example.henri5.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.henri5.data.models.Transaction
import com.example.henri5.data.repository.TransactionRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class WalletViewModel : ViewModel() {
    
    /**
     * Owned by this instance rather than injected, so the listener it starts lives and stops with
     * this view model.
     */
    private val transactionRepository = TransactionRepository()
    
    /**
     * Errors are published only on the separate error flow. The error field here is only ever
     * written by clearError, which sets it to null.
     */
    private val _state = MutableStateFlow(WalletState())
    val state: StateFlow<WalletState> = _state.asStateFlow()
    
    private val _balance = MutableStateFlow(0.0)
    val balance: StateFlow<Double> = _balance.asStateFlow()
    
    private val _transactions = MutableStateFlow<List<Transaction>>(emptyList())
    val transactions: StateFlow<List<Transaction>> = _transactions.asStateFlow()
    
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()
    
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()
    
    init {
        // Observar cambios en tiempo real
        viewModelScope.launch {
            // Runs until viewModelScope is cancelled. Every emission replaces the whole list in
            // both flows, including a list set earlier by loadPendingTransactions.
            transactionRepository.transactionsFlow.collect { transactionsList ->
                _transactions.value = transactionsList
                _state.value = _state.value.copy(transactions = transactionsList)
                println("🔄 Transacciones actualizadas en ViewModel: ${transactionsList.size}")
            }
        }
    }
    
    /**
     * Only the balance is a one-time read. The transaction list is not set here; it arrives later
     * through the collector in init once the listener pushes data.
     */
    fun loadWalletData(userId: String) {
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            
            try {
                // Cargar saldo actual
                val currentBalance = transactionRepository.getUserBalance(userId)
                _balance.value = currentBalance
                
                // Iniciar escucha en tiempo real de transacciones
                transactionRepository.startUserTransactionsListener(userId)
                
                // This only updates the state copy; the separate isLoading flow is reset in
                // finally so it also clears on failure.
                _state.value = _state.value.copy(
                    balance = currentBalance,
                    isLoading = false
                )
                
                println("✅ Datos de billetera cargados. Saldo: $currentBalance")
                
            } catch (e: Exception) {
                // On failure the previous balance stays in both balance and state.
                _error.value = "Error cargando datos: ${e.message}"
                println("❌ Error cargando datos de billetera: ${e.message}")
            } finally {
                // Finally also runs if the coroutine is cancelled, so loading never stays stuck
                // true from this call.
                _isLoading.value = false
            }
        }
    }
    
    fun requestDeposit(
        userId: String,
        amount: Double,
        paymentMethod: String,
        reference: String? = null,
        description: String = "Recarga de billetera"
    ) {
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            
            try {
                // A null id means the repository failed without throwing. It is handled by the
                // else branch below.
                val transactionId = transactionRepository.createDepositTransaction(
                    userId = userId,
                    amount = amount,
                    paymentMethod = paymentMethod,
                    reference = reference,
                    description = description
                )
                
                // loadWalletData starts its own coroutine, so its loading and error updates run
                // independently of this call's finally block.
                if (transactionId != null) {
                    _state.value = _state.value.copy(
                        isLoading = false,
                        lastTransactionId = transactionId
                    )
                    println("✅ Solicitud de depósito creada: $transactionId")
                    
                    // Recargar datos para mostrar la nueva transacción
                    loadWalletData(userId)
                } else {
                    _error.value = "Error creando solicitud de depósito"
                }
                
            } catch (e: Exception) {
                _error.value = "Error: ${e.message}"
                println("❌ Error solicitando depósito: ${e.message}")
            } finally {
                _isLoading.value = false
            }
        }
    }
    
    fun confirmDeposit(transactionId: String, userId: String) {
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            
            try {
                // The new balance is not computed here; it comes from the repository when
                // loadWalletData reloads.
                val success = transactionRepository.confirmDepositTransaction(transactionId)
                
                if (success) {
                    println("✅ Depósito confirmado exitosamente")
                    
                    // Recargar datos para mostrar el saldo actualizado
                    loadWalletData(userId)
                    
                } else {
                    _error.value = "Error confirmando depósito"
                }
                
            } catch (e: Exception) {
                _error.value = "Error: ${e.message}"
                println("❌ Error confirmando depósito: ${e.message}")
            } finally {
                _isLoading.value = false
            }
        }
    }
    
    fun cancelTransaction(transactionId: String, reason: String, userId: String) {
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            
            try {
                // The reason string is passed through unchanged to the repository.
                val success = transactionRepository.cancelTransaction(transactionId, reason)
                
                if (success) {
                    println("✅ Transacción cancelada exitosamente")
                    
                    // Recargar datos para mostrar el estado actualizado
                    loadWalletData(userId)
                    
                } else {
                    _error.value = "Error cancelando transacción"
                }
                
            } catch (e: Exception) {
                _error.value = "Error: ${e.message}"
                println("❌ Error cancelando transacción: ${e.message}")
            } finally {
                _isLoading.value = false
            }
        }
    }
    
    /**
     * Not tied to a user id. The pending list shown here is replaced as soon as the transaction
     * listener emits again.
     */
    fun loadPendingTransactions() {
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            
            try {
                val pendingTransactions = transactionRepository.getPendingTransactions()
                
                _transactions.value = pendingTransactions
                _state.value = _state.value.copy(
                    transactions = pendingTransactions,
                    isLoading = false
                )
                
                println("✅ Transacciones pendientes cargadas: ${pendingTransactions.size}")
                
            } catch (e: Exception) {
                _error.value = "Error cargando transacciones: ${e.message}"
                println("❌ Error cargando transacciones pendientes: ${e.message}")
            } finally {
                _isLoading.value = false
            }
        }
    }
    
    /**
     * The local balance changes only after the repository reports success. For example,
     * updateBalance(u, 50.0) returning false keeps the old value and sets an error.
     */
    fun updateBalance(userId: String, newBalance: Double) {
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            
            try {
                val success = transactionRepository.updateUserBalance(userId, newBalance)
                
                if (success) {
                    _balance.value = newBalance
                    _state.value = _state.value.copy(
                        balance = newBalance,
                        isLoading = false
                    )
                    println("✅ Saldo actualizado: $newBalance")
                } else {
                    _error.value = "Error actualizando saldo"
                }
                
            } catch (e: Exception) {
                _error.value = "Error: ${e.message}"
                println("❌ Error actualizando saldo: ${e.message}")
            } finally {
                _isLoading.value = false
            }
        }
    }
    
    /**
     * Clears both error sources so a screen reading either the error flow or WalletState.error
     * sees no error.
     */
    fun clearError() {
        _error.value = null
        _state.value = _state.value.copy(error = null)
    }
    
    /**
     * Stopping the listener here matters because the repository keeps it running; the init
     * collector itself ends when viewModelScope is cancelled.
     */
    override fun onCleared() {
        super.onCleared()
        // Detener escucha cuando se destruye el ViewModel
        transactionRepository.stopUserTransactionsListener()
    }
}
