/*
 * Shows the admin prices screen as a destination whose back action pops the controller's top
 * entry.
 */
package com.example.henri5.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.henri5.ui.screens.AdminPricesScreen

class NavGraphAdminPricesEntry(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        AdminPricesScreen(
            onNavigateBack = { navController.popBackStack() }
        )
    }
}
