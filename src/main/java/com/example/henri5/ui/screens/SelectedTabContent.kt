/*
 * Draws a two-option tab bar that reads and writes a selected index held in a MutableState owned
 * by the caller, and must be called inside a Column. Tapping a box stores that box's index in the
 * state. Every color and weight check reads state.value, so Compose redraws the bar and the
 * highlight moves to the tapped box. The caller can read the same state to choose what to show
 * below the bar. Any value other than 0 or 1 leaves both boxes unhighlighted.
 */
package com.example.henri5.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Payment
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Tab selector inside the wallet card: 0 = transactions, 1 = payment methods.
@Composable
fun ColumnScope.SelectedTabContent(selectedTab: MutableState<Int>) {
    // The Row gives its children RowScope, which supplies the weight modifier each box uses.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Both boxes use weight(1f), so each takes half the row width. Padding comes last in the
        // chain, so the click target and the rounded blue fill cover the whole padded box, not
        // just the icon and label.
        Box(
            modifier = Modifier
                .weight(1f)
                .clickable { selectedTab.value = 0 }
                .background(
                    if (selectedTab.value == 0) Color(0xFF3B82F6) else Color.Transparent,
                    RoundedCornerShape(8.dp)
                )
                .padding(16.dp),
            contentAlignment = Alignment.Center
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // When selected, the icon is tinted white to contrast with the blue fill;
                // otherwise it is gray.
                Icon(
                    Icons.Default.History,
                    contentDescription = "Historial",
                    modifier = Modifier.size(24.dp),
                    tint = if (selectedTab.value == 0) Color.White else Color(0xFF6B7280)
                )
                // Leaves a small gap between the icon and the label.
                Spacer(modifier = Modifier.height(4.dp))
                // The selected label is bold and white, so the choice is shown by weight as well
                // as by color.
                Text(
                    "Transacciones",
                    color = if (selectedTab.value == 0) Color.White else Color(0xFF374151),
                    fontSize = 12.sp,
                    fontWeight = if (selectedTab.value == 0) FontWeight.Bold else FontWeight.Normal
                )
            }
        }

        // This box mirrors the first one with index 1. If this index changes, update the click
        // handler and all four selection checks together.
        Box(
            modifier = Modifier
                .weight(1f)
                .clickable { selectedTab.value = 1 }
                .background(
                    if (selectedTab.value == 1) Color(0xFF3B82F6) else Color.Transparent,
                    RoundedCornerShape(8.dp)
                )
                .padding(16.dp),
            contentAlignment = Alignment.Center
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(
                    Icons.Default.Payment,
                    contentDescription = "Pagos",
                    modifier = Modifier.size(24.dp),
                    tint = if (selectedTab.value == 1) Color.White else Color(0xFF6B7280)
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    "Métodos de Pago",
                    color = if (selectedTab.value == 1) Color.White else Color(0xFF374151),
                    fontSize = 12.sp,
                    fontWeight = if (selectedTab.value == 1) FontWeight.Bold else FontWeight.Normal
                )
            }
        }
    }
}
