/*
 * Draws the submit button of a registration form as a lazy-list item. The caller owns every form
 * field as MutableState, and the click handler reads them at tap time. It passes them to
 * validateForm and acts only when that returns true: it marks loading, clears errorMessage and
 * then calls onRegisterSuccess. The single isLoading state drives both whether the button is
 * enabled and whether it shows a spinner or its label. This function only ever writes an empty
 * string into errorMessage.
 */
package com.example.henri5.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun LazyItemScope.RegisterButton(
    onRegisterSuccess: () -> Unit,
    isLoading: MutableState<Boolean>,
    name: MutableState<String>,
    email: MutableState<String>,
    phone: MutableState<String>,
    password: MutableState<String>,
    confirmPassword: MutableState<String>,
    acceptedTerms: MutableState<Boolean>,
    errorMessage: MutableState<String>
) {
        // If validation fails, this handler changes no state and does not call the callback.
        Button(
            onClick = {
                if (validateForm(name.value, email.value, phone.value, password.value, confirmPassword.value, acceptedTerms.value)) {
                    // Set before the callback so the button is disabled from the next
                    // recomposition; this function never sets it back to false, so repeat taps stay
                    // blocked until something else does.
                    isLoading.value = true
                    // The message is cleared before the callback runs, so any message the callback
                    // sets is not wiped out afterwards.
                    errorMessage.value = ""
                    onRegisterSuccess()
                }
            },
            enabled = !isLoading.value,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFF1E3A8A),
                disabledContainerColor = Color(0xFF9CA3AF)
            )
        ) {
            // While loading, a small white spinner replaces the icon and text. The button is
            // already disabled here because enabled reads the same state.
            if (isLoading.value) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = Color.White
                )
            } else {
                Icon(imageVector = Icons.Filled.PersonAdd, contentDescription = null)
                Spacer(modifier = Modifier.width(8.dp))
                Text(text = "Registrarse como Cliente", fontWeight = FontWeight.SemiBold)
            }
        }
    }
