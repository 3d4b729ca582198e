/*
 * Lets AdminWalletTopUpScreen be invoked like a composable function; the wrapper is built around
 * one NavHostController and gives that controller to the screen whenever it composes.
 */
package com.example.henri5.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.henri5.ui.screens.AdminWalletTopUpScreen

/** @Composable que pinta AdminWalletTopUp. */
internal class AdminWalletTopUpComposable(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        AdminWalletTopUpScreen(navController = navController)
    }
}
