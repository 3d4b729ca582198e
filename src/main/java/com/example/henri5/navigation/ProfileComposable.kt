/*
 * Hands the profile screen the shared AuthViewModel and the controller itself. It also supplies
 * three remembered callbacks that push the home, wallet or pending-services route.
 */
package com.example.henri5.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.henri5.ui.screens.ProfileScreen
import com.example.henri5.ui.viewmodels.AuthViewModel

class ProfileComposable(
    private val navController: NavHostController,
    private val sharedAuthViewModel: AuthViewModel
) {

    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Keyed only on navController, because these lambdas capture nothing else. The view model
        // is passed separately and plays no part in them.
        val onNavigateToHome: () -> Unit = remember(navController) {
            {
                navController.navigate(Screen.Home.route)
            }
        }

        val onNavigateToWallet: () -> Unit = remember(navController) {
            {
                navController.navigate(Screen.Wallet.route)
            }
        }

        val onNavigateToServices: () -> Unit = remember(navController) {
            {
                navController.navigate(Screen.PendingServices.route)
            }
        }

        // The screen receives navController directly as well as the three callbacks, so both paths
        // lead to the same back stack.
        ProfileScreen(
            navController = navController,
            onNavigateToHome = onNavigateToHome,
            onNavigateToWallet = onNavigateToWallet,
            onNavigateToServices = onNavigateToServices,
            authViewModel = sharedAuthViewModel
        )
    }
}
