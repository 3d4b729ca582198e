/*
 * Runs a two-step phone sign-in through AuthViewModel. The first press sends a code for the typed
 * number, and once authState reports codeSent the same button verifies the typed code. The typed
 * text lives in local remember state, while loading, error and the code-sent flag are collected
 * from the view model. The screen is therefore a view of that state plus two strings. AccessColumn
 * supplies the centred gradient background it shares with other screens.
 */
package com.example.henri5.ui.screens

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.example.henri5.navigation.Screen
import com.example.henri5.ui.viewmodels.AuthViewModel

/**
 * Inicio de sesión por teléfono: número, luego el código SMS. La navegación tras el inicio de
 * sesión la hace AuthRouteContent según el rol.
 */
@Composable
fun SimpleLoginScreen(
    navController: NavController,
    authViewModel: AuthViewModel
) {
    val authState by authViewModel.authState.collectAsState()
    val isLoading by authViewModel.isLoading.collectAsState()
    val error by authViewModel.error.collectAsState()
    var phone by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    // as? yields null when the context is not an Activity, for example a wrapped context, and the
    // send branch below then does nothing.
    val activity = LocalContext.current as? Activity

    // One colour set, shared by both fields so they look the same.
    val fieldColors = registerFieldColors()

    AccessColumn {
        Text("Henri", color = Color.White, fontSize = 36.sp, fontWeight = FontWeight.Bold)
        Text("Inicia sesión con tu teléfono", color = Color.White.copy(alpha = 0.9f))

        // Typing clears any shown error, so a failed attempt's message goes as soon as the user
        // edits. The field locks once a code is sent, so the number cannot change after the SMS
        // went to it.
        OutlinedTextField(
            value = phone,
            onValueChange = { phone = it; if (error != null) authViewModel.clearError() },
            label = { Text("Número de teléfono") },
            leadingIcon = { Icon(Icons.Default.Phone, contentDescription = null, tint = Color.White) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            singleLine = true,
            enabled = !authState.codeSent,
            colors = fieldColors,
            modifier = Modifier.fillMaxWidth()
        )

        // The code field only appears once the view model reports the SMS as sent.
        if (authState.codeSent) {
            // NumberPassword brings up a digit keypad and masks what is typed.
            OutlinedTextField(
                value = code,
                onValueChange = { code = it; if (error != null) authViewModel.clearError() },
                label = { Text("Código de verificación") },
                leadingIcon = { Icon(Icons.Default.Lock, contentDescription = null, tint = Color.White) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                singleLine = true,
                colors = fieldColors,
                modifier = Modifier.fillMaxWidth()
            )
        }

        // A single error line under the fields, for either step; null shows nothing.
        error?.let { Text(it, color = Color(0xFFFFCDD2), fontWeight = FontWeight.SemiBold) }

        // One button does both steps, chosen by codeSent, and inputs are trimmed before use, so "
        // 123 " is sent as "123". It is disabled while loading and while the current step's field
        // is blank, and spaces only count as blank.
        Button(
            onClick = {
                if (authState.codeSent) {
                    authViewModel.verifyCode(code.trim())
                } else if (activity != null) {
                    authViewModel.sendVerificationCode(phone.trim(), activity)
                }
            },
            enabled = !isLoading && (if (authState.codeSent) code.isNotBlank() else phone.isNotBlank()),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color.White, contentColor = Color(0xFF1565C0)),
            modifier = Modifier.fillMaxWidth()
        ) {
            // The spinner replaces the label while loading; the button is disabled at the same
            // time, so repeat taps do nothing.
            if (isLoading) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color(0xFF1565C0))
            } else {
                Text(if (authState.codeSent) "Verificar código" else "Enviar código", fontWeight = FontWeight.SemiBold)
            }
        }

        // navigate pushes the register screen on top, so login stays on the back stack beneath it.
        TextButton(onClick = { navController.navigate(Screen.Register.route) }) {
            Text("¿No tienes cuenta? Regístrate", color = Color.White)
        }
    }
}

/** Blue gradient background of the sign-in and profile screens, with their content centred. */
@Composable
internal fun AccessColumn(content: @Composable ColumnScope.() -> Unit) {
    // Content is centred vertically with 16.dp gaps. The gradient has no endY, so its stops
    // stretch over the column's full height.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    colorStops = arrayOf(
                        0.0f to Color(0xFF1565C0),
                        0.8f to Color(0xFF1976D2),
                        1.0f to Color(0xFF0D133D)
                    )
                )
            )
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
        content = content
    )
}
