/*
 * Shows the client terms through TermsWithAccept, passing the title, the body text and the back
 * and accept callbacks unchanged.
 */
package com.example.henri5.ui.screens

import androidx.compose.runtime.Composable

@Composable
fun ClientTermsScreen(onNavigateBack: () -> Unit, onAcceptTerms: () -> Unit) {
    TermsWithAccept(
        "Términos para Clientes",
        "Estos son los términos para clientes de Henri. Al aceptarlos puedes solicitar servicios a través de la aplicación.",
        onNavigateBack,
        onAcceptTerms
    )
}
