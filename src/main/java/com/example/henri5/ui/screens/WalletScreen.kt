/*
 * Builds the client's wallet screen and the pieces it shares with the technician wallet.
 * WalletScreen collects the current user from AuthViewModel and the balance and transactions from
 * WalletViewModel, reloading the wallet whenever the user id changes. Under the balance card, a
 * tab index kept in selectedTab chooses between the transaction list and the payment methods.
 * BalanceCard, TransactionList and TransactionItem are internal so the technician wallet can draw
 * the same card and rows.
 */
package com.example.henri5.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.henri5.data.models.PaymentMethod
import com.example.henri5.data.models.Transaction
import com.example.henri5.ui.viewmodels.AuthViewModel
import com.example.henri5.ui.viewmodels.WalletViewModel
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The signed-in user's wallet: balance, a deposit request button, and the transactions / payment
 * methods tabs of SelectedTabContent.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WalletScreen(
    onNavigateBack: () -> Unit,
    onNavigateToHome: () -> Unit,
    onNavigateToServices: () -> Unit,
    onNavigateToAccount: () -> Unit,
    onNavigateToRequestDeposit: () -> Unit,
    walletViewModel: WalletViewModel = viewModel(),
    authViewModel: AuthViewModel = viewModel()
) {
    val currentUser by authViewModel.currentUser.collectAsState()
    val balance by walletViewModel.balance.collectAsState()
    val transactions by walletViewModel.transactions.collectAsState()
    // Tab index: 0 shows transactions and any other value shows payment methods; the MutableState
    // itself is passed on below.
    val selectedTab = remember { mutableStateOf(0) }

    // A new user id reloads the wallet; a null id skips loading.
    LaunchedEffect(currentUser?.id) {
        currentUser?.id?.let { walletViewModel.loadWalletData(it) }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Mi Billetera", color = Color.White) },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Volver", tint = Color.White)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF1565C0))
            )
        },
        bottomBar = {
            HenriBottomNavigation(
                currentRoute = "wallet",
                onNavigateToHome = onNavigateToHome,
                onNavigateToWallet = { },
                onNavigateToPendingServices = onNavigateToServices,
                onNavigateToProfile = onNavigateToAccount
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFFF3F4F6))
                .padding(paddingValues)
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The trailing lambda fills BalanceCard's actions slot, so the deposit button sits
            // under the amount.
            BalanceCard(title = "Saldo disponible", balance = balance) {
                Button(
                    onClick = onNavigateToRequestDeposit,
                    colors = ButtonDefaults.buttonColors(containerColor = Color.White, contentColor = Color(0xFF1565C0))
                ) {
                    Icon(Icons.Default.Add, contentDescription = null)
                    Spacer(modifier = Modifier.width(8.dp))
                    Text("Solicitar Recarga", fontWeight = FontWeight.Bold)
                }
            }
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White)
            ) {
                // Receives the same MutableState that is read just below, so a change to its value
                // switches the content shown.
                SelectedTabContent(selectedTab)
                Column(modifier = Modifier.padding(16.dp)) {
                    if (selectedTab.value == 0) {
                        TransactionList(transactions)
                    } else {
                        // Lists every enum constant in declaration order; WALLET gets a Spanish
                        // label and the others show their raw constant name.
                        PaymentMethod.values().forEach { method ->
                            Text(
                                if (method == PaymentMethod.WALLET) "Saldo de la billetera" else method.name,
                                color = Color(0xFF1F2937),
                                fontWeight = FontWeight.Bold
                            )
                        }
                        // Shown after the method names on the payment tab only.
                        Text("Recarga tu saldo con un pago móvil desde tu banco", color = Color(0xFF6B7280), fontSize = 14.sp)
                    }
                }
            }
        }
    }
}

/** The blue balance card shared by the client's and the technician's wallet. */
@Composable
internal fun BalanceCard(title: String, balance: Double, actions: @Composable () -> Unit = {}) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF1565C0))
    ) {
        Column(modifier = Modifier.padding(20.dp)) {
            Text(title, color = Color(0xFFB2EBF2), fontSize = 14.sp)
            // The Double is printed with Kotlin's default toString, unrounded: 20.0 shows "20.0
            // Bs" and 1500.5 shows "1500.5 Bs".
            Text("$balance Bs", color = Color.White, fontSize = 32.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(12.dp))
            // actions defaults to an empty lambda, so callers without buttons get only the spacer
            // under the amount.
            actions()
        }
    }
}

@Composable
internal fun TransactionList(transactions: List<Transaction>) {
    // forEach on an empty list draws nothing, so this check is what shows the notice.
    if (transactions.isEmpty()) {
        Text("No hay transacciones", color = Color(0xFF6B7280))
    }
    transactions.forEach { transaction ->
        TransactionItem(transaction)
        // A divider follows every item, including the last one.
        Divider(color = Color(0xFFE5E7EB))
    }
}

/** One transaction: what it is, its bank and reference, date, status and amount. */
@Composable
internal fun TransactionItem(transaction: Transaction) {
    // The match is exact and case-sensitive; an unknown status is shown as its raw string in grey.
    val (statusLabel, statusColor) = when (transaction.status) {
        "PENDING" -> "Pendiente" to Color(0xFFF59E0B)
        "COMPLETED" -> "Completada" to Color(0xFF43A047)
        "CANCELLED" -> "Rechazada" to Color(0xFFE53935)
        else -> transaction.status to Color(0xFF6B7280)
    }
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(transaction.description, color = Color(0xFF1F2937), fontWeight = FontWeight.Bold, fontSize = 14.sp)
            // Joins the non-empty parts: method "X" with reference 123 gives "X · Ref. 123"; an
            // empty method with a null reference still draws an empty line.
            Text(
                listOfNotNull(transaction.paymentMethod.ifEmpty { null }, transaction.reference?.let { "Ref. $it" }).joinToString(" · "),
                color = Color(0xFF6B7280),
                fontSize = 12.sp
            )
            transaction.createdAt?.let {
                // The formatter is built on every composition, using day/month/year with a 24-hour
                // time under the es-VE locale.
                Text(SimpleDateFormat("dd/MM/yyyy HH:mm", Locale("es", "VE")).format(it), color = Color(0xFF6B7280), fontSize = 12.sp)
            }
            // The reason line appears only when cancellationReason is non-null.
            transaction.cancellationReason?.let { Text("Motivo: $it", color = Color(0xFFE53935), fontSize = 12.sp) }
        }
        Column(horizontalAlignment = Alignment.End) {
            // The amount uses the same unrounded Double text as the balance card.
            Text("${transaction.amount} Bs", color = Color(0xFF1F2937), fontWeight = FontWeight.Bold)
            Text(statusLabel, color = statusColor, fontSize = 12.sp)
        }
    }
}
