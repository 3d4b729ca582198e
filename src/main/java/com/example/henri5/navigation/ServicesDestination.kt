/*
 * Shows services filtered by a category route argument. A click form-encodes the service name into
 * a service_detail route with the fixed segment general, and the detail destination decodes it
 * again.
 */
package com.example.henri5.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.henri5.ui.screens.ServicesScreen
import java.net.URLEncoder

/**
 * Destino: Servicios filtrados por categoría de la navbar.
 * Lee la categoría desde los argumentos del backStackEntry ("Todos" si falta).
 */
internal class ServicesDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val category = backStackEntry.arguments?.getString("category") ?: "Todos"
        // Without encoding, a slash or space in a name would break the route into extra segments.
        // With it, "A/B" becomes "A%2FB".
        ServicesScreen(
            onServiceClick = { serviceName ->
                val encodedServiceName = URLEncoder.encode(serviceName, "UTF-8")
                navController.navigate("service_detail/general/$encodedServiceName")
            },
            onBackClick = { navController.popBackStack() },
            initialCategory = category
        )
    }
}
