package com.example.henri5.ui.screens

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.example.henri5.ui.viewmodels.AuthViewModel
import com.example.henri5.ui.viewmodels.LocationTrackingViewModel

/**
 * Online / offline and log out. The AuthViewModel is the activity's (the one NavGraph shares), so
 * logging out here also clears the signed-in user the login route reads.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TechnicianSettingsScreen(
    navController: NavController,
    onNavigateBack: () -> Unit,
    locationViewModel: LocationTrackingViewModel = viewModel(),
    authViewModel: AuthViewModel = viewModel(LocalContext.current as ComponentActivity)
) {
    val context = LocalContext.current
    val locationState by locationViewModel.locationState.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Configuración") },
                navigationIcon = { IconButton(onClick = onNavigateBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Volver") } }
            )
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(if (locationState.isOnline) "En línea" else "Desconectado", Modifier.weight(1f))
                Switch(
                    checked = locationState.isOnline,
                    onCheckedChange = {
                        if (it) locationViewModel.startLocationTracking(context) else locationViewModel.stopLocationTracking(context)
                    }
                )
            }
            locationState.error?.let { Text(it, color = Color(0xFFDC2626)) }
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
}
