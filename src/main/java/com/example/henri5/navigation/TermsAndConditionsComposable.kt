/*
 * Composes TermsAndConditionsScreen via an invoke operator and hands it the NavHostController
 * captured at construction, rather than prebuilt back and accept callbacks as
 * ClientTermsComposable does.
 */
package com.example.henri5.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.henri5.ui.screens.TermsAndConditionsScreen

/** @Composable que pinta TermsAndConditions. */
internal class TermsAndConditionsComposable(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        TermsAndConditionsScreen(navController = navController)
    }
}
