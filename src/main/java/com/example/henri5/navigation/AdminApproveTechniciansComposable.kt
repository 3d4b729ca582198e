/*
 * Wraps AdminApproveTechniciansScreen as an invokable composable that keeps one NavHostController
 * from construction and passes it to the screen.
 */
package com.example.henri5.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.henri5.ui.screens.AdminApproveTechniciansScreen

/** @Composable que pinta AdminApproveTechnicians. */
internal class AdminApproveTechniciansComposable(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The screen receives the same controller on every recomposition, fixed when the wrapper
        // is built.
        AdminApproveTechniciansScreen(navController = navController)
    }
}
