/*
 * A wallet snapshot whose defaults are an empty transaction list, a zero balance, not loading, and
 * no error.
 */
package com.example.henri5.ui.viewmodels

import com.example.henri5.data.models.Transaction

data class WalletState(
    val transactions: List<Transaction> = emptyList(),
    val balance: Double = 0.0,
    val isLoading: Boolean = false,
    val lastTransactionId: String? = null,
    val error: String? = null
)
