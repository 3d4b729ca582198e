/*
 * Connects the home screen to navigation by turning each HomeScreen callback into a
 * navController.navigate call. Plain destinations use their Screen route, and the category
 * shortcuts add a category query to the services route. HomeDestination holds the shared
 * AuthViewModel and the controller, and the callbacks built in Content capture both. The logout
 * callback is the one place where the two work together.
 */
package com.example.henri5.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.henri5.ui.screens.HomeScreen
import com.example.henri5.ui.viewmodels.AuthViewModel
import java.net.URLEncoder

/**
 * Every callback created in Content captures these two instances, so all of them navigate on the
 * same controller and read the same auth state.
 */
class HomeDestination(
    private val sharedAuthViewModel: AuthViewModel,
    private val navController: NavHostController
) {
    /**
     * As an extension on AnimatedContentScope, Content can only be called inside such a scope;
     * backStackEntry is not read.
     */
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // The user is read here, and a null user makes userName fall back to "Usuario".
        val currentUser = sharedAuthViewModel.currentUser.value

        // Service detail IDs are URL-encoded so they cannot split the route, for example "a/b"
        // becomes "a%2Fb" and stays one segment. Category names go into the query unencoded.
        HomeScreen(
            onNavigateToServices = { navController.navigate(Screen.Services.route) },
            onNavigateToWallet = { navController.navigate(Screen.Wallet.route) },
            onNavigateToProfile = { navController.navigate(Screen.Profile.route) },
            onNavigateToHelp = { navController.navigate(Screen.Help.route) },
            onNavigateToLimpieza = { navController.navigate("${Screen.Services.route}?category=Limpieza") },
            onNavigateToPlomeria = { navController.navigate("${Screen.Services.route}?category=Plomería") },
            onNavigateToElectricidad = { navController.navigate("${Screen.Services.route}?category=Electricidad") },
            onNavigateToRefrigeracion = { navController.navigate("${Screen.Services.route}?category=Refrigeración") },
            onNavigateToCerrajeria = { navController.navigate("${Screen.Services.route}?category=Cerrajería") },
            onNavigateToFumigacion = { navController.navigate("${Screen.Services.route}?category=Fumigación") },
            onNavigateToPintura = { navController.navigate("${Screen.Services.route}?category=Pintura") },
            onNavigateToPendingServices = { navController.navigate(Screen.PendingServices.route) },
            onNavigateToServiceDetail = { serviceId, subServiceId ->
                val encodedServiceId = URLEncoder.encode(serviceId, "UTF-8")
                val encodedSubServiceId = URLEncoder.encode(subServiceId, "UTF-8")
                navController.navigate("service_detail/$encodedServiceId/$encodedSubServiceId")
            },
            // Signs out first, so login does not send the user straight back; the cleared back
            // stack keeps Back from returning to home.
            onLogout = {
                sharedAuthViewModel.logout()
                navController.navigate(Screen.Login.route) { popUpTo(navController.graph.id) { inclusive = true } }
            },
            onNavigateToTechnician = { navController.navigate("technician_status") },
            userName = currentUser?.name ?: "Usuario"
        )
    }
}
