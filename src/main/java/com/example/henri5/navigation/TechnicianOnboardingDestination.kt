package com.example.henri5.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.henri5.ui.screens.TechnicianOnboardingScreen

/**
 * Destino: Flujo de Onboarding de Técnico
 * Al completarlo navega a "main" y saca el onboarding de la pila.
 */
internal class TechnicianOnboardingDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        TechnicianOnboardingScreen(
            navController = navController,
            onOnboardingComplete = { user ->
                navController.navigate("main") {
                    // Inclusive removes the onboarding entry too, so back from main cannot reopen
                    // it; the user passed to the callback is not used here.
                    popUpTo(Screen.TechnicianOnboarding.route) { inclusive = true }
                }
            }
        )
    }
}
