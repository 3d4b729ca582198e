/*
 * Hosts TechnicianJobHistoryScreen as a destination backed by the held controller. Going back and
 * tapping a job both pop the back stack, and the tapped job's value is discarded here.
 */
package com.example.henri5.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.henri5.ui.screens.TechnicianJobHistoryScreen

internal class TechnicianJobHistoryComposable(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        TechnicianJobHistoryScreen(
            onNavigateBack = { navController.popBackStack() },
            onJobClick = { _ -> navController.popBackStack() }
        )
    }
}
