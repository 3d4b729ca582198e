package com.example.henri5.data.models

import java.util.Date

/**
 * A wallet movement in the transactions collection. A deposit starts PENDING and becomes
 * COMPLETED when confirmed or CANCELLED when rejected.
 */
data class Transaction(
    val id: String = "",
    val userId: String = "",
    val type: String = "DEPOSIT",
    val amount: Double = 0.0,
    val status: String = "PENDING",
    val paymentMethod: String = "",
    val reference: String? = null,
    val description: String = "",
    val cancellationReason: String? = null,
    val createdAt: Date? = null
)
