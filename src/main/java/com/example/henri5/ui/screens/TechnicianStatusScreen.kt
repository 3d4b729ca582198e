/*
 * Picks one of three states from currentUser: not a technician, pending approval, or approved. It
 * asks for a fresh user on entry and from the pending button. When an approved user arrives, it
 * navigates to the dashboard and removes itself from the back stack. The caller must pass the
 * re-read user back in as currentUser, because only a recomposition with new values changes
 * approved and fires the navigation effect.
 */
package com.example.henri5.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.example.henri5.data.model.User

/**
 * Not a technician yet: a way to the technician register. Registered but not approved: says so,
 * with a refresh (onRefreshUser re-reads the user). Approved: opens the dashboard.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TechnicianStatusScreen(navController: NavController, currentUser: User?, onRefreshUser: () -> Unit) {
    // Re-read on entry, so a registration or an approval made since sign-in shows here.
    LaunchedEffect(Unit) { onRefreshUser() }
    // userType must equal "TECNICO" exactly, with the same case; a null user counts as not a
    // technician.
    val isTechnician = currentUser?.userType == "TECNICO"
    // Only an approved value of exactly true counts; a null user or any other value leaves a
    // technician pending.
    val approved = isTechnician && currentUser?.approved == true
    // Keyed on approved, so the effect reruns only when it flips; it also navigates on the first
    // composition if the user is already approved.
    LaunchedEffect(approved) {
        if (approved) {
            // Removing technician_status means Back from the dashboard does not return to this
            // screen.
            navController.navigate("technician_dashboard") { popUpTo("technician_status") { inclusive = true } }
        }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Estado de Técnico") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Volver") }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The non-technician case is tested first; approved already implies isTechnician, so
            // the else branch is a technician who is not approved.
            val (title, message) = when {
                !isTechnician -> "Aún no eres técnico" to "Regístrate para ofrecer tus servicios en Henri."
                // Visible only briefly, while the navigation effect above takes over.
                approved -> "Cuenta aprobada" to "Abriendo tu panel de técnico..."
                else -> "Tu solicitud está pendiente de aprobación" to "Un administrador revisará tus datos. Vuelve a consultar más tarde."
            }
            Text(title, fontSize = 22.sp, fontWeight = FontWeight.Bold, color = Color(0xFF1F2937), textAlign = TextAlign.Center)
            Text(message, color = Color(0xFF6B7280), textAlign = TextAlign.Center)
            // The buttons follow the same three cases: register for non-technicians, refresh while
            // pending, and none once approved.
            if (!isTechnician) {
                Button(
                    onClick = { navController.navigate("technician_register") },
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF059669))
                ) { Text("Registrarme como Técnico") }
            } else if (!approved) {
                // The text here only changes when the caller supplies a new currentUser after
                // onRefreshUser.
                Button(onClick = onRefreshUser) { Text("Actualizar estado") }
            }
        }
    }
}
