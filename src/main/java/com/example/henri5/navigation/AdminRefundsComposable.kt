/*
 * Wraps AdminRefundsScreen as a composable called with an animation scope and back stack entry,
 * forwarding only the NavHostController held since construction.
 */
package com.example.henri5.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.henri5.ui.screens.AdminRefundsScreen

/** @Composable que pinta AdminRefunds. */
internal class AdminRefundsComposable(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        AdminRefundsScreen(navController = navController)
    }
}
