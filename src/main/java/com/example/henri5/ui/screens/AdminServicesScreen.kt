/*
 * Shows job requests filtered by one JobStatus, picked from a horizontally scrolling row of chips.
 * The selected status lives in state and starts at PENDING. Because it is the effect's key, each
 * chip tap cancels any running load and fetches the requests for the new status, replacing the
 * list. Below the chips come a count line and a LazyColumn with one card per request, keyed by id.
 */
package com.example.henri5.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.henri5.data.model.JobRequest
import com.example.henri5.data.model.JobStatus
import com.example.henri5.data.repository.JobRequestRepository
import com.example.henri5.data.repository.PriceRepository

/**
 * Solicitudes de servicio por estado.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminServicesScreen(onBackClick: () -> Unit) {
    var status by remember { mutableStateOf(JobStatus.PENDING) }
    var requests by remember { mutableStateOf<List<JobRequest>>(emptyList()) }
    // A new selection restarts this load, and the previous list stays on screen until the new one
    // is assigned.
    LaunchedEffect(status) { requests = JobRequestRepository().getJobRequestsByStatus(status) }
    PlainScreen("Servicios", onBackClick, scroll = false) {
        Row(Modifier.horizontalScroll(rememberScrollState())) {
            // There is one chip per enum value, in declaration order, and only the chip equal to
            // status is marked selected.
            JobStatus.values().forEach { jobStatus ->
                FilterChip(
                    selected = jobStatus == status,
                    onClick = { status = jobStatus },
                    label = { Text(jobStatus.name) },
                    modifier = Modifier.padding(end = 4.dp)
                )
            }
        }
        Text("${requests.size} solicitudes", fontWeight = FontWeight.Bold)
        LazyColumn {
            // Keys come from request ids, so ids must be unique within one status list, because
            // LazyColumn throws on a duplicate key.
            items(requests, key = { it.id }) { request ->
                Card(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                    Text(request.serviceName, fontWeight = FontWeight.Bold, modifier = Modifier.padding(12.dp, 8.dp, 12.dp, 0.dp))
                    // The second line joins the client, the address and the amount formatted by
                    // PriceRepository.formatPrice with middle dots.
                    Text(
                        "${request.clientName} · ${request.address} · ${PriceRepository().formatPrice(request.amount)}",
                        modifier = Modifier.padding(12.dp, 4.dp, 12.dp, 8.dp)
                    )
                }
            }
        }
    }
}
