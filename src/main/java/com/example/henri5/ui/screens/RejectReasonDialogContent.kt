/*
 * Renders the body of the rejection dialog: a confirmation question above a full-width text field
 * bound to the caller's rejectReason state. Each edit writes straight into that state, so whoever
 * owns it sees the current reason.
 */
package com.example.henri5.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Función composable que crea el contenido principal del diálogo de rechazo
 * @param rejectReason Delegación observable para la razón de rechazo
 */
@Composable
internal fun RejectReasonDialogContent(rejectReason: MutableState<String>) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text("¿Estás seguro de que quieres rechazar esta solicitud?")
        Spacer(modifier = Modifier.height(8.dp))
        // The field keeps no text of its own, so when the Cancel or Rechazar buttons reset
        // rejectReason to "", the field empties too.
        OutlinedTextField(
            value = rejectReason.value,
            onValueChange = { rejectReason.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Motivo del rechazo") },
            maxLines = 3
        )
    }
}
