package com.example.henri5.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.henri5.ui.screens.BookingScreen

// Booking
@Composable
fun AnimatedContentScope.BookingComposable(navController: NavHostController, backStackEntry: NavBackStackEntry) {
    // Missing arguments fall back to defaults, so BookingScreen always gets non-null strings.
    val serviceName = backStackEntry.arguments?.getString("serviceName") ?: "Servicio"
    val servicePrice = backStackEntry.arguments?.getString("servicePrice") ?: "3000 Bs."
    
    // Decodificar el nombre del servicio si viene codificado
    val decodedServiceName = try {
        // Throws on a malformed "%" escape and turns "+" into a space; the catch keeps the raw
        // argument instead.
        java.net.URLDecoder.decode(serviceName, "UTF-8")
    } catch (e: Exception) {
        serviceName
    }
    
    // onNavigateToConfirmation URL-encodes each free-text value so a "/" inside one cannot split a
    // segment of the confirmation route.
    BookingScreen(
        serviceName = decodedServiceName,
        servicePrice = servicePrice,
        onNavigateBack = { navController.navigateUp() },
        onNavigateToConfirmation = { date, time, address ->
            // Codificar los parámetros antes de pasarlos a la URL
            val encodedServiceName = java.net.URLEncoder.encode(decodedServiceName, "UTF-8")
            val encodedDate = java.net.URLEncoder.encode(date, "UTF-8")
            val encodedTime = java.net.URLEncoder.encode(time, "UTF-8")
            val encodedAddress = java.net.URLEncoder.encode(address, "UTF-8")
            
            navController.navigate("confirmation/$encodedServiceName/$servicePrice/$encodedDate/$encodedTime/$encodedAddress")
        },
        onNavigateToLocationPicker = { 
            navController.navigate(Screen.LocationPicker.route)
        },
        onNavigateToMapPicker = {
            navController.navigate(Screen.MapPicker.route)
        }
    )
}
