package com.example.henri5.ui.screens

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.example.henri5.data.model.JobRequest

/**
 * Función composable que crea el contenido del botón "Rechazar" en el diálogo
 * @param onRejectJob Acción que recibe el id de la solicitud rechazada
 * @param selectedJobRequest Delegación observable para la solicitud seleccionada
 * @param showRejectDialog Delegación observable para el estado del diálogo
 * @param rejectReason Delegación observable para la razón de rechazo
 */
@Composable
internal fun RejectJobButtonContent(
    onRejectJob: (String) -> Unit,
    selectedJobRequest: MutableState<JobRequest?>,
    showRejectDialog: MutableState<Boolean>,
    rejectReason: MutableState<String>
) {
    // The reject action runs only when a request is selected, and gets just its id. With no
    // selection, the dialog still closes and the reason is cleared, so the next opening starts
    // empty.
    Button(
        onClick = {
            selectedJobRequest.value?.let { onRejectJob(it.id) }
            showRejectDialog.value = false
            rejectReason.value = ""
        },
        colors = ButtonDefaults.buttonColors(
            containerColor = Color(0xFFDC2626)
        )
    ) {
        Text("Rechazar")
    }
}
