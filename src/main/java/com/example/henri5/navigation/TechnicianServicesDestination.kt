/*
 * Shows the technician services screen for its route. Its only wiring is the back callback, which
 * pops the top back stack entry of the NavHostController given at construction.
 */
package com.example.henri5.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.henri5.ui.screens.TechnicianServicesScreen

/**
 * Technician Services destination
 */
internal class TechnicianServicesDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        TechnicianServicesScreen(
            onBackClick = { navController.popBackStack() }
        )
    }
}
