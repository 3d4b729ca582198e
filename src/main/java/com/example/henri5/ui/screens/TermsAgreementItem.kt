/*
 * Draws a centred row with a checkbox bound to the caller's acceptedTerms state, followed by a
 * two-part label. The second part of the label calls onNavigateToTerms. Because the state is
 * shared, a parent that also passes it to RegisterButton sees the current choice when the user
 * submits.
 */
package com.example.henri5.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
fun LazyItemScope.TermsCheckbox(
    onNavigateToTerms: () -> Unit,
    acceptedTerms: MutableState<Boolean>
) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Toggling writes the new value straight into the shared state, so only a tap on the
            // box itself changes acceptance.
            Checkbox(
                checked = acceptedTerms.value,
                onCheckedChange = { acceptedTerms.value = it },
                colors = CheckboxDefaults.colors(
                    checkedColor = Color(0xFF3B82F6),
                    uncheckedColor = Color.White
                )
            )
            Text(
                text = "Acepto los ",
                color = Color.White.copy(alpha = 0.8f),
                fontSize = 12.sp
            )
            // Only this text is clickable. Tapping it opens the terms without changing
            // acceptedTerms, and tapping the plain "Acepto los " text does nothing.
            Text(
                text = "t\u00e9rminos y condiciones",
                color = Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.clickable { onNavigateToTerms() }
            )
        }
    }
