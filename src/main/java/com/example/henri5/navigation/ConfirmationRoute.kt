/*
 * Reads the booking details from the back stack entry's string arguments and URL-decodes each one
 * except the price. The decoded values go to ConfirmationScreen together with two navigation
 * callbacks. Each decode falls back to the raw text when URLDecoder throws, for example on a
 * malformed escape such as "%G1".
 */
package com.example.henri5.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.henri5.ui.screens.ConfirmationScreen

/**
 * Clase para manejar la ruta de confirmación
 */
class ConfirmationRoute(
    private val navController: NavHostController
) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Obtener parámetros del backStackEntry
        // Booking URL-encodes the name ("+" for spaces), so it is decoded like the other values below.
        val serviceName = (backStackEntry.arguments?.getString("serviceName") ?: "").let { raw ->
            try { java.net.URLDecoder.decode(raw, "UTF-8") } catch (e: Exception) { raw }
        }
        // Missing arguments become empty strings, and the price is used without decoding.
        val servicePrice = backStackEntry.arguments?.getString("servicePrice") ?: ""
        val encodedDate = backStackEntry.arguments?.getString("serviceDate") ?: ""
        val encodedTime = backStackEntry.arguments?.getString("serviceTime") ?: ""
        val encodedAddress = backStackEntry.arguments?.getString("serviceAddress") ?: ""

        // Decodificar los parámetros
        val serviceDate = try {
            java.net.URLDecoder.decode(encodedDate, "UTF-8")
        } catch (e: Exception) {
            encodedDate
        }

        val serviceTime = try {
            java.net.URLDecoder.decode(encodedTime, "UTF-8")
        } catch (e: Exception) {
            encodedTime
        }

        val serviceAddress = try {
            java.net.URLDecoder.decode(encodedAddress, "UTF-8")
        } catch (e: Exception) {
            encodedAddress
        }

        // onBackToHome navigates to Home without popping anything, which leaves the confirmation
        // on the back stack. onBackToBookings returns to the previous destination.
        ConfirmationScreen(
            serviceName = serviceName,
            servicePrice = servicePrice,
            serviceDate = serviceDate,
            serviceTime = serviceTime,
            serviceAddress = serviceAddress,
            onBackToHome = {
                navController.navigate(Screen.Home.route)
            },
            onBackToBookings = {
                navController.navigateUp()
            }
        )
    }
}
