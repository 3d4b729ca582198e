/*
 * Renders the admin dashboard for its route and turns the dashboard's four callbacks into moves on
 * the held NavHostController. The users, services and reports callbacks each push their Screen
 * route, and back pops the current entry.
 */
package com.example.henri5.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.henri5.ui.screens.AdminDashboardScreen

/**
 * Admin Dashboard destination
 */
internal class AdminDashboardDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // The controller is also passed to the screen directly, alongside the callbacks that are
        // built from it.
        AdminDashboardScreen(
            navController = navController,
            onUsersClick = { navController.navigate(Screen.AdminUsers.route) },
            onServicesClick = { navController.navigate(Screen.AdminServices.route) },
            onReportsClick = { navController.navigate(Screen.AdminReports.route) },
            onBackClick = { navController.popBackStack() }
        )
    }
}
