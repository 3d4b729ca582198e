package com.example.henri5.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.henri5.data.model.VenezuelanBank
import com.example.henri5.data.models.Transaction
import com.example.henri5.ui.viewmodels.AuthViewModel
import com.example.henri5.ui.viewmodels.WalletViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Holds the whole deposit form locally. Success and failure come back through WalletViewModel
 * state rather than callbacks, and onDepositRequested is not called in this body.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ModernDepositScreen(
    onDepositRequested: (Transaction) -> Unit,
    onBackPressed: () -> Unit,
    walletViewModel: WalletViewModel = viewModel(),
    authViewModel: AuthViewModel = viewModel()
) {
    // Plain remember keeps this form state across recompositions but not across configuration
    // changes or process death.
    var amount by remember { mutableStateOf("") }
    var paymentDate by remember { mutableStateOf("") } // Fecha en formato DD/MM/YYYY
    var paymentTime by remember { mutableStateOf("") } // Hora en formato HH:MM
    var reference by remember { mutableStateOf("") } // 4 dígitos
    var phoneNumber by remember { mutableStateOf("") }
    var errorMessage by remember { mutableStateOf("") }
    var isLoading by remember { mutableStateOf(false) }
    var showSuccessDialog by remember { mutableStateOf(false) }
    var selectedBank by remember { mutableStateOf<VenezuelanBank?>(null) }
    var showBankDialog by remember { mutableStateOf(false) }
    var showDatePicker by remember { mutableStateOf(false) }
    var showTimePicker by remember { mutableStateOf(false) }
    // Raw picker results kept apart from the display strings, which the effects below derive from
    // them.
    var selectedDate by remember { mutableStateOf<Date?>(null) }
    var selectedTime by remember { mutableStateOf<Pair<Int, Int>?>(null) }
    
    val currentUser by authViewModel.currentUser.collectAsState()
    val walletState by walletViewModel.state.collectAsState()
    val dateFormatter = remember { SimpleDateFormat("dd/MM/yyyy", Locale("es", "VE")) }
    val timeFormatter = remember { SimpleDateFormat("HH:mm", Locale("es", "VE")) }
    
    // Manejar selección de fecha
    LaunchedEffect(selectedDate) {
        // Picking a date only sets selectedDate. This effect is the single place that writes
        // paymentDate from it, and a null date leaves the field unchanged.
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
        // The pair is (hour, minute) in 24-hour form; (9, 5) becomes "09:05".
        selectedTime?.let { (hour, minute) ->
            paymentTime = String.format("%02d:%02d", hour, minute)
            println("🕐 Hora seleccionada: $paymentTime")
        }
    }

    // Handle wallet state changes
    LaunchedEffect(walletState.lastTransactionId) {
        // Keyed on the transaction id, so the form resets once per new id, and a repeated id does
        // not reopen the dialog. selectedDate, selectedTime and isLoading are left as they are.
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

    LaunchedEffect(walletState.error) {
        walletState.error?.let { error ->
            errorMessage = error
            // Clearing the error in the view model lets the same message arrive again and
            // retrigger this effect. The local copy stays on screen.
            walletViewModel.clearError()
        }
    }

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
        // The error row only appears while a message is set, so an empty string means no error.
        if (errorMessage.isNotEmpty()) {
            item {
                ErrorMessage(errorMessage = errorMessage)
            }
        }
    }

    // Date Picker Dialog
    if (showDatePicker) {
        // Created inside the if block, so each opening starts fresh on the current day instead of
        // the last pick.
        val datePickerState = rememberDatePickerState(
            initialSelectedDateMillis = System.currentTimeMillis()
        )
        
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
            // Height is capped at 400dp so a long bank list cannot fill the screen.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 400.dp),
                shape = RoundedCornerShape(16.dp)
            ) {
                BankPickerContent(
                    onBankSelected = { selectedBank = it },
                    onDismiss = { showBankDialog = false }
                )
            }
        }
    }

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
 * Accepts only a positive number that parses with a dot decimal ("12.5" passes; "0", "-3" and
 * "12,5" fail) and a reference of exactly four characters. Digits are not checked, so "12ab"
 * passes.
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
