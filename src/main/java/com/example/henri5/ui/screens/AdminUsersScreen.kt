/*
 * Lists every user returned by UserRepository.getAllUsers, loaded once when the screen enters
 * composition. A count line sits above a LazyColumn of cards keyed by user id. Each card shows the
 * name, or the phone when the name is empty, and then the type, the phone and the wallet balance
 * formatted through PriceRepository.
 */
package com.example.henri5.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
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
import com.example.henri5.data.model.User
import com.example.henri5.data.repository.PriceRepository
import com.example.henri5.data.repository.UserRepository

/**
 * Lista de todos los usuarios con su tipo y su saldo.
 */
@Composable
fun AdminUsersScreen(onBackClick: () -> Unit) {
    var users by remember { mutableStateOf<List<User>>(emptyList()) }
    // Until this load finishes the list is empty and the count reads "0 usuarios".
    LaunchedEffect(Unit) { users = UserRepository().getAllUsers() }
    PlainScreen("Usuarios", onBackClick, scroll = false) {
        Text("${users.size} usuarios", fontWeight = FontWeight.Bold)
        LazyColumn {
            items(users, key = { it.id }) { user ->
                Card(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                    // ifEmpty only catches an empty name, so a name made of spaces is shown as it
                    // is.
                    Text(user.name.ifEmpty { user.phone }, fontWeight = FontWeight.Bold, modifier = Modifier.padding(12.dp, 8.dp, 12.dp, 0.dp))
                    Text(
                        "${user.userType} · ${user.phone} · Saldo: ${PriceRepository().formatPrice(user.walletBalance)}",
                        modifier = Modifier.padding(12.dp, 4.dp, 12.dp, 8.dp)
                    )
                }
            }
        }
    }
}
