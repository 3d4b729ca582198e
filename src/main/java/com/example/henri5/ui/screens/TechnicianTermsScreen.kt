/*
 * Builds the technician terms page by passing a fixed title and text to TermsWithAccept. That
 * function lays them out in PlainScreen with a full-width green accept button. What accepting and
 * going back do is left entirely to the caller's two callbacks.
 */
package com.example.henri5.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Composable
fun TechnicianTermsScreen(onNavigateBack: () -> Unit, onAcceptTerms: () -> Unit) {
    TermsWithAccept(
        "Términos para Técnicos",
        "Estos son los términos para técnicos de Henri. Al aceptarlos puedes registrarte como técnico y recibir solicitudes de servicio.",
        onNavigateBack,
        onAcceptTerms
    )
}

/**
 * The terms text with an accept button under it; shared by the client and technician terms.
 */
@Composable
internal fun TermsWithAccept(title: String, text: String, onNavigateBack: () -> Unit, onAcceptTerms: () -> Unit) {
    PlainScreen(title, onNavigateBack) {
        Text(text, color = Color(0xFF1F2937))
        // Each press calls onAcceptTerms directly, so pressing twice calls it twice.
        Button(
            onClick = onAcceptTerms,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF059669))
        ) { Text("Aceptar") }
    }
}
