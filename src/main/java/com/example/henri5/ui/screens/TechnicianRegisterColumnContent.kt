/*
 * Renders the personal-data part of a technician sign-up form as a heading followed by five
 * outlined text fields. It keeps no state of its own. Every field value, the showErrors switch and
 * the RIF message live in MutableState objects the caller passes in, and each field's
 * onValueChange writes straight back to them, so the caller reads those same objects when it needs
 * the values. Empty-field highlighting waits until the caller sets showErrors to true, while the
 * RIF format message appears as soon as a non-empty RIF is typed. The cédula and RIF handlers
 * clear each other, so at most one document stays filled through typing.
 */
package com.example.henri5.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBox
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * All seven parameters are states owned by the caller. rifError holds null when there is no RIF
 * message, and otherwise the text shown under the RIF field; the RIF and cédula handlers below set
 * and clear it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ColumnScope.TechnicianRegisterColumnContent(
    name: MutableState<String>,
    showErrors: MutableState<Boolean>,
    email: MutableState<String>,
    phone: MutableState<String>,
    cedula: MutableState<String>,
    rif: MutableState<String>,
    rifError: MutableState<String?>,
) {
    // The 20 dp padding sits inside this column, so every fillMaxWidth field stretches to the
    // padded width rather than to the caller's full width.
    Column(
        modifier = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            "Información Personal",
            color = Color(0xFF1F2937),
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )

        // The heading gets 16 dp of space below it, and each field after that is separated by 12
        // dp.
        Spacer(Modifier.height(16.dp))

        // The name is marked as an error only when it is empty, so a value of nothing but spaces
        // counts as filled. The email and phone fields repeat the same pattern.
        OutlinedTextField(
            value = name.value,
            onValueChange = { name.value = it },
            modifier = Modifier.fillMaxWidth(),
            textStyle = TextStyle(color = Color(0xFF1F2937)),
            label = { Text("Nombre completo") },
            leadingIcon = { Icon(Icons.Default.Person, contentDescription = null) },
            colors = TextFieldDefaults.outlinedTextFieldColors(
                cursorColor = Color(0xFF3B82F6),
                focusedBorderColor = Color(0xFF3B82F6),
                unfocusedBorderColor = Color(0xFFD1D5DB),
                focusedLabelColor = Color(0xFF3B82F6),
                unfocusedLabelColor = Color(0xFF6B7280),
            ),
            isError = if (showErrors.value) {
                name.value.isEmpty()
            } else {
                false
            }
        )

        Spacer(Modifier.height(12.dp))

        OutlinedTextField(
            value = email.value,
            onValueChange = { email.value = it },
            modifier = Modifier.fillMaxWidth(),
            textStyle = TextStyle(color = Color(0xFF1F2937)),
            label = { Text("Correo electrónico") },
            leadingIcon = { Icon(Icons.Default.Email, contentDescription = null) },
            colors = TextFieldDefaults.outlinedTextFieldColors(
                cursorColor = Color(0xFF3B82F6),
                focusedBorderColor = Color(0xFF3B82F6),
                unfocusedBorderColor = Color(0xFFD1D5DB),
                focusedLabelColor = Color(0xFF3B82F6),
                unfocusedLabelColor = Color(0xFF6B7280),
            ),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            isError = if (showErrors.value) {
                // Only emptiness is checked here, so any non-empty text clears the error.
                // KeyboardType.Email only chooses the on-screen keyboard.
                email.value.isEmpty()
            } else {
                false
            }
        )

        Spacer(Modifier.height(12.dp))

        OutlinedTextField(
            value = phone.value,
            onValueChange = { phone.value = it },
            modifier = Modifier.fillMaxWidth(),
            textStyle = TextStyle(color = Color(0xFF1F2937)),
            label = { Text("Teléfono") },
            leadingIcon = { Icon(Icons.Default.Phone, contentDescription = null) },
            colors = TextFieldDefaults.outlinedTextFieldColors(
                cursorColor = Color(0xFF3B82F6),
                focusedBorderColor = Color(0xFF3B82F6),
                unfocusedBorderColor = Color(0xFFD1D5DB),
                focusedLabelColor = Color(0xFF3B82F6),
                unfocusedLabelColor = Color(0xFF6B7280),
            ),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            isError = if (showErrors.value) {
                // onValueChange stores whatever text arrives, letters included; the Phone keyboard
                // type does not filter it.
                phone.value.isEmpty()
            } else {
                false
            }
        )

        Spacer(Modifier.height(12.dp))

        // Documento: se admite cédula o RIF, pero solo uno de los dos
        OutlinedTextField(
            value = cedula.value,
            onValueChange = {
                cedula.value = it
                if (it.isNotEmpty()) {
                    // Typing in cédula wipes the RIF and its format error; erasing the cédula back
                    // to empty leaves the RIF empty too.
                    rif.value = ""
                    // Clearing rifError here removes the supporting text under the RIF field at
                    // once. Without it, a stale format message would stay under a RIF that has
                    // just been emptied.
                    rifError.value = null
                }
            },
            modifier = Modifier.fillMaxWidth(),
            textStyle = TextStyle(color = Color(0xFF1F2937)),
            label = { Text("Cédula") },
            leadingIcon = { Icon(Icons.Default.AccountBox, contentDescription = null) },
            colors = TextFieldDefaults.outlinedTextFieldColors(
                cursorColor = Color(0xFF3B82F6),
                focusedBorderColor = Color(0xFF3B82F6),
                unfocusedBorderColor = Color(0xFFD1D5DB),
                focusedLabelColor = Color(0xFF3B82F6),
                unfocusedLabelColor = Color(0xFF6B7280),
            ),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            isError = if (showErrors.value) {
                (cedula.value.isEmpty() && rif.value.isEmpty()) ||
                (cedula.value.isNotEmpty() && rif.value.isNotEmpty())
            } else {
                // Before showErrors is set, the cédula field never shows an error, even when both
                // documents are empty. The rule above flags both empty and both filled. Because
                // each handler clears the other field, the both-filled case only arises if the
                // caller fills both states itself.
                false
            }
        )

        Spacer(Modifier.height(12.dp))

        // Input is normalized before it is stored. For example, "j-12345678 9" becomes
        // "J123456789", so the field displays, the caller receives and isRifValid checks only this
        // compact uppercase form.
        OutlinedTextField(
            value = rif.value,
            onValueChange = {
                val filtered = it.uppercase()
                    .replace(" ", "")
                    .replace("-", "")
                rif.value = filtered

                if (filtered.isNotEmpty()) {
                    // Any non-empty RIF wipes the cédula. This handler also runs on deletions, but
                    // an empty result leaves the cédula untouched.
                    cedula.value = ""
                }

                rifError.value = when {
                    // An empty RIF carries no message, so emptying the field also removes an
                    // earlier format error.
                    filtered.isEmpty() -> null
                    // Any non-empty normalized text that isRifValid rejects gets this message. The
                    // check runs on every change, so the message can appear while a value is still
                    // being typed.
                    !isRifValid(filtered) -> "Formato RIF inválido (V/E/J/G + 9 dígitos)"
                    else -> null
                }
            },
            modifier = Modifier.fillMaxWidth(),
            textStyle = TextStyle(color = Color(0xFF1F2937)),
            label = { Text("RIF") },
            leadingIcon = { Icon(Icons.Default.Info, contentDescription = null) },
            supportingText = { rifError.value?.let { Text(it) } },
            colors = TextFieldDefaults.outlinedTextFieldColors(
                cursorColor = Color(0xFF3B82F6),
                focusedBorderColor = Color(0xFF3B82F6),
                unfocusedBorderColor = Color(0xFFD1D5DB),
                focusedLabelColor = Color(0xFF3B82F6),
                unfocusedLabelColor = Color(0xFF6B7280),
            ),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Ascii),
            isError = if (showErrors.value) {
                (cedula.value.isEmpty() && rif.value.isEmpty()) ||
                (cedula.value.isNotEmpty() && rif.value.isNotEmpty()) ||
                rifError.value != null
            } else {
                // Without showErrors, the RIF field still turns red whenever rifError is set,
                // matching the supporting text. With showErrors on, the field also adds the same
                // both-empty and both-filled checks as the cédula field.
                rifError.value != null
            }
        )
    }
}
