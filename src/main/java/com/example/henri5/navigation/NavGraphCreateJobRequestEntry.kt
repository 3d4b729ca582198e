/*
 * Builds the job request form from the route's service and price arguments, passing it the shared
 * auth view model and the navigation callbacks.
 */
package com.example.henri5.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.henri5.ui.screens.CreateJobRequestScreen
import com.example.henri5.ui.viewmodels.AuthViewModel

class NavGraphCreateJobRequestEntry(
    private val navController: NavHostController,
    private val sharedAuthViewModel: AuthViewModel
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val category = backStackEntry.arguments?.getString("category")
        // Missing arguments default to an empty service name and a zero price.
        val serviceName = backStackEntry.arguments?.getString("service") ?: ""
        // The float widens to double, so 19.99f arrives as about 19.98999977.
        val amount = backStackEntry.arguments?.getFloat("price")?.toDouble() ?: 0.0

        CreateJobRequestScreen(
            onNavigateBack = { navController.popBackStack() },
            onRequestCreated = { navController.navigate("main") },
            authViewModel = sharedAuthViewModel,
            serviceName = serviceName,
            servicePrice = amount
        )
    }
}
