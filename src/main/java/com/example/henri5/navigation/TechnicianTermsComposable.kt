/*
 * Presents TechnicianTermsScreen with back and accept handlers made from the constructor's
 * NavHostController, both of which pop the current destination off the back stack.
 */
package com.example.henri5.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.henri5.ui.screens.TechnicianTermsScreen

/** @Composable que pinta TechnicianTerms. */
internal class TechnicianTermsComposable(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }
        // Accepting leaves just as back does, so this wrapper keeps no record that the terms were
        // accepted.
        val onAccept = remember(navController) { { navController.popBackStack(); Unit } }
        TechnicianTermsScreen(onNavigateBack = onBack, onAcceptTerms = onAccept)
    }
}
