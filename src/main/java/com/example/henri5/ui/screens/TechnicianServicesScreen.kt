/*
 * Loads the signed-in user once, by their Firebase uid, through UserRepository. It then lists
 * their specialties and services together as white cards inside PlainScreen, or shows a grey
 * notice when the combined list is empty.
 */
package com.example.henri5.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.henri5.data.model.User
import com.example.henri5.data.repository.UserRepository
import com.google.firebase.auth.FirebaseAuth

/** The signed-in technician's specialties and services, as stored on their user. */
@Composable
fun TechnicianServicesScreen(onBackClick: () -> Unit) {
    var user by remember { mutableStateOf<User?>(null) }
    // Keyed on Unit, so this runs once per entry into the composition; with no signed-in Firebase
    // user, user stays null and the list stays empty.
    LaunchedEffect(Unit) { FirebaseAuth.getInstance().currentUser?.uid?.let { user = UserRepository().getUserById(it) } }
    // Specialties come first, then services, and repeats keep their first position: ["A"] + ["A",
    // "B"] gives ["A", "B"]; a null user gives an empty list.
    val services = user?.let { (it.specialties + it.services).distinct() }.orEmpty()
    PlainScreen("Mis servicios", onBackClick) {
        // Only the empty case shows this text; the forEach below then draws no cards.
        if (services.isEmpty()) Text("No tienes servicios registrados", color = Color(0xFF6B7280))
        services.forEach { service ->
            Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = Color.White)) {
                Text(service, Modifier.padding(16.dp), fontWeight = FontWeight.SemiBold)
            }
        }
    }
}
