/*
 * Shows the technician status screen with the current user taken from the injected auth view
 * model, and lets the screen ask that view model to reload the user.
 */
package com.example.henri5.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.henri5.ui.screens.TechnicianStatusScreen
import com.example.henri5.ui.viewmodels.AuthViewModel

/**
 * Destino: Estado del Técnico
 * Usa el ViewModel compartido directamente.
 */
internal class TechnicianStatusDestination(
    private val sharedAuthViewModel: AuthViewModel,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Collected, so the screen shows the user again after a refresh.
        val currentUser by sharedAuthViewModel.currentUser.collectAsState()
        // The refresh callback only triggers the view model. The new user reaches the screen
        // through the state collected above, which recomposes with the updated value.
        TechnicianStatusScreen(
            navController = navController,
            currentUser = currentUser,
            onRefreshUser = { sharedAuthViewModel.refreshCurrentUser() }
        )
    }
}
