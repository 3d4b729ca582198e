/*
 * Builds the screen for requesting a wallet deposit backed by a mobile payment: the user picks a
 * bank, a date and a time in dialogs, and types the amount, a four-character reference and a phone
 * number. ModernDepositScreen owns all form state and hands plain values plus setter callbacks
 * down to the form and the submit button. Picker dialogs write a raw Date or an hour–minute pair,
 * and LaunchedEffects turn these into the dd/MM/yyyy and HH:mm strings that the form shows and the
 * request carries. DepositSubmitButton validates and calls WalletViewModel.requestDeposit. The
 * screen watches the view model's lastTransactionId, error and loading flows to show the success
 * dialog, reset the form or display errors.
 */
package com.example.henri5.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.TimePickerState
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.henri5.data.model.User
import com.example.henri5.data.model.VenezuelanBank
import com.example.henri5.data.models.Transaction
import com.example.henri5.ui.viewmodels.AuthViewModel
import com.example.henri5.ui.viewmodels.WalletViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ModernDepositScreen(
    onDepositRequested: (Transaction) -> Unit,
    onBackPressed: () -> Unit,
    walletViewModel: WalletViewModel = viewModel(),
    authViewModel: AuthViewModel = viewModel()
) {
    // Kept as raw text while the user types; it is parsed to a number only in validateForm and at
    // submit time.
    var amount by remember { mutableStateOf("") }
    var paymentDate by remember { mutableStateOf("") } // Fecha en formato DD/MM/YYYY
    var paymentTime by remember { mutableStateOf("") } // Hora en formato HH:MM
    var reference by remember { mutableStateOf("") } // 4 dígitos
    var phoneNumber by remember { mutableStateOf("") }
    var errorMessage by remember { mutableStateOf("") }
    var isLoading by remember { mutableStateOf(false) }
    var showSuccessDialog by remember { mutableStateOf(false) }
    // Stays null until a bank is tapped in the bank dialog, and the submit button refuses to send
    // while it is null.
    var selectedBank by remember { mutableStateOf<VenezuelanBank?>(null) }
    var showBankDialog by remember { mutableStateOf(false) }
    var showDatePicker by remember { mutableStateOf(false) }
    var showTimePicker by remember { mutableStateOf(false) }
    // Raw picker output; the two effects below derive paymentDate and paymentTime from these, so
    // the text fields are never written directly by the dialogs.
    var selectedDate by remember { mutableStateOf<Date?>(null) }
    var selectedTime by remember { mutableStateOf<Pair<Int, Int>?>(null) }
    
    val currentUser by authViewModel.currentUser.collectAsState()
    val walletState by walletViewModel.state.collectAsState()
    val walletError by walletViewModel.error.collectAsState()
    val dateFormatter = remember { SimpleDateFormat("dd/MM/yyyy", Locale("es", "VE")) }
    val timeFormatter = remember { SimpleDateFormat("HH:mm", Locale("es", "VE")) }
    
    // Manejar selección de fecha
    LaunchedEffect(selectedDate) {
        // On first composition the key is null and nothing happens. For a picked Date, Calendar
        // reads it in the default time zone, so day 5 with Calendar.MONTH 2 is written as 05/03
        // followed by the four-digit year.
        selectedDate?.let { date ->
            val calendar = Calendar.getInstance().apply {
                time = date
            }
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            val month = calendar.get(Calendar.MONTH) + 1 // Calendar.MONTH es base 0
            val year = calendar.get(Calendar.YEAR)
            
            // Formatear directamente sin usar SimpleDateFormat
            paymentDate = String.format("%02d/%02d/%04d", day, month, year)
            println("📅 Fecha seleccionada: $paymentDate (día: $day, mes: $month, año: $year)")
        }
    }
    
    // Manejar selección de hora
    LaunchedEffect(selectedTime) {
        // The pair is destructured into hour and minute, and both are zero-padded, so hour 9 and
        // minute 5 become "09:05".
        selectedTime?.let { (hour, minute) ->
            paymentTime = String.format("%02d:%02d", hour, minute)
            println("🕐 Hora seleccionada: $paymentTime")
        }
    }

    // Handle wallet state changes
    LaunchedEffect(walletState.lastTransactionId) {
        // Keyed on the id, so each distinct new id shows the success dialog again and clears the
        // typed fields and the bank, while a null or empty id (such as the initial state) does
        // nothing.
        if (!walletState.lastTransactionId.isNullOrEmpty()) {
            // Transaction was created successfully
            showSuccessDialog = true
            // Reset form after successful submission
            amount = ""
            paymentDate = ""
            paymentTime = ""
            reference = ""
            phoneNumber = ""
            selectedBank = null
        }
    }

    // The error is copied into local state and then cleared in the view model, so the flow goes
    // back to null and a later error with the same text changes the key again and is shown.
    LaunchedEffect(walletError) {
        walletError?.let { error ->
            errorMessage = error
            walletViewModel.clearError()
        }
    }

    // Header, form and submit button are fixed items; the error card below is appended only while
    // errorMessage has text.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .padding(16.dp),
        contentPadding = PaddingValues(top = 50.dp, bottom = 100.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item {
            DepositHeader(onBackPressed = onBackPressed)
        }
        item {
            DepositForm(
                onBankClick = { showBankDialog = true },
                selectedBank = selectedBank,
                amount = amount,
                onAmountChange = { amount = it },
                onDateClick = { showDatePicker = true },
                paymentDate = paymentDate,
                onTimeClick = { showTimePicker = true },
                paymentTime = paymentTime,
                reference = reference,
                onReferenceChange = { reference = it },
                phoneNumber = phoneNumber,
                onPhoneNumberChange = { phoneNumber = it }
            )
        }
        item {
            DepositSubmitButton(
                currentUser = currentUser,
                walletViewModel = walletViewModel,
                isLoading = isLoading,
                onLoadingChange = { isLoading = it },
                selectedBank = selectedBank,
                amount = amount,
                paymentDate = paymentDate,
                paymentTime = paymentTime,
                reference = reference,
                phoneNumber = phoneNumber
            )
        }
        if (errorMessage.isNotEmpty()) {
            item {
                ErrorMessage(errorMessage = errorMessage)
            }
        }
    }

    // Date Picker Dialog
    if (showDatePicker) {
        // Created inside the if, so the state is dropped when the dialog closes and each opening
        // starts on the current day instead of the last choice.
        val datePickerState = rememberDatePickerState(
            initialSelectedDateMillis = System.currentTimeMillis()
        )
        
        // Platform default width is turned off so the card can span the screen minus its padding,
        // giving the date picker its full width.
        Dialog(
            onDismissRequest = { showDatePicker = false },
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                shape = RoundedCornerShape(16.dp)
            ) {
                // Only the accept button writes selectedDate; cancel and outside taps just close
                // the dialog.
                DatePickerContent(
                    datePickerState = datePickerState,
                    onDismiss = { showDatePicker = false },
                    onDateSelected = { selectedDate = it }
                )
            }
        }
    }
    
    // Time Picker Dialog
    if (showTimePicker) {
        // Like the date state, this is recreated on every opening, so an earlier choice is not
        // preselected.
        val timePickerState = rememberTimePickerState()
        
        Dialog(
            onDismissRequest = { showTimePicker = false },
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                shape = RoundedCornerShape(16.dp)
            ) {
                TimePickerContent(
                    timePickerState = timePickerState,
                    onDismiss = { showTimePicker = false },
                    onTimeSelected = { selectedTime = it }
                )
            }
        }
    }
    
    // Bank Picker Dialog
    if (showBankDialog) {
        Dialog(
            onDismissRequest = { showBankDialog = false }
        ) {
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 400.dp),
                shape = RoundedCornerShape(16.dp)
            ) {
                // Tapping a bank both sets selectedBank and closes this dialog, because
                // BankPickerContent calls onDismiss after onBankSelected.
                BankPickerContent(
                    onBankSelected = { selectedBank = it },
                    onDismiss = { showBankDialog = false }
                )
            }
        }
    }

    // Opened by the lastTransactionId effect; dismissing only hides it, and the form has already
    // been reset by then.
    if (showSuccessDialog) {
        AlertDialog(
            onDismissRequest = { showSuccessDialog = false },
            confirmButton = {
                TextButton(onClick = { showSuccessDialog = false }) {
                    Text(stringResource(com.example.henri5.R.string.ok_button), color = Color.Cyan)
                }
            },
            title = { Text(stringResource(com.example.henri5.R.string.deposit_request_sent), color = Color.White) },
            text = { Text(stringResource(com.example.henri5.R.string.deposit_request_message), color = Color.LightGray) }
        )
    }
}

/**
 * Returns true only when every field is filled and the amount parses to a number above zero. For
 * example, "0", "-5" and "abc" fail, while "1.5" passes. The reference check is on length alone,
 * so any four characters pass and "123" or "12345" fail. The bank choice is checked separately by
 * the caller.
 */
private fun validateForm(
    amount: String, 
    paymentDate: String, 
    paymentTime: String, 
    reference: String,
    phoneNumber: String
): Boolean {
    return amount.isNotBlank() && amount.toDoubleOrNull() != null && amount.toDouble() > 0 &&
           paymentDate.isNotBlank() && 
           paymentTime.isNotBlank() &&
           reference.isNotBlank() && reference.length == 4 &&
           phoneNumber.isNotBlank()
}

/**
 * The back arrow calls onBackPressed directly; this composable holds no state.
 */
@Composable
private fun DepositHeader(onBackPressed: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBackPressed) {
            Icon(Icons.Default.ArrowBack, contentDescription = "Volver", tint = Color(0xFF1F2937))
        }
        Column {
            Text("Solicitar Recarga", color = Color(0xFF1F2937), fontSize = 24.sp, fontWeight = FontWeight.Bold)
            Text("Registra tu pago móvil para recargar tu billetera", color = Color(0xFF6B7280), fontSize = 14.sp)
        }
    }
}

/** Lays DepositFormColumnContent out from plain values: each write it makes goes to the matching callback. */
@Composable
private fun DepositForm(
    onBankClick: () -> Unit,
    selectedBank: VenezuelanBank?,
    amount: String,
    onAmountChange: (String) -> Unit,
    onDateClick: () -> Unit,
    paymentDate: String,
    onTimeClick: () -> Unit,
    paymentTime: String,
    reference: String,
    onReferenceChange: (String) -> Unit,
    phoneNumber: String,
    onPhoneNumberChange: (String) -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFFF9FAFB))
    ) {
        // The dialog flags always read as false; setting one to true forwards as the matching
        // click and setting it false is ignored. Writes to selectedBank, paymentDate and
        // paymentTime are discarded, so those change only through the parent's dialogs.
        with(DepositFormColumnContent(
            showBankDialog = stateOf(false) { if (it) onBankClick() },
            selectedBank = stateOf(selectedBank) {},
            amount = stateOf(amount, onAmountChange),
            showDatePicker = stateOf(false) { if (it) onDateClick() },
            paymentDate = stateOf(paymentDate) {},
            showTimePicker = stateOf(false) { if (it) onTimeClick() },
            paymentTime = stateOf(paymentTime) {},
            reference = stateOf(reference, onReferenceChange),
            phoneNumber = stateOf(phoneNumber, onPhoneNumberChange)
        )) { invoke() }
    }
}

/**
 * Reads return the value passed in at this composition, and writes only call onChange. The read
 * value therefore changes only after the parent's real state recomposes this call with a new
 * current, and reading it does not subscribe anything to changes.
 */
private fun <T> stateOf(current: T, onChange: (T) -> Unit) = object : MutableState<T> {
    override var value: T
        get() = current
        set(value) = onChange(value)
    // These support destructuring as val (value, setValue) = state, following the MutableState
    // contract with the same captured value and callback.
    override fun component1() = current
    override fun component2() = onChange
}

/**
 * Checks the form with validateForm (and that a bank is chosen) before asking WalletViewModel for
 * the deposit; a form that fails shows a message under the button instead.
 */
@Composable
private fun DepositSubmitButton(
    currentUser: User?,
    walletViewModel: WalletViewModel,
    isLoading: Boolean,
    onLoadingChange: (Boolean) -> Unit,
    selectedBank: VenezuelanBank?,
    amount: String,
    paymentDate: String,
    paymentTime: String,
    reference: String,
    phoneNumber: String
) {
    // Local to the button; null hides the message card, and a successful submit sets it back to
    // null.
    var message by remember { mutableStateOf<String?>(null) }
    // Mirrors the view model's loading flow into the parent's isLoading, which drives both the
    // enabled flag and the spinner; the effect reruns only when the flow's value changes.
    val requesting by walletViewModel.isLoading.collectAsState()
    LaunchedEffect(requesting) { onLoadingChange(requesting) }
    Column {
        Button(
            onClick = {
                message = if (currentUser == null) {
                    "Debes iniciar sesión para solicitar una recarga"
                } else if (selectedBank == null || !validateForm(amount, paymentDate, paymentTime, reference, phoneNumber)) {
                    "Completa el banco, un monto mayor a 0, la fecha, la hora, la referencia de 4 dígitos y el teléfono"
                } else {
                    // Raised immediately so the button disables and shows the spinner before the
                    // view model's loading flow reports anything.
                    onLoadingChange(true)
                    walletViewModel.requestDeposit(
                        userId = currentUser.id,
                        amount = amount.toDouble(),
                        paymentMethod = selectedBank.displayName,
                        reference = reference,
                        description = "Pago móvil del $paymentDate a las $paymentTime desde $phoneNumber"
                    )
                    // Returning null clears any validation message left from an earlier tap.
                    null
                }
            },
            enabled = !isLoading,
            modifier = Modifier.fillMaxWidth().height(56.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF3B82F6))
        ) {
            // The spinner replaces the label rather than sitting beside it, so the button keeps
            // its 56 dp height.
            if (isLoading) {
                CircularProgressIndicator(color = Color.White, modifier = Modifier.size(24.dp))
            } else {
                Text("Enviar Solicitud", fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }
        }
        message?.let { ErrorMessage(errorMessage = it) }
    }
}

@Composable
private fun ErrorMessage(errorMessage: String) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFFFEE2E2))
    ) {
        Text(errorMessage, color = Color(0xFFB91C1C), fontSize = 14.sp, modifier = Modifier.padding(12.dp))
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DatePickerContent(datePickerState: DatePickerState, onDismiss: () -> Unit, onDateSelected: (Date) -> Unit) {
    Column {
        DatePicker(state = datePickerState)
        Row(modifier = Modifier.fillMaxWidth().padding(8.dp), horizontalArrangement = Arrangement.End) {
            TextButton(onClick = onDismiss) { Text("Cancelar") }
            // This follows the shown adjustment. With an offset of -4 hours, getOffset returns
            // -14,400,000 ms, so 00:00 UTC becomes 04:00 UTC, which is 00:00 local on the same
            // date. If no day is selected, the button only closes the dialog.
            TextButton(onClick = {
                // The picker gives midnight UTC; moved to local midnight so the same day is shown.
                datePickerState.selectedDateMillis?.let { onDateSelected(Date(it - TimeZone.getDefault().getOffset(it))) }
                onDismiss()
            }) { Text("Aceptar") }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TimePickerContent(timePickerState: TimePickerState, onDismiss: () -> Unit, onTimeSelected: (Pair<Int, Int>) -> Unit) {
    Column(modifier = Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        TimePicker(state = timePickerState)
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            TextButton(onClick = onDismiss) { Text("Cancelar") }
            // TimePickerState.hour is on a 0–23 scale, which matches the %02d:%02d formatting in
            // the screen's effect.
            TextButton(onClick = {
                onTimeSelected(timePickerState.hour to timePickerState.minute)
                onDismiss()
            }) { Text("Aceptar") }
        }
    }
}

@Composable
private fun BankPickerContent(onBankSelected: (VenezuelanBank) -> Unit, onDismiss: () -> Unit) {
    Column(modifier = Modifier.padding(16.dp)) {
        Text("Seleccionar Banco", color = Color(0xFF1F2937), fontSize = 18.sp, fontWeight = FontWeight.Bold)
        // A weight with fill = false lets the list shrink to its content but never push past the
        // card's 400 dp cap, so the title and the cancel button stay visible.
        LazyColumn(modifier = Modifier.weight(1f, fill = false)) {
            // Lists every VenezuelanBank constant in declaration order, showing each one by its
            // displayName.
            items(VenezuelanBank.values().toList()) { bank ->
                Text(
                    bank.displayName,
                    color = Color(0xFF1F2937),
                    modifier = Modifier.fillMaxWidth().clickable {
                        // The selection is reported before the dialog is dismissed, so the parent
                        // has the bank when the dialog leaves composition.
                        onBankSelected(bank)
                        onDismiss()
                    }.padding(vertical = 12.dp)
                )
            }
        }
        // Closes the dialog without touching the current selection.
        TextButton(onClick = onDismiss, modifier = Modifier.align(Alignment.End)) { Text("Cancelar") }
    }
}
