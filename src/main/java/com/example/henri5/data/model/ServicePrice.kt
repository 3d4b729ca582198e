/*
 * Holds one priced service as an immutable record that kotlinx.serialization reads from and writes
 * to JSON, with snake_case keys mapped onto the camelCase properties.
 */
package com.example.henri5.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding still succeeds when a key is missing: absent fields
 * become an empty string, zero, true or an empty list.
 */
@Serializable
data class ServicePrice(
    val id: String = "",
    @SerialName("service_name")
    val serviceName: String = "",
    val category: String = "",
    @SerialName("base_price")
    val basePrice: Double = 0.0,
    val currency: String = "Bs.",
    @SerialName("last_updated")
    val lastUpdated: String = "",
    @SerialName("is_active")
    val isActive: Boolean = true,
    @SerialName("price_history")
    val priceHistory: List<PriceHistoryEntry> = emptyList(),
    @SerialName("created_at")
    val createdAt: String = "",
    @SerialName("updated_at")
    val updatedAt: String = ""
)
