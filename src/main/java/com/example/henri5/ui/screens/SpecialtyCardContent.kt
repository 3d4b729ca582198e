/*
 * Renders a "Especialidad" card section where the user picks one entry from a fixed list through
 * an exposed dropdown menu. Expansion, selection and error visibility all live in MutableState
 * holders supplied by the caller, so the caller owns and can observe them while this class only
 * reads and writes them. The field shows an error only once the caller turns on showErrors while
 * nothing has been selected.
 */
package com.example.henri5.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Holds no state of its own; because the composable reads each holder's value, a change from
 * either side triggers recomposition.
 */
internal class SpecialtyCardContent(
    private val specialtyExpanded: MutableState<Boolean>,
    private val selectedSpecialty: MutableState<String>,
    private val showErrors: MutableState<Boolean>,
    private val specialties: List<String>
) {
    /**
     * The invoke operator lets an instance be called like a composable function with the enclosing
     * ColumnScope.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke(scope: ColumnScope) = with(scope) {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(text = "Especialidad", color = Color(0xFF1F2937), fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(16.dp))
            // Writing back the requested state lets tapping the anchor field toggle the menu. The
            // error flag in the field below needs both showErrors and an empty selection, so it
            // stays off until the caller enables error display.
            ExposedDropdownMenuBox(expanded = specialtyExpanded.value, onExpandedChange = { specialtyExpanded.value = it }, modifier = Modifier.fillMaxWidth()) {
                // Read-only field: the value is only set from the dropdown menu
                OutlinedTextField(value = selectedSpecialty.value, onValueChange = {}, readOnly = true, textStyle = TextStyle(color = Color(0xFF1F2937)), label = { SpecialtyFieldLabel() }, leadingIcon = { SpecialtyFieldIcon() }, trailingIcon = { SpecialtyTrailingIcon(specialtyExpanded) }, isError = showErrors.value && selectedSpecialty.value.isEmpty(), colors = TextFieldDefaults.outlinedTextFieldColors(focusedBorderColor = Color(0xFF3B82F6), unfocusedBorderColor = Color(0xFFD1D5DB), focusedLabelColor = Color(0xFF3B82F6), unfocusedLabelColor = Color(0xFF6B7280), cursorColor = Color(0xFF3B82F6)), modifier = Modifier.fillMaxWidth().menuAnchor())
                // Dismissing the menu, for example by tapping outside it, closes it and leaves the
                // selection unchanged.
                ExposedDropdownMenu(expanded = specialtyExpanded.value, onDismissRequest = { specialtyExpanded.value = false }) {
                    // Items follow list order, and an empty list gives an empty menu. A click
                    // stores that string and closes the menu, which clears the error once a
                    // non-empty entry is chosen.
                    specialties.forEach { specialtyItem ->
                        DropdownMenuItem(text = { SpecialtyMenuItemText(specialtyItem) }, onClick = { selectedSpecialty.value = specialtyItem; specialtyExpanded.value = false })
                    }
                }
            }
        }
    }
}
