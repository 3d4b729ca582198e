/*
 * Shows the chosen booking for a last check and creates the job request. The confirm button sets
 * isProcessing, which disables the button and swaps its label for a spinner. It then launches
 * submitJobRequest on this composition's coroutine scope with the current user state, the form
 * values and the state holders for success, processing and error that the dialogs below read. The
 * success dialog can only be left through its button, which goes home. The error dialog clears the
 * message when closed.
 */
package com.example.henri5.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.henri5.data.repository.JobRequestRepository
import com.example.henri5.ui.viewmodels.AuthViewModel
import kotlinx.coroutines.launch

/**
 * Shows the booking and, on confirm, creates the job request through submitJobRequest; its
 * success dialog leads home.
 */
@Composable
fun ConfirmationScreen(
    serviceName: String,
    servicePrice: String,
    serviceDate: String,
    serviceTime: String,
    serviceAddress: String,
    onBackToHome: () -> Unit,
    onBackToBookings: () -> Unit
) {
    val authViewModel: AuthViewModel = viewModel()
    // The State itself is passed on, not its value, so submitJobRequest can read the user as it is
    // when it runs.
    val currentUser = authViewModel.currentUser.collectAsState()
    // remember keeps one repository for the screen's lifetime instead of creating one on every
    // recomposition.
    val jobRequestRepository = remember { JobRequestRepository() }
    val showSuccessDialog = remember { mutableStateOf(false) }
    val isProcessing = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // This scope is tied to the composition, so leaving the screen cancels a submit that is still
    // running.
    val scope = rememberCoroutineScope()

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(servicesGradient)
    ) {
        Column(
            modifier = Modifier.fillMaxSize().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Back goes to onBackToBookings; only the success dialog leads to onBackToHome.
            TextButton(onClick = onBackToBookings) {
                Text("← Atrás", color = Color.White, fontWeight = FontWeight.Medium)
            }
            Text("Confirma tu reserva", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White)
            ) {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    ConfirmationRow("Servicio", serviceName)
                    ConfirmationRow("Precio", servicePrice)
                    ConfirmationRow("Fecha", serviceDate)
                    ConfirmationRow("Hora", serviceTime)
                    ConfirmationRow("Dirección", serviceAddress)
                }
            }
            // isProcessing is set before the coroutine starts, which disables the button on the
            // next recomposition. Nothing on this screen sets it back to false; that is left to
            // submitJobRequest.
            Button(
                onClick = {
                    isProcessing.value = true
                    scope.launch {
                        submitJobRequest(
                            currentUser, servicePrice, serviceName, serviceDate, serviceTime, serviceAddress,
                            jobRequestRepository, showSuccessDialog, isProcessing, errorMessage
                        )
                    }
                },
                enabled = !isProcessing.value,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF43A047))
            ) {
                if (isProcessing.value) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
                } else {
                    Text("Confirmar Solicitud", color = Color.White, fontWeight = FontWeight.Bold)
                }
            }
        }
    }

    // onDismissRequest does nothing, so back presses and outside taps leave the dialog open, and
    // only its button closes it and calls onBackToHome.
    if (showSuccessDialog.value) {
        AlertDialog(
            onDismissRequest = { },
            title = { Text("¡Solicitud enviada!", fontWeight = FontWeight.Bold) },
            text = { Text("Tu solicitud de $serviceName fue creada. Un técnico la verá y te contactará.") },
            confirmButton = {
                Button(onClick = { showSuccessDialog.value = false; onBackToHome() }) { Text("Ir al inicio") }
            }
        )
    }

    // The dialog shows whenever the message is non-null. Dismissing it or tapping the button sets
    // the message back to null, which removes the dialog.
    errorMessage.value?.let { message ->
        AlertDialog(
            onDismissRequest = { errorMessage.value = null },
            title = { Text("Error", color = Color(0xFFEF4444), fontWeight = FontWeight.Bold) },
            text = { Text(message) },
            confirmButton = { Button(onClick = { errorMessage.value = null }) { Text("Entendido") } }
        )
    }
}

/**
 * Puts the label at the start and the value at the end of a full-width row. Both are top-aligned,
 * so a long value such as an address that wraps onto several lines starts level with its label.
 */
@Composable
private fun ConfirmationRow(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        Text(label, color = Color(0xFF6B7280), fontSize = 14.sp)
        Text(value, color = Color(0xFF1F2937), fontWeight = FontWeight.Bold, fontSize = 14.sp)
    }
}
