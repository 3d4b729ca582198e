/*
 * One serializable past price with its date and reason; all fields are required.
 */
package com.example.henri5.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PriceHistoryEntry(
    val price: Double,
    val date: String,
    val reason: String
)
