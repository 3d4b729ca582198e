/*
 * Binds the pending-services screen to navigation. Each callback it receives wraps one
 * NavHostController call, either stepping up a level or opening the home, wallet or profile route.
 */
package com.example.henri5.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.henri5.ui.screens.PendingServicesScreen

class PendingServicesComposable(private val navController: NavHostController) {

    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Remembered per controller, so every recomposition passes the same lambda instances to
        // the screen. A new controller yields new lambdas.
        val onNavigateBack: () -> Unit = remember(navController) {
            {
                navController.navigateUp()
            }
        }

        val onNavigateToHome: () -> Unit = remember(navController) {
            {
                // This is a plain navigate with no popUpTo, so each tab tap pushes another entry
                // and repeated taps stack up.
                navController.navigate(Screen.Home.route)
            }
        }

        val onNavigateToWallet: () -> Unit = remember(navController) {
            {
                navController.navigate(Screen.Wallet.route)
            }
        }

        val onNavigateToAccount: () -> Unit = remember(navController) {
            {
                navController.navigate(Screen.Profile.route)
            }
        }

        PendingServicesScreen(
            onNavigateBack = onNavigateBack,
            onNavigateToHome = onNavigateToHome,
            onNavigateToWallet = onNavigateToWallet,
            onNavigateToAccount = onNavigateToAccount
        )
    }
}
