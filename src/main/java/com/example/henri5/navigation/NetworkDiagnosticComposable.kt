/*
 * Renders NetworkDiagnosticScreen through a composable invoke operator that takes an animation
 * scope and back stack entry and gives the screen the NavHostController supplied at construction.
 */
package com.example.henri5.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.henri5.ui.screens.NetworkDiagnosticScreen

/** @Composable que pinta NetworkDiagnostic. */
internal class NetworkDiagnosticComposable(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        NetworkDiagnosticScreen(navController = navController)
    }
}
