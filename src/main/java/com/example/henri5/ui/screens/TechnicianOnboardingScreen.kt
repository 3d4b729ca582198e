/*
 * Collects a technician's specialty, bank account, identity document and three references in one
 * scrolling form, then writes them to the signed-in user's record with approval set to false. The
 * composable keeps every field as remembered MutableState, and its three pickers share
 * OnboardingPicker, each with its own dialog flag. The submit button hands those state objects to
 * submitTechnicianForm, which reads them through small extension getters, checks them with
 * validateTechnicianForm and passes plain strings to registerTechnician. That function updates the
 * user through UserRepository and reads it back before calling onSuccess, which reports the user
 * and replaces the onboarding route with the status route. Errors and loading flow back into the
 * screen's states through callbacks.
 */
package com.example.henri5.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.henri5.data.model.BankData
import com.example.henri5.data.model.Reference
import com.example.henri5.data.model.User
import com.example.henri5.data.model.VenezuelanBank
import com.example.henri5.data.repository.UserRepository
import com.google.firebase.auth.FirebaseAuth
import java.time.LocalDateTime

/**
 * TopAppBar is an experimental Material 3 API, so the opt-in is needed for this function to
 * compile.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TechnicianOnboardingScreen(navController: NavController, onOnboardingComplete: (User) -> Unit) {
    // remember keeps one repository across recompositions; a new one is built only if the screen
    // leaves and re-enters composition.
    val userRepository = remember { UserRepository() }
    // Specialty, bank, account type, number, holder, cédula, RIF, then name / phone / comment of
    // each of the three references.
    val fields = remember { List(16) { mutableStateOf("") } }
    // Kotlin lists offer component functions only up to the fifth element, so this destructuring
    // stops at five and the remaining states are taken with subList.
    val (specialty, bankName, accountType, accountNumber, accountHolder) = fields
    // subList's end is exclusive, so indexes 5 and 6 become cédula and RIF.
    val (cedula, rif) = fields.subList(5, 7)
    // Nine states, indexes 7 through 15, are the same objects held in fields, so edits made
    // through this view are what submit later reads.
    val references = fields.subList(7, 16)
    // Null means no RIF error; only the RIF field's change handler sets it.
    val rifError = remember { mutableStateOf<String?>(null) }
    val showSpecialtyDialog = remember { mutableStateOf(false) }
    val showBankDialog = remember { mutableStateOf(false) }
    val showAccountTypeDialog = remember { mutableStateOf(false) }
    // Disables the submit button while true; registerTechnician turns it on before the update and
    // off in each callback.
    val isLoading = remember { mutableStateOf(false) }
    // Set from a failed validation or from a repository error, and shown above the submit button
    // when non-null.
    val errorMessage = remember { mutableStateOf<String?>(null) }

    // The Scaffold padding is applied before the 16 dp inset so the form starts below the top bar.
    Scaffold(topBar = { TopAppBar(title = { Text("Completa tu perfil de técnico") }) }) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The chosen text is stored verbatim and later sent as the only item of the "services"
            // list.
            OnboardingPicker("Especialidad", specialty, listOf("Limpieza", "Plomería", "Electricidad", "Refrigeración", "Cerrajería", "Fumigación", "Pintura"), showSpecialtyDialog)
            // Options are each enum constant's displayName in declaration order; the stored value
            // is that display string, not the constant.
            OnboardingPicker("Banco", bankName, VenezuelanBank.values().map { it.displayName }, showBankDialog)
            OnboardingPicker("Tipo de cuenta", accountType, listOf("Corriente", "Ahorro"), showAccountTypeDialog)
            // Any text is accepted here; the only check at submit is that the value is not blank.
            OutlinedTextField(accountNumber.getAccountNumber(), { accountNumber.setAccountNumber(it) }, Modifier.fillMaxWidth(), label = { Text("Número de cuenta") })
            OutlinedTextField(accountHolder.getAccountHolder(), { accountHolder.setAccountHolder(it) }, Modifier.fillMaxWidth(), label = { Text("Titular de la cuenta") })
            OutlinedTextField(cedula.getCedula(), { cedula.setCedula(it) }, Modifier.fillMaxWidth(), label = { Text("Cédula") })
            OutlinedTextField(
                rif.getRif(),
                {
                    rif.setRif(it)
                    // The error is recomputed on every keystroke, and an empty RIF clears it; any
                    // other value that isRifValid rejects keeps "RIF inválido", which also blocks
                    // submit through validateTechnicianForm.
                    rifError.setRifError(if (it.isEmpty() || isRifValid(it)) null else "RIF inválido")
                },
                Modifier.fillMaxWidth(),
                label = { Text("RIF (o cédula)") },
                isError = rifError.getRifError() != null,
                supportingText = { rifError.getRifError()?.let { Text(it) } }
            )
            // chunked(3) splits the nine states into three lists of three (indexes 7–9, 10–12,
            // 13–15), each destructured as name, phone and comment; index 0–2 is shown as 1–3.
            references.chunked(3).forEachIndexed { index, (name, phone, comment) ->
                Text("Referencia ${index + 1}", fontWeight = FontWeight.SemiBold)
                OutlinedTextField(name.value, { name.value = it }, Modifier.fillMaxWidth(), label = { Text("Nombre") })
                OutlinedTextField(phone.value, { phone.value = it }, Modifier.fillMaxWidth(), label = { Text("Teléfono") })
                OutlinedTextField(comment.value, { comment.value = it }, Modifier.fillMaxWidth(), label = { Text("Comentario") })
            }
            // Every message set in this file is non-null, so once shown it stays until a later
            // message replaces it.
            errorMessage.getErrorMessage()?.let { Text(it, color = Color(0xFFDC2626)) }
            // The state objects themselves are passed, so values are read at click time;
            // references[0] to references[8] go in name, phone, comment order for references 1 to
            // 3.
            Button(
                onClick = {
                    submitTechnicianForm(
                        userRepository, FirebaseAuth.getInstance(), specialty, bankName, accountType, accountNumber,
                        accountHolder, cedula, rif, rifError, references[0], references[1], references[2], references[3],
                        references[4], references[5], references[6], references[7], references[8],
                        onOnboardingComplete, navController, errorMessage, isLoading
                    )
                },
                enabled = !isLoading.getIsLoading(),
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF059669))
            ) { Text("Enviar solicitud") }
        }
    }
}

/** A choice shown as a button that opens a dialog listing the options. */
@Composable
private fun OnboardingPicker(label: String, selected: MutableState<String>, options: List<String>, show: MutableState<Boolean>) {
    // An empty selection shows the label instead, which is how "nothing chosen" appears.
    OutlinedButton(onClick = { show.value = true }, modifier = Modifier.fillMaxWidth()) {
        Text(selected.value.ifEmpty { label })
    }
    // The dialog exists only while this picker's own flag is true, so opening one picker never
    // opens another.
    if (show.value) {
        AlertDialog(
            onDismissRequest = { show.value = false },
            title = { Text(label) },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    // Tapping an option stores it and closes the dialog; dismissing or pressing
                    // "Cerrar" closes it and leaves the selection unchanged.
                    options.forEach { option ->
                        TextButton(onClick = { selected.value = option; show.value = false }) { Text(option) }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { show.value = false }) { Text("Cerrar") } }
        )
    }
}

// Top-level helpers of the technician onboarding screen: reading and writing the form's
// state values, checking the form, and registering the technician with the repository.

private fun submitTechnicianForm(
    userRepository: UserRepository,
    auth: FirebaseAuth,
    specialtyState: MutableState<String>,
    bankNameState: MutableState<String>,
    accountTypeState: MutableState<String>,
    accountNumberState: MutableState<String>,
    accountHolderState: MutableState<String>,
    cedulaState: MutableState<String>,
    rifState: MutableState<String>,
    rifErrorState: MutableState<String?>,
    reference1NameState: MutableState<String>,
    reference1PhoneState: MutableState<String>,
    reference1CommentState: MutableState<String>,
    reference2NameState: MutableState<String>,
    reference2PhoneState: MutableState<String>,
    reference2CommentState: MutableState<String>,
    reference3NameState: MutableState<String>,
    reference3PhoneState: MutableState<String>,
    reference3CommentState: MutableState<String>,
    onTechnicianRegistered: (User) -> Unit,
    navController: NavController,
    errorMessageState: MutableState<String?>,
    isLoadingState: MutableState<Boolean>
) {
    // The current RIF error is part of the check, so a RIF flagged while typing stops submission
    // even when the other fields are filled.
    val isFormValid = validateTechnicianForm(
        specialtyState.getSpecialty(),
        bankNameState.getBankName(),
        accountTypeState.getAccountType(),
        accountNumberState.getAccountNumber(),
        accountHolderState.getAccountHolder(),
        cedulaState.getCedula(),
        rifState.getRif(),
        rifErrorState.getRifError()
    )
    
    // References are not validated, so all three may be empty and the form still goes through.
    if (isFormValid) {
        registerTechnician(
            specialty = specialtyState.getSpecialty(),
            bankName = bankNameState.getBankName(),
            accountType = accountTypeState.getAccountType(),
            accountNumber = accountNumberState.getAccountNumber(),
            accountHolder = accountHolderState.getAccountHolder(),
            cedula = cedulaState.getCedula(),
            rif = rifState.getRif(),
            reference1Name = reference1NameState.getReference1Name(),
            reference1Phone = reference1PhoneState.getReference1Phone(),
            reference1Comment = reference1CommentState.getReference1Comment(),
            reference2Name = reference2NameState.getReference2Name(),
            reference2Phone = reference2PhoneState.getReference2Phone(),
            reference2Comment = reference2CommentState.getReference2Comment(),
            reference3Name = reference3NameState.getReference3Name(),
            reference3Phone = reference3PhoneState.getReference3Phone(),
            reference3Comment = reference3CommentState.getReference3Comment(),
            userRepository = userRepository,
            auth = auth,
            onSuccess = { user ->
                onTechnicianRegistered(user)
                navController.navigate("technician_status") {
                    // Removing the onboarding route inclusively means going back from the status
                    // screen does not return to this form.
                    popUpTo("technician_onboarding") { inclusive = true }
                }
            },
            onError = { error -> errorMessageState.setErrorMessage(error) },
            onLoading = { loading -> isLoadingState.setIsLoading(loading) }
        )
    } else {
        // One generic message covers every failed check, including both cédula and RIF being
        // filled.
        errorMessageState.setErrorMessage("Por favor completa todos los campos obligatorios")
    }
}

/**
 * Worked case: cédula "12345678" with an empty RIF gives true xor false, so hasIdentifier is true;
 * filling both gives true xor true, which is false, and the form is rejected.
 */
private fun validateTechnicianForm(
    specialty: String,
    bankName: String,
    accountType: String,
    accountNumber: String,
    accountHolder: String,
    cedula: String,
    rif: String,
    rifError: String?
): Boolean {
    // Identificador obligatorio: exactamente uno de cédula o RIF, y sin error de RIF
    val hasIdentifier = (cedula.isNotBlank() xor rif.isNotBlank()) && rifError == null
    // isNotBlank rejects whitespace-only input, but the values pass on untrimmed, so surrounding
    // spaces are sent as typed.
    return specialty.isNotBlank() &&
            bankName.isNotBlank() &&
            accountType.isNotBlank() &&
            accountNumber.isNotBlank() &&
            accountHolder.isNotBlank() &&
            hasIdentifier
}

/**
 * Runs without touching Compose state directly; callers observe its outcome only through
 * onSuccess, onError and onLoading.
 */
private fun registerTechnician(
    specialty: String,
    bankName: String,
    accountType: String,
    accountNumber: String,
    accountHolder: String,
    cedula: String,
    rif: String,
    reference1Name: String,
    reference1Phone: String,
    reference1Comment: String,
    reference2Name: String,
    reference2Phone: String,
    reference2Comment: String,
    reference3Name: String,
    reference3Phone: String,
    reference3Comment: String,
    userRepository: UserRepository,
    auth: FirebaseAuth,
    onSuccess: (User) -> Unit,
    onError: (String) -> Unit,
    onLoading: (Boolean) -> Unit
) {
    val currentUser = auth.currentUser
    // Returning here happens before onLoading(true), so a missing user never leaves the button
    // disabled.
    if (currentUser == null) {
        onError("Usuario no autenticado")
        return
    }
    // The picker and field strings are copied as they are into BankData, with no mapping back to
    // VenezuelanBank.
    val bankData = BankData(
        bankName = bankName,
        accountType = accountType,
        accountNumber = accountNumber,
        accountHolder = accountHolder
    )
    // The three references keep form order, whether or not their fields were filled; each
    // comment is stored as the reference's relationship, and yearsKnown is always 1.
    val references = listOf(
        Reference(reference1Name, reference1Phone, reference1Comment, 1),
        Reference(reference2Name, reference2Phone, reference2Comment, 1),
        Reference(reference3Name, reference3Phone, reference3Comment, 1)
    )
    // Both "cedula" and "rif" are written even though validation allows only one to be filled, so
    // the other goes out as an empty string; "updatedAt" is LocalDateTime's ISO-8601 text with no
    // zone or offset.
    val updates = mapOf(
        "userType" to "TECNICO",
        "services" to listOf(specialty),
        "cedula" to cedula,
        "rif" to rif,
        "bankData" to bankData,
        "references" to references,
        "approved" to false,
        "updatedAt" to LocalDateTime.now().toString()
    )
    

    // onSuccess runs only after the update succeeds and a second read returns a non-null user. If
    // that read returns null, onError fires even though the update was already saved. Loading is
    // on from the update until either callback.
    onLoading(true)
    // The second read starts only inside the success branch, so the two repository calls never
    // overlap for one submission.
    userRepository.updateUser(currentUser.uid, updates) { success ->
        if (success) {
            // Obtener el usuario actualizado para pasarlo al callback
            userRepository.getUserById(currentUser.uid) { user ->
                onLoading(false)
                // onSuccess returns Unit, which is not null, so the elvis branch runs only when
                // the user read back is null.
                user?.let { onSuccess(it) } ?: onError("Error obteniendo usuario actualizado")
            }
        } else {
            // Loading is cleared before the error is reported, so the button is enabled again once
            // the message appears.
            onLoading(false)
            onError("Error actualizando datos de técnico")
        }
    }
}

/**
 * Every accessor pair below only reads or writes value; they are extensions on the generic state
 * type and differ only in name, so any of them works on any state of that type.
 */
private fun MutableState<String>.getCedula(): String = value
private fun MutableState<String>.setCedula(value: String) { this.value = value }

private fun MutableState<String>.getRif(): String = value
private fun MutableState<String>.setRif(value: String) { this.value = value }

/**
 * Declared on MutableState<String?> because null is the "no error" value.
 */
private fun MutableState<String?>.setRifError(value: String?) { this.value = value }

// Getter para RIF error
private fun MutableState<String?>.getRifError(): String? = value

private fun MutableState<String>.getBankName(): String = value
private fun MutableState<String>.setBankName(value: String) { this.value = value }

private fun MutableState<String>.getAccountType(): String = value
private fun MutableState<String>.setAccountType(value: String) { this.value = value }

private fun MutableState<String>.getAccountNumber(): String = value
private fun MutableState<String>.setAccountNumber(value: String) { this.value = value }

private fun MutableState<String>.getAccountHolder(): String = value
private fun MutableState<String>.setAccountHolder(value: String) { this.value = value }

private fun MutableState<String>.getSpecialty(): String = value
private fun MutableState<String>.setSpecialty(value: String) { this.value = value }

/**
 * The dialog-flag accessors mirror the string ones for Boolean states; the pickers themselves read
 * and write show.value directly.
 */
private fun MutableState<Boolean>.getShowSpecialtyDialog(): Boolean = value
private fun MutableState<Boolean>.setShowSpecialtyDialog(value: Boolean) { this.value = value }

/**
 * The reference getters are what submitTechnicianForm uses to read the nine reference states in
 * order.
 */
private fun MutableState<String>.getReference1Name(): String = value
private fun MutableState<String>.setReference1Name(value: String) { this.value = value }

private fun MutableState<String>.getReference1Phone(): String = value
private fun MutableState<String>.setReference1Phone(value: String) { this.value = value }

private fun MutableState<String>.getReference1Comment(): String = value
private fun MutableState<String>.setReference1Comment(value: String) { this.value = value }

private fun MutableState<String>.getReference2Name(): String = value
private fun MutableState<String>.setReference2Name(value: String) { this.value = value }

private fun MutableState<String>.getReference2Phone(): String = value
private fun MutableState<String>.setReference2Phone(value: String) { this.value = value }

private fun MutableState<String>.getReference2Comment(): String = value
private fun MutableState<String>.setReference2Comment(value: String) { this.value = value }

private fun MutableState<String>.getReference3Name(): String = value
private fun MutableState<String>.setReference3Name(value: String) { this.value = value }

private fun MutableState<String>.getReference3Phone(): String = value
private fun MutableState<String>.setReference3Phone(value: String) { this.value = value }

private fun MutableState<String>.getReference3Comment(): String = value
private fun MutableState<String>.setReference3Comment(value: String) { this.value = value }

/**
 * Set only through the onLoading callback in submitTechnicianForm and read by the submit button's
 * enabled flag.
 */
private fun MutableState<Boolean>.getIsLoading(): Boolean = value
private fun MutableState<Boolean>.setIsLoading(value: Boolean) { this.value = value }

/**
 * getErrorMessage drives the message text on screen, and setErrorMessage is called from both the
 * validation branch and onError.
 */
private fun MutableState<String?>.getErrorMessage(): String? = value
private fun MutableState<String?>.setErrorMessage(value: String?) { this.value = value }

/**
 * Same shape as the other dialog-flag accessors, typed for the bank picker's flag.
 */
private fun MutableState<Boolean>.getShowBankDialog(): Boolean = value
private fun MutableState<Boolean>.setShowBankDialog(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.getShowAccountTypeDialog(): Boolean = value
private fun MutableState<Boolean>.setShowAccountTypeDialog(value: Boolean) { this.value = value }
