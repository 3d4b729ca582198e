/*
 * Hosts MapPickerScreen as a destination, handing it the shared controller. When the screen
 * reports a selection, its three callback values are discarded and the back stack is popped.
 */
package com.example.henri5.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.henri5.ui.screens.MapPickerScreen

internal class MapPickerComposable(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        MapPickerScreen(
            navController = navController,
            onLocationSelected = { _, _, _ -> navController.popBackStack() }
        )
    }
}
