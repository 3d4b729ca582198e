/*
 * Lists technician accounts that are not yet approved and lets an admin approve or reject each one
 * through a confirmation dialog. The list comes from all users, is filtered on the device, and is
 * loaded again whenever the reload counter changes. Both dialogs end in decide, which writes the
 * field changes, closes the dialogs and increments reload so the handled technician drops out of
 * the list. TechnicianCard shows one technician's contact, identity, specialties, bank and
 * reference count, with approve and reject buttons.
 */
package com.example.henri5.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.example.henri5.data.model.User
import com.example.henri5.data.repository.UserRepository
import kotlinx.coroutines.launch

/**
 * Técnicos que esperan aprobación. Aprobar marca approved; rechazar devuelve la cuenta a cliente,
 * desde donde puede volver a registrarse como técnico.
 */
@Composable
fun AdminApproveTechniciansScreen(navController: NavHostController) {
    // remember keeps one repository for the life of this composition instead of creating one per
    // recomposition.
    val userRepository = remember { UserRepository() }
    val scope = rememberCoroutineScope()
    // Serves as the LaunchedEffect key; each increment triggers a fresh read.
    var reload by remember { mutableIntStateOf(0) }
    var technicians by remember { mutableStateOf<List<User>>(emptyList()) }
    // Each dialog state holds the user being decided, and null keeps that dialog closed.
    val showApprovalDialog = remember { mutableStateOf<User?>(null) }
    val showRejectionDialog = remember { mutableStateOf<User?>(null) }
    // Runs once on entry with key 0, and again after each decide.
    LaunchedEffect(reload) {
        // Rejected users become CLIENTE, and approved users have approved true, so neither matches
        // this filter again.
        technicians = userRepository.getAllUsers().filter { it.userType == "TECNICO" && !it.approved }
    }
    // Closes both dialogs and reloads only after updateUser returns, inside the launched
    // coroutine.
    val decide: (User, Map<String, Any>) -> Unit = { user, updates ->
        scope.launch {
            userRepository.updateUser(user.id, updates)
            showApprovalDialog.value = null
            showRejectionDialog.value = null
            reload++
        }
    }

    PlainScreen("Aprobar Técnicos", { navController.popBackStack() }, scroll = false) {
        // The message shows above the LazyColumn, which is then empty.
        if (technicians.isEmpty()) Text("No hay técnicos pendientes de aprobación")
        LazyColumn {
            items(
                count = technicians.size,
                contentType = ItemContentTypeLambda(ItemDefaultLambda, technicians)
            ) { index -> ItemContentLambda(technicians, showApprovalDialog, showRejectionDialog)(this, index) }
        }
    }

    // Shown while the state holds a user. Dismissing or cancelling clears the state without
    // writing anything.
    showApprovalDialog.value?.let { user ->
        AlertDialog(
            onDismissRequest = { showApprovalDialog.value = null },
            title = { Text("Aprobar técnico") },
            text = { Text("¿Aprobar a ${user.name}? Podrá recibir solicitudes de servicio.") },
            confirmButton = { Button(onClick = { decide(user, mapOf("approved" to true)) }) { Text("Aprobar") } },
            dismissButton = { TextButton(onClick = { showApprovalDialog.value = null }) { Text("Cancelar") } }
        )
    }
    // Confirming writes userType CLIENTE together with approved false in one update map.
    showRejectionDialog.value?.let { user ->
        AlertDialog(
            onDismissRequest = { showRejectionDialog.value = null },
            title = { Text("Rechazar técnico") },
            text = { Text("¿Rechazar la solicitud de ${user.name}? Su cuenta quedará como cliente.") },
            confirmButton = {
                Button(
                    onClick = { decide(user, mapOf("userType" to "CLIENTE", "approved" to false)) },
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFD32F2F))
                ) { Text("Rechazar") }
            },
            dismissButton = { TextButton(onClick = { showRejectionDialog.value = null }) { Text("Cancelar") } }
        )
    }
}

/** Datos del técnico con los botones de aprobar y rechazar. */
@Composable
fun TechnicianCard(user: User, onApprove: () -> Unit, onReject: () -> Unit) {
    // Card used to show one pending technician with the two decision buttons.
    Card(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Text(user.name, fontWeight = FontWeight.Bold, modifier = Modifier.padding(12.dp, 8.dp, 12.dp, 0.dp))
        // Shows cédula, or RIF when cédula is empty. Specialties and services are merged without
        // repeats, e.g. [A, B] plus [B, C] gives "A, B, C". A null bankData shows "-".
        Text(
            "${user.phone} · ${user.email}\nCédula/RIF: ${user.cedula.ifEmpty { user.rif }}\n" +
                "Especialidades: ${(user.specialties + user.services).distinct().joinToString()}\n" +
                "Banco: ${user.bankData?.bankName ?: "-"} · Referencias: ${user.references.size}",
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)
        )
        Row(Modifier.fillMaxWidth().padding(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = onApprove, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4CAF50))) { Text("Aprobar") }
            OutlinedButton(onClick = onReject) { Text("Rechazar") }
        }
    }
}
