/*
 * Shows ClientTermsScreen with back and accept callbacks built from the held controller, each
 * popping the top back stack entry.
 */
package com.example.henri5.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.henri5.ui.screens.ClientTermsScreen

/** @Composable que pinta ClientTerms. */
internal class ClientTermsComposable(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }
        // Accept behaves exactly like back; this wrapper stores no acceptance, and remember keeps
        // the lambda stable until the controller changes.
        val onAccept = remember(navController) { { navController.popBackStack(); Unit } }
        ClientTermsScreen(onNavigateBack = onBack, onAcceptTerms = onAccept)
    }
}
