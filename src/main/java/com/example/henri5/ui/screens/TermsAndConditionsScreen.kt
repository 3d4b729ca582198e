/*
 * A read-only terms page: fixed text inside PlainScreen, whose back action pops the navigation
 * back stack, with no accept button.
 */
package com.example.henri5.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavHostController

@Composable
fun TermsAndConditionsScreen(navController: NavHostController) {
    PlainScreen("Términos y Condiciones", { navController.popBackStack() }) {
        Text(
            "Estos son los términos y condiciones de uso de Henri. Al usar la aplicación aceptas estos términos.",
            color = Color(0xFF1F2937)
        )
    }
}
