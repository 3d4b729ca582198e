/*
 * Renders the references step of a form as a padded column with a title and three identical groups
 * of four outlined text fields (name, phone, relationship, years known), one group per reference.
 * All thirteen values live in MutableState objects passed in by the caller, so the class keeps no
 * state of its own. Each field reads its state during composition and writes every edit straight
 * back, which triggers recomposition. The shared showErrors flag is only read here: while it is
 * true, any field whose text is empty is drawn in its error style. Content must be called from
 * inside a ColumnScope with an instance of this class in scope.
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
import androidx.compose.material3.ExperimentalMaterial3Api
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
 * Holds the caller's state objects themselves, not copies, so a write from a text field here is
 * seen at once by anything else holding the same MutableState. The parameter order is not grouped
 * cleanly, because showErrors sits second between reference1Name and reference1Phone. Callers
 * passing arguments by position must match this order exactly: swapping two of the String states
 * still compiles and just binds the wrong field.
 */
class ReferencesColumnContent(
    private val reference1Name: MutableState<String>,
    private val showErrors: MutableState<Boolean>,
    private val reference1Phone: MutableState<String>,
    private val reference1Relationship: MutableState<String>,
    private val reference1Years: MutableState<String>,
    private val reference2Name: MutableState<String>,
    private val reference2Phone: MutableState<String>,
    private val reference2Relationship: MutableState<String>,
    private val reference2Years: MutableState<String>,
    private val reference3Name: MutableState<String>,
    private val reference3Phone: MutableState<String>,
    private val reference3Relationship: MutableState<String>,
    private val reference3Years: MutableState<String>
) {
    /**
     * The opt-in is needed for TextFieldDefaults.outlinedTextFieldColors, which every field below
     * uses for its border, label and cursor colors.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    public fun ColumnScope.Content() {
        // The nested Column adds 20dp of padding on every side and stacks children from the top,
        // left-aligned. It adds no scrolling of its own, so any scrolling of the twelve fields
        // must come from the parent.
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // 3 Referencias
            Text(
                text = "Referencias (3 requeridas)",
                color = Color(0xFF1F2937),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )

            // Spacing follows one pattern throughout: 16dp above each reference heading, and 8dp
            // between a heading and its first field and between fields.
            Spacer(modifier = Modifier.height(16.dp))
            // Headings are plain Text with no error state, so they look the same whatever
            // showErrors holds.
            Text(
                text = "Referencia 1",
                color = Color(0xFF374151),
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            )
            Spacer(modifier = Modifier.height(8.dp))
            // Controlled field: the value comes from reference1Name and onValueChange stores every
            // edit unchanged, with no trimming or length limit. The error test is the one all
            // twelve fields use. With showErrors true and the value "", isError is true; typing
            // "A" stores "A", recomposes, and the error clears. A single space counts as filled
            // because isEmpty is used, not isBlank.
            OutlinedTextField(
                value = reference1Name.value,
                onValueChange = { reference1Name.value = it },
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(color = Color(0xFF1F2937)),
                label = {
                    Text(
                        "Nombre",
                        color = Color(0xFF596B87)
                    )
                },
                isError = showErrors.value && reference1Name.value.isEmpty(),
                colors = TextFieldDefaults.outlinedTextFieldColors(
                    focusedBorderColor = Color(0xFF3B82F6),
                    unfocusedBorderColor = Color(0xFFD1D5DB),
                    focusedLabelColor = Color(0xFF3B82F6),
                    unfocusedLabelColor = Color(0xFF6B7280),
                    cursorColor = Color(0xFF3B82F6)
                )
            )
            // Each field repeats the same five-entry color set with no shared constant, so a
            // palette change has to be made in all twelve calls.
            Spacer(modifier = Modifier.height(8.dp))
            // KeyboardType.Phone only selects the on-screen keyboard layout and does not filter
            // input, so pasted or hardware-typed letters are still stored. The error check looks
            // only at emptiness, never at phone format.
            OutlinedTextField(
                value = reference1Phone.value,
                onValueChange = { reference1Phone.value = it },
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(color = Color(0xFF1F2937)),
                label = {
                    Text(
                        "Teléfono",
                        color = Color(0xFF596B87)
                    )
                },
                isError = showErrors.value && reference1Phone.value.isEmpty(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                colors = TextFieldDefaults.outlinedTextFieldColors(
                    focusedBorderColor = Color(0xFF3B82F6),
                    unfocusedBorderColor = Color(0xFFD1D5DB),
                    focusedLabelColor = Color(0xFF3B82F6),
                    unfocusedLabelColor = Color(0xFF6B7280),
                    cursorColor = Color(0xFF3B82F6)
                )
            )
            Spacer(modifier = Modifier.height(8.dp))
            // Relationship is free text with the default keyboard, so any non-empty string passes
            // the error check.
            OutlinedTextField(
                value = reference1Relationship.value,
                onValueChange = { reference1Relationship.value = it },
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(color = Color(0xFF1F2937)),
                label = {
                    Text(
                        "Relación",
                        color = Color(0xFF596B87)
                    )
                },
                isError = showErrors.value && reference1Relationship.value.isEmpty(),
                colors = TextFieldDefaults.outlinedTextFieldColors(
                    focusedBorderColor = Color(0xFF3B82F6),
                    unfocusedBorderColor = Color(0xFFD1D5DB),
                    focusedLabelColor = Color(0xFF3B82F6),
                    unfocusedLabelColor = Color(0xFF6B7280),
                    cursorColor = Color(0xFF3B82F6)
                )
            )
            Spacer(modifier = Modifier.height(8.dp))
            // KeyboardType.Number is also only a hint. The stored value stays a String that may
            // hold non-digits, so any conversion to a number has to happen where the state is
            // read. "0" is not empty, so it passes the check here.
            OutlinedTextField(
                value = reference1Years.value,
                onValueChange = { reference1Years.value = it },
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(color = Color(0xFF1F2937)),
                label = {
                    Text(
                        "Años de conocerlo",
                        color = Color(0xFF596B87)
                    )
                },
                isError = showErrors.value && reference1Years.value.isEmpty(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                colors = TextFieldDefaults.outlinedTextFieldColors(
                    focusedBorderColor = Color(0xFF3B82F6),
                    unfocusedBorderColor = Color(0xFFD1D5DB),
                    focusedLabelColor = Color(0xFF3B82F6),
                    unfocusedLabelColor = Color(0xFF6B7280),
                    cursorColor = Color(0xFF3B82F6)
                )
            )

            // Reference 2 repeats reference 1's layout exactly, with only the bound state changed.
            // A change to the styling or validation of one group must be repeated in the other two
            // to keep them consistent.
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                text = "Referencia 2",
                color = Color(0xFF374151),
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            )
            Spacer(modifier = Modifier.height(8.dp))
            // While showErrors is false this field shows no error even when empty. Errors only
            // appear after the flag, which this code never writes, is set to true elsewhere.
            OutlinedTextField(
                value = reference2Name.value,
                onValueChange = { reference2Name.value = it },
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(color = Color(0xFF1F2937)),
                label = {
                    Text(
                        "Nombre",
                        color = Color(0xFF596B87)
                    )
                },
                isError = showErrors.value && reference2Name.value.isEmpty(),
                colors = TextFieldDefaults.outlinedTextFieldColors(
                    focusedBorderColor = Color(0xFF3B82F6),
                    unfocusedBorderColor = Color(0xFFD1D5DB),
                    focusedLabelColor = Color(0xFF3B82F6),
                    unfocusedLabelColor = Color(0xFF6B7280),
                    cursorColor = Color(0xFF3B82F6)
                )
            )
            Spacer(modifier = Modifier.height(8.dp))
            // Same phone rules as reference 1: a phone keypad is a hint only, and only the empty
            // string marks an error.
            OutlinedTextField(
                value = reference2Phone.value,
                onValueChange = { reference2Phone.value = it },
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(color = Color(0xFF1F2937)),
                label = {
                    Text(
                        "Teléfono",
                        color = Color(0xFF596B87)
                    )
                },
                isError = showErrors.value && reference2Phone.value.isEmpty(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                colors = TextFieldDefaults.outlinedTextFieldColors(
                    focusedBorderColor = Color(0xFF3B82F6),
                    unfocusedBorderColor = Color(0xFFD1D5DB),
                    focusedLabelColor = Color(0xFF3B82F6),
                    unfocusedLabelColor = Color(0xFF6B7280),
                    cursorColor = Color(0xFF3B82F6)
                )
            )
            Spacer(modifier = Modifier.height(8.dp))
            // The onValueChange lambda captures the state object, not its current text, so each
            // keystroke writes to reference2Relationship even after many recompositions.
            OutlinedTextField(
                value = reference2Relationship.value,
                onValueChange = { reference2Relationship.value = it },
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(color = Color(0xFF1F2937)),
                label = {
                    Text(
                        "Relación",
                        color = Color(0xFF596B87)
                    )
                },
                isError = showErrors.value && reference2Relationship.value.isEmpty(),
                colors = TextFieldDefaults.outlinedTextFieldColors(
                    focusedBorderColor = Color(0xFF3B82F6),
                    unfocusedBorderColor = Color(0xFFD1D5DB),
                    focusedLabelColor = Color(0xFF3B82F6),
                    unfocusedLabelColor = Color(0xFF6B7280),
                    cursorColor = Color(0xFF3B82F6)
                )
            )
            Spacer(modifier = Modifier.height(8.dp))
            // Years for reference 2 are kept as text. For example, "3", "tres" and " " all count
            // as filled, and only "" is flagged when showErrors is true.
            OutlinedTextField(
                value = reference2Years.value,
                onValueChange = { reference2Years.value = it },
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(color = Color(0xFF1F2937)),
                label = {
                    Text(
                        "Años de conocerlo",
                        color = Color(0xFF596B87)
                    )
                },
                isError = showErrors.value && reference2Years.value.isEmpty(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                colors = TextFieldDefaults.outlinedTextFieldColors(
                    focusedBorderColor = Color(0xFF3B82F6),
                    unfocusedBorderColor = Color(0xFFD1D5DB),
                    focusedLabelColor = Color(0xFF3B82F6),
                    unfocusedLabelColor = Color(0xFF6B7280),
                    cursorColor = Color(0xFF3B82F6)
                )
            )

            // The third group closes the form with the same 16dp gap and heading style, giving
            // three headings and twelve fields in total.
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                text = "Referencia 3",
                color = Color(0xFF374151),
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            )
            Spacer(modifier = Modifier.height(8.dp))
            // Bound to reference3Name; its error state depends on this field's own value and the
            // shared flag, not on the other fields or groups.
            OutlinedTextField(
                value = reference3Name.value,
                onValueChange = { reference3Name.value = it },
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(color = Color(0xFF1F2937)),
                label = {
                    Text(
                        "Nombre",
                        color = Color(0xFF596B87)
                    )
                },
                isError = showErrors.value && reference3Name.value.isEmpty(),
                colors = TextFieldDefaults.outlinedTextFieldColors(
                    focusedBorderColor = Color(0xFF3B82F6),
                    unfocusedBorderColor = Color(0xFFD1D5DB),
                    focusedLabelColor = Color(0xFF3B82F6),
                    unfocusedLabelColor = Color(0xFF6B7280),
                    cursorColor = Color(0xFF3B82F6)
                )
            )
            // Because each field is laid out separately with fillMaxWidth, every field spans the
            // width left inside the 20dp padding.
            Spacer(modifier = Modifier.height(8.dp))
            // The third phone field uses the phone keypad too, and, like the others, stores
            // whatever text arrives.
            OutlinedTextField(
                value = reference3Phone.value,
                onValueChange = { reference3Phone.value = it },
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(color = Color(0xFF1F2937)),
                label = {
                    Text(
                        "Teléfono",
                        color = Color(0xFF596B87)
                    )
                },
                isError = showErrors.value && reference3Phone.value.isEmpty(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                colors = TextFieldDefaults.outlinedTextFieldColors(
                    focusedBorderColor = Color(0xFF3B82F6),
                    unfocusedBorderColor = Color(0xFFD1D5DB),
                    focusedLabelColor = Color(0xFF3B82F6),
                    unfocusedLabelColor = Color(0xFF6B7280),
                    cursorColor = Color(0xFF3B82F6)
                )
            )
            Spacer(modifier = Modifier.height(8.dp))
            // Relationship for reference 3 follows the same emptiness-only error test as its two
            // counterparts.
            OutlinedTextField(
                value = reference3Relationship.value,
                onValueChange = { reference3Relationship.value = it },
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(color = Color(0xFF1F2937)),
                label = {
                    Text(
                        "Relación",
                        color = Color(0xFF596B87)
                    )
                },
                isError = showErrors.value && reference3Relationship.value.isEmpty(),
                colors = TextFieldDefaults.outlinedTextFieldColors(
                    focusedBorderColor = Color(0xFF3B82F6),
                    unfocusedBorderColor = Color(0xFFD1D5DB),
                    focusedLabelColor = Color(0xFF3B82F6),
                    unfocusedLabelColor = Color(0xFF6B7280),
                    cursorColor = Color(0xFF3B82F6)
                )
            )
            // The last field has no spacer after it, so the column ends flush with this field plus
            // the 20dp bottom padding.
            Spacer(modifier = Modifier.height(8.dp))
            // The final years field again stores raw text. With showErrors true, clearing it to ""
            // turns it red at the next recomposition, and typing any character clears the error.
            OutlinedTextField(
                value = reference3Years.value,
                onValueChange = { reference3Years.value = it },
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(color = Color(0xFF1F2937)),
                label = {
                    Text(
                        "Años de conocerlo",
                        color = Color(0xFF596B87)
                    )
                },
                isError = showErrors.value && reference3Years.value.isEmpty(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                colors = TextFieldDefaults.outlinedTextFieldColors(
                    focusedBorderColor = Color(0xFF3B82F6),
                    unfocusedBorderColor = Color(0xFFD1D5DB),
                    focusedLabelColor = Color(0xFF3B82F6),
                    unfocusedLabelColor = Color(0xFF6B7280),
                    cursorColor = Color(0xFF3B82F6)
                )
            )
        }
    }
}
