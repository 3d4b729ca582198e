/*
 * Draws a read-only outlined field showing the chosen account type, with a menu of choices below
 * it. It takes the ExposedDropdownMenuBox scope, so it must be called inside that box. The caller
 * owns the three MutableState values. Menu items write the choice and close the menu, and the
 * field re-reads both when it recomposes.
 */
package com.example.henri5.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.rounded.Group
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle

// Read-only account-type field with its dropdown menu, shown inside an ExposedDropdownMenuBox.
@OptIn(ExperimentalMaterial3Api::class)
internal class AccountTypeDropdownField(
    private val selectedAccountType: MutableState<String>,
    private val showErrors: MutableState<Boolean>,
    private val accountTypeExpanded: MutableState<Boolean>,
    private val accountTypes: List<String>,
) {
    @Composable
    operator fun invoke(
        exposedDropdownMenuBoxScope: ExposedDropdownMenuBoxScope,
    ) {
        // The scope provides menuAnchor and ExposedDropdownMenu, which place and size the menu
        // against this field.
        with(exposedDropdownMenuBoxScope) {
            // Read once so the shown text and the error check use the same value.
            val optionValue = selectedAccountType.value
            val fieldColors = androidx.compose.material3.TextFieldDefaults.outlinedTextFieldColors(
                cursorColor = Color(0xFF3B82F6),
                focusedBorderColor = Color(0xFF3B82F6),
                unfocusedBorderColor = Color(0xFFD1D5DB),
                focusedLabelColor = Color(0xFF3B82F6),
                unfocusedLabelColor = Color(0xFF6B7280),
            )
            // Typing is blocked by readOnly and the empty onValueChange, so the text changes only
            // when a menu item writes selectedAccountType. The error state needs both flags:
            // showErrors true with "" shows an error, and any non-empty selection clears it.
            androidx.compose.material3.OutlinedTextField(
                value = optionValue,
                onValueChange = {},
                readOnly = true,
                label = { Text("Account Type") },
                trailingIcon = {
                    ExposedDropdownMenuDefaults.TrailingIcon(expanded = accountTypeExpanded.value)
                },
                leadingIcon = {
                    androidx.compose.material3.Icon(
                        imageVector = androidx.compose.material.icons.Icons.Rounded.Group,
                        contentDescription = null,
                    )
                },
                isError = showErrors.value && optionValue.isEmpty(),
                textStyle = TextStyle(color = Color(0xFF1F2937)),
                colors = fieldColors,
                modifier = Modifier
                    .fillMaxWidth()
                    .menuAnchor(),
            )

            // This class only ever sets accountTypeExpanded to false, so opening the menu must
            // come from outside it.
            ExposedDropdownMenu(
                expanded = accountTypeExpanded.value,
                onDismissRequest = { accountTypeExpanded.value = false },
            ) {
                // A new items object is built on each composition but shares these state objects,
                // so a click updates the value the field reads.
                AccountTypeDropdownItems(accountTypes, selectedAccountType, accountTypeExpanded)()
            }
        }
    }
}
