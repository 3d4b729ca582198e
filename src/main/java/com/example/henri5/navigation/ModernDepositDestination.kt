/*
 * Wraps the deposit screen as a navigation destination. Back pops the current entry. A requested
 * deposit ignores the transaction value and navigates to the wallet route, which leaves the
 * deposit entry on the back stack beneath it.
 */
package com.example.henri5.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.henri5.ui.screens.ModernDepositScreen

/**
 * Destino: Pantalla moderna de depósito en Aurya
 */
internal class ModernDepositDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        ModernDepositScreen(
            onBackPressed = { navController.popBackStack() },
            onDepositRequested = { transaction ->
                // Navegar al wallet tras el depósito
                navController.navigate(Screen.Wallet.route)
            }
        )
    }
}
