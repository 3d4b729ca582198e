/*
 * Shows the current user's profile fields from the currentUser flow of AuthViewModel, with two
 * ways into settings and a log-out that clears the back stack. The view model is passed in rather
 * than created here, so the screen reads whatever instance the caller holds. While currentUser is
 * null, every text field is blank and the balance reads zero.
 */
package com.example.henri5.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.example.henri5.navigation.Screen
import com.example.henri5.ui.viewmodels.AuthViewModel

/**
 * The signed-in user's data, read from the shared AuthViewModel, with settings and log out.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileScreen(
    navController: NavHostController,
    onNavigateToHome: () -> Unit,
    onNavigateToWallet: () -> Unit,
    onNavigateToServices: () -> Unit,
    authViewModel: AuthViewModel
) {
    // Recomposes on each emission of currentUser, so the rows always show its latest value.
    val user by authViewModel.currentUser.collectAsState()

    // Profile is the current tab, so its own bottom-nav callback does nothing.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Mi Perfil", color = Color.White) },
                actions = {
                    IconButton(onClick = { navController.navigate(Screen.Settings.route) }) {
                        Icon(Icons.Default.Settings, contentDescription = "Configuración", tint = Color.White)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF1565C0))
            )
        },
        bottomBar = {
            HenriBottomNavigation(
                currentRoute = "profile",
                onNavigateToHome = onNavigateToHome,
                onNavigateToWallet = onNavigateToWallet,
                onNavigateToPendingServices = onNavigateToServices,
                onNavigateToProfile = { }
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFFF3F4F6))
                .padding(paddingValues)
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White)
            ) {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // orEmpty turns a missing user or a missing field into an empty value cell.
                    ProfileRow("Nombre", user?.name.orEmpty())
                    ProfileRow("Teléfono", user?.phone.orEmpty())
                    ProfileRow("Correo", user?.email.orEmpty())
                    // userType is shown as stored, without translation.
                    ProfileRow("Tipo", user?.userType.orEmpty())
                    // Two decimals in the default locale: a balance of 12.5 shows as "Bs. 12.50",
                    // and a null user shows "Bs. 0.00".
                    ProfileRow("Saldo", "Bs. ${"%.2f".format(user?.walletBalance ?: 0.0)}")
                }
            }
            Button(
                onClick = { navController.navigate(Screen.Settings.route) },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1565C0))
            ) { Text("Configuración") }
            // logout is called before navigating. The Login route then replaces the whole back
            // stack, because popUpTo targets the graph id inclusively, so Back from Login cannot
            // return to this profile.
            Button(
                onClick = {
                    authViewModel.logout()
                    navController.navigate(Screen.Login.route) { popUpTo(navController.graph.id) { inclusive = true } }
                },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFDC2626))
            ) { Text("Cerrar Sesión") }
        }
    }
}

/**
 * The label on the left takes the spare width through weight(1f), which pushes the bold value to
 * the right edge.
 */
@Composable
private fun ProfileRow(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth()) {
        Text(label, modifier = Modifier.weight(1f), color = Color(0xFF6B7280))
        Text(value, color = Color(0xFF1F2937), fontWeight = FontWeight.Bold)
    }
}
