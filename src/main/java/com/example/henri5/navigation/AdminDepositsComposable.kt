package com.example.henri5.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.henri5.ui.screens.AdminDepositsScreen

/** @Composable que pinta AdminDeposits. */
internal class AdminDepositsComposable(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Keyed on navController so each recomposition passes the same callback; Unit drops
        // popBackStack's Boolean, giving () -> Unit.
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }
        AdminDepositsScreen(onNavigateBack = onBack)
    }
}
