/*
 * Reads the service identifiers from the route arguments, undoes their URL form encoding and opens
 * the detail screen for the sub-service, with booking and up navigation wired in.
 */
package com.example.henri5.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.henri5.ui.screens.ServiceDetailScreen
import java.net.URLDecoder

/**
 * Destino: Detalle del servicio con datos recibidos por ruta
 */
internal class ServiceDetailDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A missing bundle or argument becomes an empty string, so the decoding below always gets
        // a non-null value.
        val rawMainServiceId = backStackEntry.arguments?.getString("serviceId") ?: ""
        val rawSubServiceId = backStackEntry.arguments?.getString("subServiceId") ?: ""
        
        val mainServiceId = try {
            URLDecoder.decode(rawMainServiceId, "UTF-8")
        } catch (e: Exception) { rawMainServiceId }
        
        val subServiceId = try {
            // Reverses URLEncoder form encoding, so "Aire+acondicionado" becomes "Aire
            // acondicionado". A malformed percent escape throws, and then the raw text is kept.
            URLDecoder.decode(rawSubServiceId, "UTF-8")
        } catch (e: Exception) { rawSubServiceId }

        ServiceDetailScreen(
            subServiceId = subServiceId,
            onBookService = { serviceName, servicePrice ->
                navController.navigate("booking/$serviceName/$servicePrice")
            },
            onBackClick = { navController.navigateUp() }
        )
    }
}
