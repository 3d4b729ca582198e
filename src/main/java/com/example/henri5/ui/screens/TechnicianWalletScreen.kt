/*
 * Shows the technician's balance and transactions from WalletViewModel's flows, loaded for the id
 * of AuthViewModel's current user. Unlike the settings screen, the default AuthViewModel comes
 * from viewModel() with the local owner rather than the activity. Which currentUser it holds
 * therefore depends on that owner.
 */
package com.example.henri5.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.example.henri5.ui.viewmodels.AuthViewModel
import com.example.henri5.ui.viewmodels.WalletViewModel

/**
 * The signed-in technician's balance and transactions.
 */
@Composable
fun TechnicianWalletScreen(
    navController: NavHostController,
    onNavigateBack: () -> Unit,
    walletViewModel: WalletViewModel = viewModel(),
    authViewModel: AuthViewModel = viewModel()
) {
    val currentUser by authViewModel.currentUser.collectAsState()
    val balance by walletViewModel.balance.collectAsState()
    val transactions by walletViewModel.transactions.collectAsState()

    // Keyed on the id: it reloads when the user changes and does nothing while the id is null.
    LaunchedEffect(currentUser?.id) {
        currentUser?.id?.let { walletViewModel.loadWalletData(it) }
    }

    PlainScreen("Mi Billetera", onNavigateBack) {
        // No actions slot is given, so this card has no deposit button, unlike the client wallet.
        BalanceCard(title = "Ganancias disponibles", balance = balance)
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White)
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                Text("Transacciones", color = Color(0xFF1F2937), fontWeight = FontWeight.Bold)
                // An empty list shows the "No hay transacciones" text instead of rows.
                TransactionList(transactions)
            }
        }
    }
}
