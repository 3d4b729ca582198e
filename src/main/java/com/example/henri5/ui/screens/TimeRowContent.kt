/*
 * Shows the currently held time in a padded row, prefixed by a fixed Spanish label and placed
 * between a clock icon and a down-arrow icon. It only reads the shared time state, so any update
 * made elsewhere redraws the text.
 */
package com.example.henri5.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.time.LocalTime
import java.time.format.DateTimeFormatter

@Composable
fun ColumnScope.TimeRowContent(
    formatter: DateTimeFormatter,
    selectedTime: MutableState<LocalTime>
) {
    Row(
        modifier = Modifier.padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Null content descriptions mark both icons as decorative, so accessibility services skip
        // them.
        Icon(Icons.Filled.Schedule, contentDescription = null, tint = Color(0xFF6B7280))
        Spacer(modifier = Modifier.width(12.dp))
        // The formatter decides the pattern. If it asks for date fields that a LocalTime lacks,
        // format throws during composition.
        Text(text = "Hora seleccionada: ${selectedTime.value.format(formatter)}", color = Color(0xFF1F2937), fontSize = 16.sp)
        Spacer(modifier = Modifier.weight(1f))
        Icon(Icons.Filled.KeyboardArrowDown, contentDescription = null, tint = Color(0xFF6B7280))
    }
}
