/*
 * Displays the status strings of a Firebase health check as five labelled lines and lets the user
 * run it again. The result is held in remembered state, so a rerun redraws every line.
 */
package com.example.henri5.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import com.example.henri5.data.FirebaseHealthCheck

/**
 * Shows the five lines of FirebaseHealthCheck; the button runs the check again.
 */
@Composable
fun NetworkDiagnosticScreen(navController: NavHostController) {
    val context = LocalContext.current
    // This initializer runs only on first composition; later checks come from the button. Both are
    // called directly on the main thread.
    var result by remember { mutableStateOf(FirebaseHealthCheck.runHealthCheck(context)) }

    PlainScreen("Diagnóstico de Red", { navController.popBackStack() }) {
        // Each pair renders as one line of label, colon and status, always in this order.
        listOf(
            "Firebase App" to result.firebaseAppStatus,
            "App Check" to result.appCheckStatus,
            "Auth" to result.authStatus,
            "Firestore" to result.firestoreStatus,
            "General" to result.overallStatus
        ).forEach { (label, status) -> Text("$label: $status", color = Color(0xFF1F2937)) }
        Button(
            onClick = { result = FirebaseHealthCheck.runHealthCheck(context) },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1565C0))
        ) { Text("Verificar de nuevo") }
    }
}
