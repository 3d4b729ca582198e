/*
 * Runs a one-shot check of the Firebase setup and returns one display string per component.
 * runHealthCheck calls each private check in turn and writes its string into a fresh
 * HealthCheckResult, then logs the whole result. Each component check catches its own exception
 * and turns it into a ❌ message, so one failing component does not stop the rest. Only an
 * exception that escapes those steps reaches the outer catch, which sets overallStatus to an ERROR
 * text and skips the summary log. The object keeps no state between calls.
 */
package com.example.henri5.data

import android.content.Context
import android.util.Log

import com.google.firebase.FirebaseApp
import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore

object FirebaseHealthCheck {
    
    private const val TAG = "FirebaseHealthCheck"

    /**
     * Verifica el estado general de Firebase
     */
    fun runHealthCheck(context: Context): HealthCheckResult {
        // Every field starts as "No verificado", so a field not reached before an exception keeps
        // that text in the returned result.
        val result = HealthCheckResult()
        
        try {
            Log.d(TAG, "🏥 Iniciando verificación de salud de Firebase...")
            
            // Verificar Firebase App
            result.firebaseAppStatus = checkFirebaseApp()
            
            // Verificar App Check
            result.appCheckStatus = checkAppCheck()
            
            // Verificar Auth
            result.authStatus = checkAuth()
            
            // Verificar Firestore
            result.firestoreStatus = checkFirestore()
            
            // Verificar configuración general
            result.overallStatus = checkOverallConfiguration(context)
            
            Log.d(TAG, "🏥 Verificación de salud completada")
            // Reached only when every check has returned; the outer catch skips this summary.
            logHealthCheckResult(result)
            
        } catch (e: Exception) {
            Log.e(TAG, "💥 Error en verificación de salud: ${e.message}")
            // Only overallStatus is overwritten; component fields already filled keep their
            // values.
            result.overallStatus = "ERROR: ${e.message}"
        }
        
        return result
    }

    private fun checkFirebaseApp(): String {
        return try {
            // getInstance() throws when the default app was never initialized, which selects the ❌
            // branch with the exception message.
            val app = FirebaseApp.getInstance()
            "✅ Firebase App inicializado: ${app.name}"
        } catch (e: Exception) {
            "❌ Firebase App no inicializado: ${e.message}"
        }
    }

    private fun checkAppCheck(): String {
        return try {
            // The instance is fetched only to see whether the call throws; getting it without an
            // exception is enough for ✅.
            val appCheck = FirebaseAppCheck.getInstance()
            "✅ App Check disponible"
        } catch (e: Exception) {
            "❌ App Check no disponible: ${e.message}"
        }
    }

    private fun checkAuth(): String {
        return try {
            val auth = FirebaseAuth.getInstance()
            "✅ Firebase Auth disponible"
        } catch (e: Exception) {
            "❌ Firebase Auth no disponible: ${e.message}"
        }
    }

    private fun checkFirestore(): String {
        return try {
            val firestore = FirebaseFirestore.getInstance()
            "✅ Firestore disponible"
        } catch (e: Exception) {
            "❌ Firestore no disponible: ${e.message}"
        }
    }

    private fun checkOverallConfiguration(context: Context): String {
        // Collects problem labels. An empty list gives ✅; otherwise the labels are joined with ",
        // ", so two failures give "⚠️ Problemas detectados: App Check no funciona, Firebase no
        // inicializado".
        val issues = mutableListOf<String>()
        
        // Verificar que App Check funcione
        if (!AppCheckConfig.isAppCheckWorking()) {
            issues.add("App Check no funciona")
        }
        
        // Verificar que Firebase esté inicializado
        try {
            // Repeats checkFirebaseApp's probe so that the overall status counts an uninitialized
            // app as an issue.
            FirebaseApp.getInstance()
        } catch (e: Exception) {
            issues.add("Firebase no inicializado")
        }
        
        return if (issues.isEmpty()) {
            "✅ Configuración correcta"
        } else {
            "⚠️ Problemas detectados: ${issues.joinToString(", ")}"
        }
    }

    private fun logHealthCheckResult(result: HealthCheckResult) {
        Log.d(TAG, "📊 RESULTADO DE VERIFICACIÓN DE SALUD:")
        Log.d(TAG, "   Firebase App: ${result.firebaseAppStatus}")
        Log.d(TAG, "   App Check: ${result.appCheckStatus}")
        Log.d(TAG, "   Auth: ${result.authStatus}")
        Log.d(TAG, "   Firestore: ${result.firestoreStatus}")
        Log.d(TAG, "   General: ${result.overallStatus}")
    }

    /**
     * The fields are mutable so runHealthCheck can fill them one at a time, and each holds a
     * display string, not a boolean.
     */
    data class HealthCheckResult(
        var firebaseAppStatus: String = "No verificado",
        var appCheckStatus: String = "No verificado",
        var authStatus: String = "No verificado",
        var firestoreStatus: String = "No verificado",
        var overallStatus: String = "No verificado"
    )
}
