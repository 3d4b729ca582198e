/*
 * Builds the body of a payment confirmation dialog as a composable that returns a ColumnScope
 * content lambda: a green money icon beside a grey label and the given price. The caller places
 * the returned lambda wherever a ColumnScope content block is expected. The price string is shown
 * exactly as passed and is never parsed here.
 */
package com.example.henri5.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachMoney
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun PaymentConfirmationDialogLambda(
    servicePrice: String
): @Composable (ColumnScope.() -> Unit) {
    // The lambda captures servicePrice, so each call to it renders the price that was given when
    // the lambda was built.
    return {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon and the price text use the same green tint.
            Icon(
                imageVector = Icons.Filled.AttachMoney,
                contentDescription = "Precio",
                modifier = Modifier.size(24.dp),
                tint = Color(0xFF4CAF50)
            )
            // A 12dp gap keeps the icon apart from the two stacked text lines.
            Spacer(modifier = Modifier.width(12.dp))
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "Monto a pagar",
                    color = Color.Gray,
                    fontSize = 14.sp
                )
                Text(
                    text = servicePrice,
                    color = Color(0xFF4CAF50),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}
