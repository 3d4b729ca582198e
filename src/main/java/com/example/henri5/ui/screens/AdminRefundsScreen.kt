/*
 * Lists job requests that are CANCELLED and marked PAID, and refunds them to the client's wallet
 * one at a time. A refund reads the client's balance, writes balance plus the request amount, then
 * sets the request's payment status to REFUNDED. Afterwards a message is shown and the list is
 * read again, so a request marked REFUNDED no longer passes the filter. While one refund runs,
 * every refund button is disabled.
 */
package com.example.henri5.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.example.henri5.data.model.JobRequest
import com.example.henri5.data.model.JobStatus
import com.example.henri5.data.model.PaymentStatus
import com.example.henri5.data.repository.JobRequestRepository
import com.example.henri5.data.repository.TransactionRepository
import kotlinx.coroutines.launch

/**
 * Cancelled job requests that were paid: a refund adds the amount back to the client's wallet
 * and marks the request REFUNDED.
 */
@Composable
fun AdminRefundsScreen(navController: NavHostController) {
    val jobRequestRepository = remember { JobRequestRepository() }
    val transactionRepository = remember { TransactionRepository() }
    val scope = rememberCoroutineScope()
    // Requests currently listed; replaced on each reload.
    var requests by remember { mutableStateOf<List<JobRequest>>(emptyList()) }
    // Serves as the LaunchedEffect key; incrementing it reads the list again.
    var reload by remember { mutableStateOf(0) }
    // While true, every Reembolsar button on the screen is disabled.
    var refunding by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }

    // Runs on entry with key 0, and after each refund attempt.
    LaunchedEffect(reload) {
        // Filtering by PAID happens on the device after the status query.
        requests = jobRequestRepository.getJobRequestsByStatus(JobStatus.CANCELLED)
            .filter { it.paymentStatus == PaymentStatus.PAID }
    }

    PlainScreen("Reembolsos", { navController.popBackStack() }, scroll = false) {
        message?.let { Text(it, color = Color(0xFF0D47A1), modifier = Modifier.padding(bottom = 8.dp)) }
        if (requests.isEmpty()) Text("No hay reembolsos pendientes")
        LazyColumn {
            items(requests, key = { it.id }) { request ->
                Card(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                    Text(request.serviceName, fontWeight = FontWeight.Bold, modifier = Modifier.padding(12.dp, 8.dp, 12.dp, 0.dp))
                    Text(
                        "${request.clientName} · ${request.amount} Bs" + (request.cancellationReason?.let { " · $it" } ?: ""),
                        modifier = Modifier.padding(horizontal = 12.dp)
                    )
                    Button(
                        onClick = {
                            refunding = true
                            scope.launch {
                                // Example: balance 40 and amount 25 write a new balance of 65.
                                val balance = transactionRepository.getUserBalance(request.clientId)
                                // With &&, the payment status is written only if the balance
                                // update returned true. Otherwise the request keeps PAID and stays
                                // listed.
                                val refunded = transactionRepository.updateUserBalance(request.clientId, balance + request.amount) &&
                                    jobRequestRepository.updatePaymentStatus(request.id, PaymentStatus.REFUNDED.name)
                                message = if (refunded) "Reembolsados ${request.amount} Bs a ${request.clientName}" else "Error procesando el reembolso"
                                refunding = false
                                // Reloads after success or failure alike, so the list reflects the
                                // stored state.
                                reload++
                            }
                        },
                        enabled = !refunding,
                        modifier = Modifier.padding(12.dp, 4.dp, 12.dp, 8.dp)
                    ) { Text("Reembolsar") }
                }
            }
        }
    }
}
