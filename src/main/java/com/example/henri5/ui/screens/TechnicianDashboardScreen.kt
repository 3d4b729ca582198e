/*
 * Builds the technician's home from three view models. AuthViewModel gives the user,
 * TechnicianDashboardViewModel loads stats and recent jobs for that user's id, and
 * LocationTrackingViewModel owns the online switch and location updates. Data loads when the user
 * id first becomes known or changes, and again on the refresh action. Everything shown is read
 * from the collected flows. The body is one scrolling column holding a presence card, stat tiles,
 * the rating, navigation buttons and the recent jobs.
 */
package com.example.henri5.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.example.henri5.ui.viewmodels.AuthViewModel
import com.example.henri5.ui.viewmodels.LocationTrackingViewModel
import com.example.henri5.ui.viewmodels.TechnicianDashboardViewModel

/**
 * The technician's home (route "technician_dashboard"): online / offline, stats, recent completed
 * jobs, and the way to requests, history, wallet, settings and services.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TechnicianDashboardScreen(
    navController: NavController,
    authViewModel: AuthViewModel,
    dashboardViewModel: TechnicianDashboardViewModel = viewModel(),
    locationViewModel: LocationTrackingViewModel = viewModel()
) {
    // The location calls need a Context; it is captured by the click lambdas below.
    val context = LocalContext.current
    val currentUser by authViewModel.currentUser.collectAsState()
    val stats by dashboardViewModel.stats.collectAsState()
    val recentJobs by dashboardViewModel.recentJobs.collectAsState()
    val locationState by locationViewModel.locationState.collectAsState()
    // Keyed on the id, so a change of user reloads; a null id skips the load until the user
    // arrives.
    LaunchedEffect(currentUser?.id) { currentUser?.id?.let { dashboardViewModel.refreshData(it) } }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Hola, ${currentUser?.name.orEmpty()}") },
                actions = {
                    IconButton(onClick = { currentUser?.id?.let { dashboardViewModel.refreshData(it) } }) {
                        // Refresh makes the same call as the effect above, and does nothing while
                        // the user is still null.
                        Icon(Icons.Default.Refresh, "Actualizar")
                    }
                    IconButton(onClick = { navController.navigate("technician_profile") }) { Icon(Icons.Default.Person, "Perfil") }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().background(Color(0xFFF3F4F6)).padding(padding).padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The switch shows locationState.isOnline, not a local flag, so it only flips once the
            // view model updates that state.
            Card(colors = CardDefaults.cardColors(containerColor = Color.White), shape = RoundedCornerShape(12.dp)) {
                Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        if (locationState.isOnline) "En línea" else "Desconectado",
                        modifier = Modifier.weight(1f),
                        fontWeight = FontWeight.SemiBold,
                        color = if (locationState.isOnline) Color(0xFF059669) else Color(0xFF6B7280)
                    )
                    // Turning on starts tracking and turning off stops it; neither branch sets the
                    // checked value itself.
                    Switch(
                        checked = locationState.isOnline,
                        onCheckedChange = {
                            if (it) locationViewModel.startLocationTracking(context) else locationViewModel.stopLocationTracking(context)
                        }
                    )
                }
                // A one-off location update, independent of the switch.
                TextButton(onClick = { locationViewModel.getCurrentLocationAndUpdate(context) }, modifier = Modifier.padding(start = 8.dp)) {
                    Text("Actualizar mi ubicación")
                }
                // Location errors show inside the card, apart from stats.error below.
                locationState.error?.let { Text(it, color = Color(0xFFDC2626), modifier = Modifier.padding(16.dp)) }
            }
            // The tiles below are drawn whatever the loading state, from whatever the stats object
            // currently holds.
            if (stats.isLoading) LinearProgressIndicator(Modifier.fillMaxWidth())
            stats.error?.let { Text(it, color = Color(0xFFDC2626)) }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // "%,.0f" groups thousands and rounds away the decimals in the default locale; for
                // example, 12345.6 becomes "12,346" in an English locale.
                DashboardStat("Ganancias", "${String.format("%,.0f", stats.totalEarnings)} Bs")
                DashboardStat("Completados", stats.completedJobs.toString())
            }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                DashboardStat("Pendientes", stats.pendingJobs.toString())
                DashboardStat("Nuevas solicitudes", stats.newRequests.toString())
            }
            // "%.1f" rounds to one decimal, so 4.66 shows as 4.7. It also uses the default locale,
            // so the decimal separator may be a comma.
            Text("★ ${"%.1f".format(stats.rating)} (${stats.totalReviews} reseñas)", color = Color(0xFF1F2937))
            // Plain route literals rather than Screen constants. Each must be registered in the
            // navigation graph for navigate to succeed.
            listOf(
                "Solicitudes disponibles" to "technician_requests",
                "Historial de trabajos" to "technician_job_history",
                "Billetera" to "technician_wallet",
                "Configuración" to "technician_settings",
                "Mis servicios" to "technician_services"
            ).forEach { (label, route) ->
                Button(
                    onClick = { navController.navigate(route) },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1976D2))
                ) { Text(label) }
            }
            Text("Trabajos recientes", fontSize = 18.sp, fontWeight = FontWeight.Bold, color = Color(0xFF1F2937))
            // Recent jobs are drawn with forEach inside the scrolling column, not a lazy list, so
            // every card is composed at once.
            if (recentJobs.isEmpty()) Text("Aún no tienes trabajos completados", color = Color(0xFF6B7280))
            recentJobs.forEach { job ->
                Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = Color.White)) {
                    Column(Modifier.padding(12.dp)) {
                        Text(job.serviceName, fontWeight = FontWeight.SemiBold)
                        Text("${job.clientName} · ${job.date}", color = Color(0xFF6B7280), fontSize = 13.sp)
                        // amount and status are shown through their own toString, unformatted.
                        Text("${job.amount} · ${job.status}", color = Color(0xFF059669), fontSize = 13.sp)
                    }
                }
            }
        }
    }
}

/**
 * A stat tile that takes an equal share of its Row through RowScope.weight(1f), so two tiles split
 * the width in half. The value is drawn above its label.
 */
@Composable
private fun RowScope.DashboardStat(label: String, value: String) {
    Card(modifier = Modifier.weight(1f), colors = CardDefaults.cardColors(containerColor = Color.White)) {
        Column(Modifier.padding(12.dp)) {
            Text(value, fontSize = 20.sp, fontWeight = FontWeight.Bold, color = Color(0xFF1E3A8A))
            Text(label, fontSize = 12.sp, color = Color(0xFF6B7280))
        }
    }
}
