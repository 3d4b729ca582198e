/*
 * Shows the technician's online switch, an optional tracking error and a log-out button. The
 * switch and the error both come from LocationTrackingViewModel's state flow, and toggling the
 * switch asks that view model to start or stop tracking with the current context. Logging out goes
 * through the activity-scoped AuthViewModel before navigating to login.
 */
package com.example.henri5.ui.screens

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.example.henri5.ui.viewmodels.AuthViewModel
import com.example.henri5.ui.viewmodels.LocationTrackingViewModel

/**
 * Online / offline and log out. The AuthViewModel is the activity's (the one NavGraph shares), so
 * logging out here also clears the signed-in user the login route reads.
 */
@Composable
fun TechnicianSettingsScreen(
    navController: NavController,
    onNavigateBack: () -> Unit,
    locationViewModel: LocationTrackingViewModel = viewModel(),
    authViewModel: AuthViewModel = viewModel(LocalContext.current as ComponentActivity)
) {
    val context = LocalContext.current
    // collectAsState recomposes the row and the error text whenever the view model emits a new
    // state.
    val locationState by locationViewModel.locationState.collectAsState()
    PlainScreen("Configuración", onNavigateBack) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(if (locationState.isOnline) "En línea" else "Desconectado", Modifier.weight(1f))
            // checked is read from the state, not from the toggle, so the switch only moves once
            // the view model emits a new isOnline.
            Switch(
                checked = locationState.isOnline,
                onCheckedChange = {
                    if (it) locationViewModel.startLocationTracking(context) else locationViewModel.stopLocationTracking(context)
                }
            )
        }
        // Drawn in red only while error is non-null.
        locationState.error?.let { Text(it, color = Color(0xFFDC2626)) }
        // logout runs before the navigation, so login is reached with the user already cleared;
        // popUpTo(0) with inclusive is asked to drop the earlier stack.
        Button(
            onClick = {
                authViewModel.logout()
                navController.navigate("login") { popUpTo(0) { inclusive = true } }
            },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFDC2626))
        ) { Text("Cerrar Sesión") }
    }
}
