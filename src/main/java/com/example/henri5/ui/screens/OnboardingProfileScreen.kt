/*
 * Collects a name, an email and an account type, then saves them onto the profile of the signed-in
 * Firebase user. The input lives in remembered state. The button validates it, loads the stored
 * profile or builds a new one, merges in the new fields and saves through UserRepository inside a
 * coroutine. isLoading blocks a second submission until the save returns, and the caller learns of
 * success only through onUserCompleted.
 */
package com.example.henri5.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.example.henri5.data.model.User
import com.example.henri5.data.repository.UserRepository
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.launch
import java.time.LocalDateTime

/**
 * Perfil del usuario nuevo: nombre, correo y tipo de cuenta. Guarda el usuario con la sesión
 * actual y entrega el usuario guardado a onUserCompleted, que decide la ruta.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OnboardingProfileScreen(
    navController: NavController,
    onUserCompleted: (User) -> Unit
) {
    // Remembered, so recompositions reuse one repository instance.
    val userRepository = remember { UserRepository() }
    val scope = rememberCoroutineScope()
    var name by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    // Only the two chips write this, so it holds "CLIENTE" or "TECNICO", which is saved as given.
    var userType by remember { mutableStateOf("CLIENTE") }
    var isLoading by remember { mutableStateOf(false) }
    // Null hides the error line; a new attempt clears it before saving.
    var errorMessage by remember { mutableStateOf<String?>(null) }

    // One color set shared by both text fields.
    val fieldColors = registerFieldColors()

    AccessColumn {
        Text("Completa tu perfil", color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold)

        OutlinedTextField(
            value = name,
            onValueChange = { name = it },
            label = { Text("Nombre completo") },
            singleLine = true,
            colors = fieldColors,
            modifier = Modifier.fillMaxWidth()
        )
        OutlinedTextField(
            value = email,
            onValueChange = { email = it },
            label = { Text("Correo electrónico") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            singleLine = true,
            colors = fieldColors,
            modifier = Modifier.fillMaxWidth()
        )

        Text("Tipo de cuenta", color = Color.White, fontWeight = FontWeight.SemiBold)
        val chipColors = FilterChipDefaults.filterChipColors(
            labelColor = Color.White,
            selectedContainerColor = Color.White,
            selectedLabelColor = Color(0xFF1565C0)
        )
        // The two chips act as a single choice: both read userType, so selecting one deselects the
        // other.
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            FilterChip(
                selected = userType == "CLIENTE",
                onClick = { userType = "CLIENTE" },
                label = { Text("Cliente") },
                colors = chipColors
            )
            FilterChip(
                selected = userType == "TECNICO",
                onClick = { userType = "TECNICO" },
                label = { Text("Técnico") },
                colors = chipColors
            )
        }

        errorMessage?.let { Text(it, color = Color(0xFFFFCDD2), fontWeight = FontWeight.SemiBold) }

        // The checks run in order, so a blank name is reported before a missing session. The email
        // is saved trimmed as typed, even when empty.
        Button(
            onClick = {
                val firebaseUser = FirebaseAuth.getInstance().currentUser
                when {
                    name.isBlank() -> errorMessage = "Por favor ingresa tu nombre"
                    // firebaseUser is captured here, so the launched save uses this uid even if
                    // the session changes meanwhile.
                    firebaseUser == null -> errorMessage = "Usuario no autenticado"
                    else -> {
                        // Set before launching, so the disabled button blocks a second tap while
                        // the save is pending.
                        isLoading = true
                        errorMessage = null
                        scope.launch {
                            // Starts from the profile created at sign-in, so phone and balance stay.
                            val base = userRepository.getUserById(firebaseUser.uid)
                                ?: User(id = firebaseUser.uid, phone = firebaseUser.phoneNumber.orEmpty())
                            // copy keeps every other stored field. Name and email lose their
                            // surrounding spaces, and updatedAt gets the local time as ISO-8601
                            // text without a zone.
                            val user = base.copy(
                                name = name.trim(),
                                email = email.trim(),
                                userType = userType,
                                updatedAt = LocalDateTime.now().toString()
                            )
                            // A null id counts as failure.
                            val savedId = userRepository.saveUser(user)
                            // Cleared before branching, so the button works again after a failed
                            // save.
                            isLoading = false
                            // The caller gets the merged object built here, not a fresh read.
                            if (savedId != null) onUserCompleted(user) else errorMessage = "No se pudo guardar el perfil"
                        }
                    }
                }
            },
            enabled = !isLoading,
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color.White, contentColor = Color(0xFF1565C0)),
            modifier = Modifier.fillMaxWidth()
        ) {
            // A spinner replaces the label while the save runs.
            if (isLoading) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color(0xFF1565C0))
            } else {
                Text("Continuar", fontWeight = FontWeight.SemiBold)
            }
        }
    }
}
