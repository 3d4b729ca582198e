/*
 * Connects the wallet screen to navigation through five remembered callbacks. One steps up a level
 * with navigateUp, and the rest push the home, pending-services, profile or deposit-request route.
 */
package com.example.henri5.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.henri5.ui.screens.WalletScreen

class WalletComposable(private val navController: NavHostController) {

    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        val onNavigateBack: () -> Unit = remember(navController) {
            {
                // navigateUp returns a Boolean telling whether it moved, and this lambda discards
                // it.
                navController.navigateUp()
            }
        }

        val onNavigateToHome: () -> Unit = remember(navController) {
            {
                navController.navigate(Screen.Home.route)
            }
        }

        val onNavigateToServices: () -> Unit = remember(navController) {
            {
                navController.navigate(Screen.PendingServices.route)
            }
        }

        val onNavigateToAccount: () -> Unit = remember(navController) {
            {
                navController.navigate(Screen.Profile.route)
            }
        }

        val onNavigateToRequestDeposit: () -> Unit = remember(navController) {
            {
                // This opens a flow that starts from the wallet. It uses the same plain push as
                // the tab callbacks, so Back from the deposit request returns to this screen.
                navController.navigate(Screen.RequestDeposit.route)
            }
        }

        WalletScreen(
            onNavigateBack = onNavigateBack,
            onNavigateToHome = onNavigateToHome,
            onNavigateToServices = onNavigateToServices,
            onNavigateToAccount = onNavigateToAccount,
            onNavigateToRequestDeposit = onNavigateToRequestDeposit
        )
    }
}
