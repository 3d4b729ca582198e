/*
 * Draws one menu item per account type, and clicking an item records it as the selection and
 * collapses the menu.
 */
package com.example.henri5.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// Entries of the account-type menu; picking one stores it and closes the menu.
internal class AccountTypeDropdownItems(
    private val accountTypes: List<String>,
    private val selectedAccountType: MutableState<String>,
    private val accountTypeExpanded: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // Items follow list order; an empty list gives an empty menu, and duplicates each get
        // their own item.
        accountTypes.forEach { option ->
            androidx.compose.material3.DropdownMenuItem(
                text = { Text(option) },
                onClick = remember(option) {
                    {
                        // The selection is stored before the menu is closed.
                        selectedAccountType.value = option
                        accountTypeExpanded.value = false
                    }
                },
            )
        }
    }
}
