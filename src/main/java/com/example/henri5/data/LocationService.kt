package com.example.henri5.data

import android.content.Context
import android.location.Location
import android.location.LocationManager

class LocationService(private val context: Context) {

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * The newest last known location of the GPS and network providers, or null when there is none
     * or location permission is missing.
     */
    suspend fun getCurrentLocation(): Location? {
        return try {
            listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
                .mapNotNull { locationManager.getLastKnownLocation(it) }
                .maxByOrNull { it.time }
        } catch (e: Exception) {
            println("❌ Error obteniendo ubicación: ${e.message}")
            null
        }
    }

    /**
     * Straight-line distance between two points, as text to show, e.g. "2.4 km".
     */
    fun getDistanceInfo(lat1: Double, lng1: Double, lat2: Double, lng2: Double): String {
        val results = FloatArray(1)
        Location.distanceBetween(lat1, lng1, lat2, lng2, results)
        return "%.1f km".format(results[0] / 1000)
    }
}
