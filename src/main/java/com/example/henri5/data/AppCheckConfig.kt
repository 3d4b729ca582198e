package com.example.henri5.data

import android.util.Log
import com.google.firebase.appcheck.FirebaseAppCheck

/**
 * Estado de Firebase App Check para la verificación de salud.
 */
object AppCheckConfig {

    private const val TAG = "AppCheckConfig"

    /**
     * True when the App Check instance can be obtained; no token is requested.
     */
    fun isAppCheckWorking(): Boolean {
        return try {
            FirebaseAppCheck.getInstance()
            true
        } catch (e: Exception) {
            Log.e(TAG, "App Check no disponible: ${e.message}")
            false
        }
    }
}
