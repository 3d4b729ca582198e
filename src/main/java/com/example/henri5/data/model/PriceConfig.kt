/*
 * Carries price settings for kotlinx.serialization, mapping snake_case keys onto camelCase
 * properties.
 */
package com.example.henri5.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each property has a default, so absent keys still decode.
 */
@Serializable
data class PriceConfig(
    val id: String = "",
    @SerialName("inflation_rate") val inflationRate: Double = 0.0,
    @SerialName("last_adjustment") val lastAdjustment: String = "",
    @SerialName("auto_adjust") val autoAdjust: Boolean = false,
    @SerialName("currency_symbol") val currencySymbol: String = "Bs.",
    @SerialName("decimal_places") val decimalPlaces: Int = 2
)
