package com.example.henri5.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.henri5.ui.screens.HomeScreen
import com.example.henri5.ui.viewmodels.AuthViewModel
import java.net.URLEncoder

/**
 * Builds the home screen's callbacks; every tap becomes a navigation call on the shared
 * controller.
 */
class HomeDestination(
    private val sharedAuthViewModel: AuthViewModel,
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // With no signed-in user, userName falls back to "Usuario" instead of being null.
        val currentUser = sharedAuthViewModel.currentUser.value

        // Service and sub-service ids are URL-encoded before going into the service_detail path,
        // so a slash in an id stays inside its own segment, e.g. "a/b" becomes "a%2Fb". Category
        // shortcuts open the services route with a category query value.
        HomeScreen(
            onServicesClick = { navController.navigate(Screen.Services.route) },
            onWalletClick = { navController.navigate(Screen.Wallet.route) },
            onProfileClick = { navController.navigate(Screen.Profile.route) },
            onHelpClick = { navController.navigate(Screen.Help.route) },
            onCleaningClick = { navController.navigate("${Screen.Services.route}?category=Limpieza") },
            onPlumbingClick = { navController.navigate("${Screen.Services.route}?category=Plomería") },
            onElectricityClick = { navController.navigate("${Screen.Services.route}?category=Electricidad") },
            onRefrigerationClick = { navController.navigate("${Screen.Services.route}?category=Refrigeración") },
            onLocksmithClick = { navController.navigate("${Screen.Services.route}?category=Cerrajería") },
            onFumigationClick = { navController.navigate("${Screen.Services.route}?category=Fumigación") },
            onPaintingClick = { navController.navigate("${Screen.Services.route}?category=Pintura") },
            onPendingServicesClick = { navController.navigate(Screen.PendingServices.route) },
            onServiceDetailClick = { serviceId, subServiceId ->
                val encodedServiceId = URLEncoder.encode(serviceId, "UTF-8")
                val encodedSubServiceId = URLEncoder.encode(subServiceId, "UTF-8")
                navController.navigate("service_detail/$encodedServiceId/$encodedSubServiceId")
            },
            onLoginClick = { navController.navigate(Screen.Login.route) },
            onTechnicianStatusClick = { navController.navigate("technician_status") },
            userName = currentUser?.name ?: "Usuario"
        )
    }
}
