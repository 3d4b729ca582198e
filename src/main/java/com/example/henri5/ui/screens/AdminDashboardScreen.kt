/*
 * Admin menu that shows each section as a clickable card, followed by a logout button. The first
 * three entries call callbacks supplied by the caller; the others navigate by fixed route strings.
 * Logout goes through the activity-scoped AuthViewModel, then opens the login route with the back
 * stack cleared.
 */
package com.example.henri5.ui.screens

import androidx.activity.ComponentActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.example.henri5.navigation.Screen
import com.example.henri5.ui.viewmodels.AuthViewModel

/**
 * Panel del administrador: una entrada por sección y el cierre de sesión.
 */
@Composable
fun AdminDashboardScreen(
    navController: NavHostController,
    onUsersClick: () -> Unit,
    onServicesClick: () -> Unit,
    onReportsClick: () -> Unit,
    onBackClick: () -> Unit
) {
    // Same instance as NavGraph's shared AuthViewModel (both are scoped to the activity), so
    // logging out here is seen by the login route.
    val authViewModel: AuthViewModel = viewModel(LocalContext.current as ComponentActivity)
    // List order is the on-screen order. The route strings here must match routes registered in
    // the navigation graph, or navigate fails.
    val entries = listOf(
        "Usuarios" to onUsersClick,
        "Servicios" to onServicesClick,
        "Reportes" to onReportsClick,
        "Aprobar técnicos" to { navController.navigate("admin_approve_technicians") },
        "Depósitos" to { navController.navigate("admin_deposits") },
        "Recargar billetera" to { navController.navigate("admin_wallet_topup") },
        "Reembolsos" to { navController.navigate("admin_refunds") },
        "Precios" to { navController.navigate("admin_prices") }
    )
    PlainScreen("Panel de Administración", onBackClick) {
        // Destructures each pair into the card text and its click action.
        entries.forEach { (label, onClick) ->
            Card(
                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable(onClick = onClick),
                colors = CardDefaults.cardColors(containerColor = Color(0xFF0E3B52))
            ) {
                Text(label, color = Color.White, fontWeight = FontWeight.Bold, modifier = Modifier.padding(16.dp))
            }
        }
        // Logout runs before navigating. popUpTo(0) with inclusive removes every back-stack entry,
        // so Back cannot return to the admin screens.
        Button(
            onClick = {
                authViewModel.logout()
                navController.navigate(Screen.Login.route) { popUpTo(0) { inclusive = true } }
            },
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFD32F2F))
        ) { Text("Cerrar Sesión") }
    }
}
