/*
 * Renders the deposit form as a column of fields, where every value comes from, and goes back to,
 * MutableState holders supplied by the caller; the class keeps no state of its own. Bank, date and
 * time are display-only fields: tapping one only sets its show flag to true. The code that owns
 * those flags has to open the dialog or picker, write the chosen value into the matching holder
 * and set the flag back to false. Amount, reference and phone copy each keystroke into their
 * holders unfiltered, and a summary card appears once both the date and the time are non-empty.
 */
package com.example.henri5.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.AccountBox
import androidx.compose.material.icons.twotone.Edit
import androidx.compose.material.icons.twotone.KeyboardArrowRight
import androidx.compose.material.icons.twotone.Settings
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.henri5.data.model.VenezuelanBank

/**
 * All nine constructor values are shared references, not copies of values, so a write made here
 * recomposes any caller code that reads the same holder, and the reverse. Nothing in this class
 * ever sets a show flag back to false or validates the text holders. An empty amount, reference or
 * phone string is simply shown as an empty field.
 */
class DepositFormColumnContent(
    private val showBankDialog: MutableState<Boolean>,
    private val selectedBank: MutableState<VenezuelanBank?>,
    private val amount: MutableState<String>,
    private val showDatePicker: MutableState<Boolean>,
    private val paymentDate: MutableState<String>,
    private val showTimePicker: MutableState<Boolean>,
    private val paymentTime: MutableState<String>,
    private val reference: MutableState<String>,
    private val phoneNumber: MutableState<String>
) {
    /**
     * As a member extension on ColumnScope, it can only be invoked where both this instance and a
     * ColumnScope receiver are in scope. The ColumnScope receiver is not used by the body, which
     * builds its own nested Column.
     */
    @Composable
    public operator fun ColumnScope.invoke() {
        // The 20dp padding wraps the whole form, and the 16dp spacing is placed between every pair
        // of children, including the summary card when it is shown. Alignment.Start keeps the
        // section title and any narrower child flush left.
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Selector de Banco
            Text(
                text = "Seleccionar Banco",
                color = Color(0xFF1F2937),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            // The tap is handled by the Box's clickable rather than by the field, because the
            // field inside is disabled and takes no focus or input. The same
            // Box-plus-disabled-field pattern is repeated below for the date and the time.
            Box(
                modifier = Modifier.fillMaxWidth().clickable {
                    // Only raises the flag; selectedBank is never assigned in this class, so it
                    // stays null until the dialog's owner writes a bank into it.
                    showBankDialog.value = true
                }
            ) {
                // When no bank is selected, the value falls back to an empty string, so only the
                // "Banco" label shows. The disabled text, border and label colors are set to the
                // same values as the unfocused ones, so the disabled field does not look greyed
                // out. The focused colors never apply, since the field cannot gain focus.
                // onValueChange is a no-op because the text can only change through selectedBank.
                OutlinedTextField(
                    value = selectedBank.value?.displayName ?: "",
                    onValueChange = {},
                    label = { Text("Banco") },
                    trailingIcon = {
                        Icon(Icons.TwoTone.KeyboardArrowRight,
                            "Seleccionar")
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = false,
                    readOnly = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color(0xFF1F2937),
                        unfocusedTextColor = Color(0xFF1F2937),
                        disabledTextColor = Color(0xFF1F2937),
                        focusedBorderColor = Color(0xFF3B82F6),
                        unfocusedBorderColor = Color(0xFFD1D5DB),
                        disabledBorderColor = Color(0xFFD1D5DB),
                        focusedLabelColor = Color(0xFF3B82F6),
                        unfocusedLabelColor = Color(0xFF6B7280),
                        disabledLabelColor = Color(0xFF6B7280)
                    )
                )
            }
            // Monto
            OutlinedTextField(
                value = amount.value,
                onValueChange = { amount.value = it },
                label = { Text("Monto ($)") },
                leadingIcon = {
                    Icon(Icons.TwoTone.
                    AccountBox,
                        "Monto")
                },
                modifier = Modifier.fillMaxWidth(),
                readOnly = false,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color(0xFF1F2937),
                    unfocusedTextColor = Color(0xFF1F2937),
                    focusedBorderColor = Color(0xFF3B82F6),
                    unfocusedBorderColor = Color(0xFFD1D5DB),
                    focusedLabelColor = Color(0xFF3B82F6),
                    unfocusedLabelColor = Color(0xFF6B7280)
                )
            )

            // Fecha del Pago con Date Picker
            Box(
                modifier = Modifier.fillMaxWidth().clickable {
                    // Only opens the picker; paymentDate keeps whatever string format the picker's
                    // owner writes into it, because nothing here parses or formats the date.
                    showDatePicker.value = true
                }
            ) {
                // paymentDate is shown twice, as the field value and again as supporting text
                // under the field. When it is empty, both are blank and only the label is visible.
                OutlinedTextField(
                    value = paymentDate.value,
                    onValueChange = {},
                    label = { Text("Fecha de Pago") },
                    trailingIcon = { Icon(Icons.TwoTone.Edit,
                        "Fecha") },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = false,
                    readOnly = true,
                    supportingText = { Text(paymentDate.value) },
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color(0xFF1F2937),
                        unfocusedTextColor = Color(0xFF1F2937),
                        disabledTextColor = Color(0xFF1F2937),
                        focusedBorderColor = Color(0xFF3B82F6),
                        unfocusedBorderColor = Color(0xFFD1D5DB),
                        disabledBorderColor = Color(0xFFD1D5DB),
                        focusedLabelColor = Color(0xFF3B82F6),
                        unfocusedLabelColor = Color(0xFF6B7280),
                        disabledLabelColor = Color(0xFF6B7280)
                    )
                )
            }

            // Hora del Pago con Time Picker
            Box(
                modifier = Modifier.fillMaxWidth().clickable {
                    // As with the date, this only raises the flag; paymentTime is written by
                    // whichever code reacts to showTimePicker.
                    showTimePicker.value = true
                }
            ) {
                // Same display-only setup as the date field: the time string appears as both the
                // value and the supporting text, and the disabled colors match the unfocused ones
                // so the field keeps its normal look.
                OutlinedTextField(
                    value = paymentTime.value,
                    onValueChange = {},
                    label = { Text("Hora del Pago") },
                    trailingIcon = { Icon(Icons.TwoTone.
                    Settings,
                        "Hora") },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = false,
                    readOnly = true,
                    supportingText = { Text(paymentTime.value) },
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color(0xFF1F2937),
                        unfocusedTextColor = Color(0xFF1F2937),
                        disabledTextColor = Color(0xFF1F2937),
                        focusedBorderColor = Color(0xFF3B82F6),
                        unfocusedBorderColor = Color(0xFFD1D5DB),
                        disabledBorderColor = Color(0xFFD1D5DB),
                        focusedLabelColor = Color(0xFF3B82F6),
                        unfocusedLabelColor = Color(0xFF6B7280),
                        disabledLabelColor = Color(0xFF6B7280)
                    )
                )
            }
            // Referencia del Pago
            OutlinedTextField(
                value = reference.value,
                onValueChange = { reference.value = it },
                label = { Text("Referencia del Pago") },
                modifier = Modifier.fillMaxWidth(),
                readOnly = false,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color(0xFF1F2937),
                    unfocusedTextColor = Color(0xFF1F2937),
                    focusedBorderColor = Color(0xFF3B82F6),
                    unfocusedBorderColor = Color(0xFFD1D5DB),
                    focusedLabelColor = Color(0xFF3B82F6),
                    unfocusedLabelColor = Color(0xFF6B7280)
                )
            )
            // Teléfono Celular
            OutlinedTextField(
                value = phoneNumber.value,
                onValueChange = { phoneNumber.value = it },
                label = { Text("Teléfono Celular") },
                modifier = Modifier.fillMaxWidth(),
                readOnly = false,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color(0xFF1F2937),
                    unfocusedTextColor = Color(0xFF1F2937),
                    focusedBorderColor = Color(0xFF3B82F6),
                    unfocusedBorderColor = Color(0xFFD1D5DB),
                    focusedLabelColor = Color(0xFF3B82F6),
                    unfocusedLabelColor = Color(0xFF6B7280)
                )
            )
            // Información adicional si está disponible
            if (paymentDate.value.isNotEmpty() && paymentTime.value.isNotEmpty()) {
                // The card is composed only when both strings are non-empty. For example, date
                // "12/03" with an empty time shows no card, and it appears once the time becomes
                // "10:30", as "12/03 10:30" joined by a single space. Amount, bank, reference and
                // phone are not part of this summary.
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = Color(0xFFE8F5E8)
                    )
                ) {
                    // Resumen del pago
                    Text("${paymentDate.value} ${paymentTime.value}")
                }
            }
        }
    }
}
