/*
 * Wraps GoogleMapsScreen as a navigation destination: the invoke operator renders the screen and,
 * when it asks to go back, pops the held controller's back stack.
 */
package com.example.henri5.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.henri5.ui.screens.GoogleMapsScreen

internal class GoogleMapsComposable(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        GoogleMapsScreen(onNavigateBack = { navController.popBackStack() })
    }
}
