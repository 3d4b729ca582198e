package com.example.henri5.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.henri5.ui.screens.TechnicianRegisterScreen
import com.example.henri5.ui.viewmodels.AuthViewModel

/** @Composable que pinta TechnicianRegister. */
internal class TechnicianRegisterComposable(
    private val navController: NavHostController,
    private val sharedAuthViewModel: AuthViewModel,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Keyed on navController so the callback keeps one identity across recompositions until
        // the controller changes.
        val onRegisterSuccess = remember(navController) {
            {
                navController.navigate("technician_status") {
                    // The inclusive pop removes the register form, so Back from the status screen
                    // does not reopen it.
                    popUpTo(Screen.TechnicianRegister.route) { inclusive = true }
                }
                Unit
            }
        }
        val onNavigateToTerms = remember(navController) { { navController.navigate("technician_terms"); Unit } }
        // sharedAuthViewModel is the instance given at construction, not one scoped to
        // backStackEntry.
        TechnicianRegisterScreen(onRegisterSuccess, onNavigateToTerms, sharedAuthViewModel)
    }
}
