/*
 * Renders a notes section inside a parent column: an icon-and-label header above an outlined text
 * field whose text lives in a MutableState passed in by the caller. Each edit is written straight
 * back into that state, so the caller reads the current notes from the same object it passed in.
 */
package com.example.henri5.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notes
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Card content of the booking screen: a header row and a multi-line field for the notes.
@Composable
internal fun ColumnScope.AdditionalNotesContent(
    additionalNotes: MutableState<String>,
) {
    // Property delegation reads and writes additionalNotes.value, and reading it here makes this
    // composable recompose whenever that value changes.
    var notes by additionalNotes
    Column(
        modifier = Modifier.padding(16.dp),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null contentDescription leaves the icon decorative for accessibility services, and
            // the label beside it carries the meaning.
            Icon(
                imageVector = Icons.Default.Notes,
                contentDescription = null,
                tint = Color(0xFF1976D2),
            )
            Spacer(
                modifier = Modifier.width(8.dp),
            )
            Text(
                text = "Notas adicionales",
            )
        }
        // The field shows only what notes holds, so without the assignment in onValueChange typing
        // would not change the text. minLines = 3 keeps it three lines tall even when empty, and
        // the placeholder shows only while the text is empty. On focus the border turns from gray
        // to the same blue as the icon and cursor.
        OutlinedTextField(
            value = notes,
            onValueChange = { notes = it },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("Escribe aquí tus notas adicionales") },
            minLines = 3,
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Color(0xFF1F2937),
                unfocusedTextColor = Color(0xFF1F2937),
                cursorColor = Color(0xFF1976D2),
                focusedBorderColor = Color(0xFF1976D2),
                unfocusedBorderColor = Color(0xFFD1D5DB),
                focusedPlaceholderColor = Color(0xFF6B7280),
                unfocusedPlaceholderColor = Color(0xFF6B7280),
            ),
        )
    }
}
