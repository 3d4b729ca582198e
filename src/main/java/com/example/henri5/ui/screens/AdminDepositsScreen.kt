/*
 * Shows the pending deposits held in WalletViewModel's transactions flow and lets the admin
 * confirm or reject each one. Both actions go through the view model with the transaction id and
 * its owner's user id. Rejecting first opens a dialog that requires a non-blank reason. Only the
 * PENDING subset of the flow is ever listed. A LaunchedEffect keyed on the flow's value reloads
 * the pending list whenever the flow is empty or holds any non-pending item. Action buttons are
 * disabled while isLoading is true.
 */
package com.example.henri5.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.henri5.data.models.Transaction
import com.example.henri5.ui.viewmodels.WalletViewModel

/**
 * Pending deposits of all users: confirm credits the user's balance, reject asks for a reason.
 */
@Composable
fun AdminDepositsScreen(
    onNavigateBack: () -> Unit,
    walletViewModel: WalletViewModel = viewModel()
) {
    // collectAsState recomposes the screen on each new list the view model publishes.
    val transactions by walletViewModel.transactions.collectAsState()
    val isLoading by walletViewModel.isLoading.collectAsState()
    val error by walletViewModel.error.collectAsState()
    // Holds the transaction the rejection dialog is for, and null keeps the dialog closed. reason
    // is that dialog's text.
    var rejecting by remember { mutableStateOf<Transaction?>(null) }
    var reason by remember { mutableStateOf("") }

    // Loads on entry. Confirm and reject reload that user's wallet, whose listener puts the
    // user's own transactions (the one just handled among them) in the list; the pending ones are
    // read again then.
    LaunchedEffect(transactions) {
        // Example: with three PENDING items nothing is loaded. Once the flow also holds a
        // COMPLETED item, the condition holds and the pending list is fetched again.
        if (transactions.isEmpty() || transactions.any { it.status != "PENDING" }) walletViewModel.loadPendingTransactions()
    }

    PlainScreen("Depósitos Pendientes", onNavigateBack, scroll = false) {
        error?.let { Text(it, color = Color(0xFFE53935)) }
        // Filtering again keeps handled items off the screen until the reload arrives.
        val pending = transactions.filter { it.status == "PENDING" }
        if (pending.isEmpty()) Text("No hay depósitos pendientes")
        LazyColumn {
            // Keying by id keeps each card's state tied to its own transaction as the list
            // changes.
            items(pending, key = { it.id }) { transaction ->
                Card(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                    Text("Usuario: ${transaction.userId}", fontWeight = FontWeight.Bold, modifier = Modifier.padding(12.dp, 8.dp, 12.dp, 0.dp))
                    Box(Modifier.padding(horizontal = 12.dp)) { TransactionItem(transaction) }
                    Row(Modifier.fillMaxWidth().padding(12.dp, 0.dp, 12.dp, 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Button(
                            onClick = { walletViewModel.confirmDeposit(transaction.id, transaction.userId) },
                            enabled = !isLoading,
                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF43A047))
                        ) { Text("Confirmar") }
                        // Clears reason so text typed for a previous deposit does not carry over.
                        OutlinedButton(onClick = { rejecting = transaction; reason = "" }, enabled = !isLoading) { Text("Rechazar") }
                    }
                }
            }
        }
    }

    // The confirm button stays disabled until the reason is non-blank. The dialog closes right
    // after the call, without waiting for its result.
    rejecting?.let { transaction ->
        AlertDialog(
            onDismissRequest = { rejecting = null },
            title = { Text("Rechazar depósito") },
            text = { OutlinedTextField(value = reason, onValueChange = { reason = it }, label = { Text("Motivo") }) },
            confirmButton = {
                TextButton(
                    onClick = {
                        walletViewModel.cancelTransaction(transaction.id, reason, transaction.userId)
                        rejecting = null
                    },
                    enabled = reason.isNotBlank()
                ) { Text("Rechazar") }
            },
            dismissButton = { TextButton(onClick = { rejecting = null }) { Text("Cancelar") } }
        )
    }
}
