/*
 * Confirm button for the complete-job dialog: a tap passes the selected job's id to onCompleteJob,
 * then hides the dialog through the shared showCompleteDialog state.
 */
package com.example.henri5.ui.screens

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.example.henri5.data.model.JobRequest

class CompleteJobButton(
    private val onCompleteJob: (String) -> Unit,
    private val selectedJobRequest: MutableState<JobRequest?>,
    private val showCompleteDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // The lambda reads selectedJobRequest at tap time, so it uses the current selection; it is
        // rebuilt only when onCompleteJob changes.
        val onConfirmClick = remember(onCompleteJob) {
            {
                // With no selection the callback is skipped, but the dialog still closes.
                selectedJobRequest.value?.let { onCompleteJob(it.id) }
                showCompleteDialog.value = false
            }
        }
        Button(
            onClick = onConfirmClick,
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF059669))
        ) {
            CompleteJobLabel()
        }
    }
}
