/*
 * Shows the admin reports screen for its route. Its only wiring is the back callback, which pops
 * the top back stack entry of the NavHostController given at construction.
 */
package com.example.henri5.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.henri5.ui.screens.AdminReportsScreen

/**
 * Admin Reports destination
 */
internal class AdminReportsDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        AdminReportsScreen(
            onBackClick = { navController.popBackStack() }
        )
    }
}
