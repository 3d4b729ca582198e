package com.example.henri5.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Función composable que crea el contenido del botón "Cancelar" en el diálogo
 * @param showRejectDialog Delegación observable para el estado del diálogo
 * @param rejectReason Delegación observable para la razón de rechazo
 */
@Composable
internal fun CancelRejectButtonContent(
    showRejectDialog: MutableState<Boolean>,
    rejectReason: MutableState<String>
) {
    // Closes without calling any reject action. Clearing the reason keeps the discarded text from
    // reappearing when the dialog opens again.
    TextButton(
        onClick = {
            showRejectDialog.value = false
            rejectReason.value = ""
        }
    ) {
        Text("Cancelar")
    }
}
