/*
 * Hosts TechnicianSettingsScreen as a destination. The screen gets the controller directly, along
 * with a back callback that pops the back stack, so it can pop the stack itself or call that
 * callback.
 */
package com.example.henri5.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.henri5.ui.screens.TechnicianSettingsScreen

internal class TechnicianSettingsComposable(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        TechnicianSettingsScreen(
            navController = navController,
            onNavigateBack = { navController.popBackStack() }
        )
    }
}
