/*
 * Shows the help screen for its route. Unlike the admin destinations, it passes no callbacks, only
 * the NavHostController supplied at construction.
 */
package com.example.henri5.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.henri5.ui.screens.HelpScreen

/**
 * Help destination
 */
internal class HelpDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        HelpScreen(
            navController = navController
        )
    }
}
