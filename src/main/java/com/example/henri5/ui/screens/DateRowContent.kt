/*
 * Renders one padded row that shows the currently held date, formatted by the caller's formatter,
 * between a calendar icon and a down-arrow icon. The row only reads the shared date state, so it
 * redraws whenever code holding that state assigns a new date.
 */
package com.example.henri5.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.time.LocalDate
import java.time.format.DateTimeFormatter

@Composable
fun ColumnScope.DateRowContent(
    formatter: DateTimeFormatter,
    selectedDate: MutableState<LocalDate>
) {
    Row(
        modifier = Modifier.padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Icon(Icons.Filled.CalendarToday, contentDescription = null, tint = Color(0xFF6B7280))
        Spacer(modifier = Modifier.width(12.dp))
        // Reading selectedDate.value here ties this composable to the state. The text's pattern
        // depends entirely on the formatter passed in.
        Text(text = selectedDate.value.format(formatter), color = Color(0xFF1F2937), fontSize = 16.sp)
        // This weighted spacer takes up the leftover width, which pushes the arrow icon to the
        // row's right edge.
        Spacer(modifier = Modifier.weight(1f))
        Icon(Icons.Filled.KeyboardArrowDown, contentDescription = null, tint = Color(0xFF6B7280))
    }
}
