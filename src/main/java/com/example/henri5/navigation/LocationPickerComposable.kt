/*
 * Hosts LocationPickerScreen as a destination. The screen receives the controller itself, and when
 * it reports a picked location, the three values it passes are dropped and the back stack is
 * popped.
 */
package com.example.henri5.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.henri5.ui.screens.LocationPickerScreen

internal class LocationPickerComposable(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        LocationPickerScreen(
            navController = navController,
            onLocationSelected = { _, _, _ -> navController.popBackStack() }
        )
    }
}
