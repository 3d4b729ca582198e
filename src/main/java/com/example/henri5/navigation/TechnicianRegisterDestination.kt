/*
 * Hosts technician registration. Success replaces the register entry with main, while terms and
 * back push new routes on top of it.
 */
package com.example.henri5.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.henri5.ui.screens.TechnicianRegisterScreen

/**
 * Destino: Lógica de Registro Técnico para NavHost.
 */
internal class TechnicianRegisterDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        TechnicianRegisterScreen(
            onRegisterSuccess = {
                navController.navigate("main") {
                    // Inclusive also pops the register entry itself, so pressing back from main
                    // cannot return to the finished form.
                    popUpTo(Screen.TechnicianRegister.route) { inclusive = true }
                }
            },
            onNavigateToTerms = { navController.navigate("technician_terms") },
            onBack = { navController.navigate("main") }
        )
    }
}
