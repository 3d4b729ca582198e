/*
 * Shows fixed help steps as plain text lines in a PlainScreen whose back action pops the
 * navigation stack.
 */
package com.example.henri5.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavHostController

/**
 * Plain help text on how the app is used.
 */
@Composable
fun HelpScreen(navController: NavHostController) {
    PlainScreen("Ayuda", { navController.popBackStack() }) {
        // The numbered steps follow the booking flow, and the last, unnumbered line points to the
        // wallet top-up.
        listOf(
            "1. Elige una categoría de servicio en la pantalla de inicio.",
            "2. Selecciona el servicio, la fecha, la hora y la dirección.",
            "3. Confirma la solicitud.",
            "4. Sigue el estado de tus solicitudes en \"Mis Servicios\".",
            "Para recargar saldo, usa \"Solicitar Recarga\" en tu billetera."
        ).forEach { Text(it, color = Color(0xFF1F2937)) }
    }
}
