/*
 * Shows a job's service type, description, estimated duration in minutes and price as labeled
 * rows.
 */
package com.example.henri5.ui.screens

import androidx.compose.runtime.Composable
import com.example.henri5.data.model.JobRequest

class JobRequestServiceContent(private val jobRequest: JobRequest) {
    @Composable
    operator fun invoke() {
        InfoRow("Tipo de servicio", jobRequest.serviceType)
        InfoRow("Descripción", jobRequest.description)
        InfoRow("Duración estimada", "${jobRequest.estimatedDuration} minutos")
        // An amount of 150.5 shows as "Bs. 150.50".
        InfoRow("Precio", "Bs. ${"%.2f".format(jobRequest.amount)}")
    }
}
