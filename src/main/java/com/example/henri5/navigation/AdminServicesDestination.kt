/*
 * Shows the admin services screen for its route. Its only wiring is the back callback, which pops
 * the top back stack entry of the NavHostController given at construction.
 */
package com.example.henri5.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.henri5.ui.screens.AdminServicesScreen

/**
 * Admin Services destination
 */
internal class AdminServicesDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        AdminServicesScreen(
            onBackClick = { navController.popBackStack() }
        )
    }
}
