/*
 * Holds tracking, position, online, loading and error status as one immutable value.
 */
package com.example.henri5.ui.viewmodels

/**
 * Latitude and longitude default to null rather than zero, so a missing position stays distinct
 * from a real one.
 */
data class LocationState(
    val isTracking: Boolean = false,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val isOnline: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null
)
