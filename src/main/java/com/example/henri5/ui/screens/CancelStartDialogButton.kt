/*
 * Cancel button for the start dialog: a tap only sets the shared showStartDialog state to false.
 */
package com.example.henri5.ui.screens

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class CancelStartDialogButton(private val showStartDialog: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        // Remembered without keys, so every recomposition reuses one click lambda.
        val onCancelStartClick = remember {
            { showStartDialog.value = false }
        }
        TextButton(onClick = onCancelStartClick) {
            CancelLabel()
        }
    }
}
