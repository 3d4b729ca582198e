/*
 * Lists a job request's timestamps as labeled rows, each passed through formatDate.
 */
package com.example.henri5.ui.screens

import androidx.compose.runtime.Composable
import com.example.henri5.data.model.JobRequest

class JobRequestDatesContent(private val jobRequest: JobRequest) {
    @Composable
    operator fun invoke() {
        InfoRow("Creada", formatDate(jobRequest.createdAt))
        // Only the creation date is always shown; the scheduled, accepted, started and completed
        // rows appear only when non-null, in that fixed order.
        jobRequest.scheduledDate?.let { date ->
            InfoRow("Programada", formatDate(date))
        }
        jobRequest.acceptedAt?.let { date ->
            InfoRow("Aceptada", formatDate(date))
        }
        jobRequest.startedAt?.let { date ->
            InfoRow("Iniciada", formatDate(date))
        }
        jobRequest.completedAt?.let { date ->
            InfoRow("Completada", formatDate(date))
        }
    }
}
