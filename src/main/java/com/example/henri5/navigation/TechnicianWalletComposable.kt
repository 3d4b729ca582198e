/*
 * Hosts TechnicianWalletScreen as a destination. The screen receives both the controller itself
 * and a back callback that pops the controller's back stack, so either path can return to the
 * previous entry.
 */
package com.example.henri5.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.henri5.ui.screens.TechnicianWalletScreen

internal class TechnicianWalletComposable(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        TechnicianWalletScreen(
            navController = navController,
            onNavigateBack = { navController.popBackStack() }
        )
    }
}
