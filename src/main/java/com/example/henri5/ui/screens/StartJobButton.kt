/*
 * Confirm button for the start-job dialog: a tap passes the selected job's id to onStartJob, then
 * sets the shared showStartDialog state to false.
 */
package com.example.henri5.ui.screens

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.example.henri5.data.model.JobRequest

class StartJobButton(
    private val onStartJob: (String) -> Unit,
    private val selectedJobRequest: MutableState<JobRequest?>,
    private val showStartDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // Keyed on onStartJob only; selectedJobRequest is read at tap time, and with no selection
        // the callback is skipped but the dialog still closes.
        val onConfirmClick = remember(onStartJob) {
            {
                selectedJobRequest.value?.let { onStartJob(it.id) }
                showStartDialog.value = false
            }
        }
        Button(
            onClick = onConfirmClick,
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF3B82F6))
        ) {
            StartJobLabel()
        }
    }
}
