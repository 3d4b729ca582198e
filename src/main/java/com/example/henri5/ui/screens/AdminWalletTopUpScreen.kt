/*
 * Lets an admin search users and add money to one user's wallet. All users are loaded once, and
 * the query filters them live by name, ignoring case, or by a phone substring. Tapping a match
 * selects that user and asks WalletViewModel to load their wallet; the view model's balance flow
 * then drives the header and the new total. On Recargar the amount is parsed, and non-positive or
 * unreadable input gets a local message. Otherwise the sum of balance and amount goes to
 * updateBalance and the field is cleared.
 */
package com.example.henri5.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.example.henri5.data.model.User
import com.example.henri5.data.repository.UserRepository
import com.example.henri5.ui.viewmodels.WalletViewModel

/**
 * Finds a user by name or phone and adds an amount to their wallet balance.
 */
@Composable
fun AdminWalletTopUpScreen(
    navController: NavHostController,
    walletViewModel: WalletViewModel = viewModel()
) {
    var users by remember { mutableStateOf<List<User>>(emptyList()) }
    var query by remember { mutableStateOf("") }
    var selectedUser by remember { mutableStateOf<User?>(null) }
    var amount by remember { mutableStateOf("") }
    // This is a local validation message, and while it is null the view model's error is shown in
    // its place.
    var message by remember { mutableStateOf<String?>(null) }
    val balance by walletViewModel.balance.collectAsState()
    val isLoading by walletViewModel.isLoading.collectAsState()
    val error by walletViewModel.error.collectAsState()

    LaunchedEffect(Unit) { users = UserRepository().getAllUsers() }

    PlainScreen("Recargar Billetera", { navController.popBackStack() }, scroll = false) {
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            label = { Text("Buscar usuario (nombre o teléfono)") },
            modifier = Modifier.fillMaxWidth()
        )
        selectedUser?.let { user ->
            // The balance shown and added to is the one just read for this user (loadWalletData).
            Text("${user.name.ifEmpty { user.phone }} · Saldo: $balance Bs", fontWeight = FontWeight.Bold, modifier = Modifier.padding(vertical = 8.dp))
            OutlinedTextField(
                value = amount,
                onValueChange = { amount = it },
                label = { Text("Monto a recargar (Bs)") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.fillMaxWidth()
            )
            Button(
                onClick = {
                    val value = amount.toDoubleOrNull()
                    message = if (value == null || value <= 0) {
                        "Ingresa un monto mayor a 0"
                    } else {
                        // The absolute new balance is sent, not the increment: with balance 50.0
                        // and amount "20", updateBalance gets 70.0.
                        walletViewModel.updateBalance(user.id, balance + value)
                        amount = ""
                        // The else branch ends in null, which clears any earlier validation
                        // message so the view model's error can show.
                        null
                    }
                },
                enabled = !isLoading,
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)
            ) { Text("Recargar") }
        }
        (message ?: error)?.let { Text(it, color = Color(0xFFE53935)) }
        LazyColumn {
            // A blank query matches nothing, so the list starts empty. The phone test has no
            // ignoreCase, unlike the name test.
            val matches = users.filter { query.isNotBlank() && (it.name.contains(query, ignoreCase = true) || it.phone.contains(query)) }
            items(matches, key = { it.id }) { user ->
                Card(
                    Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable {
                        selectedUser = user
                        walletViewModel.loadWalletData(user.id)
                    }
                ) {
                    Text(user.name.ifEmpty { user.phone }, fontWeight = FontWeight.Bold, modifier = Modifier.padding(12.dp, 8.dp, 12.dp, 0.dp))
                    Text("${user.userType} · ${user.phone}", modifier = Modifier.padding(12.dp, 4.dp, 12.dp, 8.dp))
                }
            }
        }
    }
}
