/*
 * Shows the job requests tied to the signed-in Firebase user, read from JobRequestViewModel's
 * state, as cards that hand the job id to onJobClick. The load is triggered once, with the uid
 * taken directly from FirebaseAuth rather than from a view model. After that the list follows
 * state.myJobRequests.
 */
package com.example.henri5.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.henri5.ui.viewmodels.JobRequestViewModel
import com.google.firebase.auth.FirebaseAuth

/** The signed-in technician's own requests (accepted, in progress, completed ...), newest first. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TechnicianJobHistoryScreen(
    onNavigateBack: () -> Unit,
    onJobClick: (String) -> Unit,
    jobRequestViewModel: JobRequestViewModel = viewModel()
) {
    val state by jobRequestViewModel.state.collectAsState()
    // Keyed on Unit, so this runs once each time the screen enters composition. If no user is
    // signed in at that moment, nothing is loaded and the empty message shows.
    LaunchedEffect(Unit) { FirebaseAuth.getInstance().currentUser?.uid?.let { jobRequestViewModel.loadMyJobRequests(it) } }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Historial de trabajos") },
                navigationIcon = { IconButton(onClick = onNavigateBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Volver") } }
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // A single header item holds the error and the empty message. The empty text waits
            // until loading is over, so it does not flash during the first fetch.
            item {
                state.error?.let { Text(it, color = Color(0xFFDC2626)) }
                if (state.myJobRequests.isEmpty() && !state.isLoading) Text("Aún no tienes trabajos", color = Color(0xFF6B7280))
            }
            items(state.myJobRequests, key = { it.id }) { job ->
                Card(
                    modifier = Modifier.fillMaxWidth().clickable { onJobClick(job.id) },
                    colors = CardDefaults.cardColors(containerColor = Color.White)
                ) {
                    Column(Modifier.padding(16.dp)) {
                        // ifEmpty falls back to serviceType only for an empty string; a name made
                        // of spaces is shown as it is.
                        Text(job.serviceName.ifEmpty { job.serviceType }, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                        // completedAt is used when set, else createdAt, so finished jobs show when
                        // they ended.
                        Text("${job.clientName} · ${formatDate(job.completedAt ?: job.createdAt)}", color = Color(0xFF6B7280), fontSize = 13.sp)
                        // "%.2f" fixes two decimals, so 150.0 shows as "Bs. 150.00"; status prints
                        // its enum constant name.
                        Text("Bs. ${"%.2f".format(job.amount)} · ${job.status.name}", color = Color(0xFF059669))
                    }
                }
            }
        }
    }
}
