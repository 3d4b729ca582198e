/*
 * Shows the service history screen for its route. Unlike the admin destinations, it passes no
 * callbacks, only the NavHostController supplied when the destination was built.
 */
package com.example.henri5.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.henri5.ui.screens.ServiceHistoryScreen

/**
 * Service History destination
 */
internal class ServiceHistoryDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        ServiceHistoryScreen(
            navController = navController
        )
    }
}
