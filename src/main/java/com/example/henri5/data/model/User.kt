/*
 * A serializable user record holding account, wallet, provider and location data, with a default
 * for every property so a user can be built from partial input.
 */
package com.example.henri5.data.model

import kotlinx.serialization.Serializable

/**
 * With kotlinx.serialization, a property missing from decoded input takes its default, and a
 * property still equal to its default is left out when encoding unless encodeDefaults is on.
 */
@Serializable
data class User(
    val id: String = "",
    val name: String = "",
    val email: String = "",
    val phone: String = "",
    val userType: String = "CLIENTE",
    val walletBalance: Double = 0.0,
    val createdAt: String = "",
    val updatedAt: String = "",
    
    // Campos para proveedores
    val cedula: String = "",
    val rif: String = "",
    val bankData: BankData? = null,
    val references: List<Reference> = emptyList(),
    val services: List<String> = emptyList(),
    val rating: Double = 0.0,
    val totalServices: Int = 0,
    val approved: Boolean = false,
    
    // Geolocation fields
    val address: String = "",
    val latitude: Double? = null,
    val longitude: Double? = null,
    val isOnline: Boolean = false,
    val lastLocationUpdate: String = "",

    val specialties: List<String> = emptyList(),
    val fcmToken: String? = null
)
