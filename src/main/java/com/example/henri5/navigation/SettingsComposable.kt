/*
 * Thin destination wrapper that passes the controller straight to SettingsScreen. It builds no
 * callbacks and keeps no remembered state of its own.
 */
package com.example.henri5.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.henri5.ui.screens.SettingsScreen

class SettingsComposable(private val navController: NavHostController) {

    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        SettingsScreen(navController)
    }
}
