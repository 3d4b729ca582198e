/*
 * Renders a client sign-up form over a blue vertical gradient and keeps all of its data in
 * remembered MutableState holders created in ClientRegisterScreen. The same holders are passed
 * down to child composables, which write user input straight into them, so every edit recomposes
 * the screen that owns them. The top bar shows a title and a back arrow. The body is a LazyColumn
 * whose error row exists only while errorMessage is non-empty. validateForm is a pure check over
 * plain values and does not depend on any Compose state.
 */
package com.example.henri5.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.henri5.ui.viewmodels.AuthViewModel

/**
 * Pantalla de registro de cliente
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ClientRegisterScreen(
    onNavigateToLogin: () -> Unit,
    onRegisterSuccess: () -> Unit,
    onNavigateToTerms: () -> Unit,
    authViewModel: AuthViewModel = viewModel()
) {
    // Estados del formulario
    val name = remember { mutableStateOf("") }
    // Each holder is remembered, so typed text survives recomposition but not removal of this
    // composable from the composition.
    val email = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val address = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val confirmPassword = remember { mutableStateOf("") }
    // Starts false, so validateForm returns false until something sets this holder to true.
    val acceptedTerms = remember { mutableStateOf(false) }

    // Both start in their idle values. An empty errorMessage keeps the error row out of the list
    // on first composition.
    val isLoading = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf("") }

    // Fondo con gradiente azul
    val gradientBackground = Brush.verticalGradient(
        colorStops = arrayOf(
            0.0f to Color(0xFF1E3A8A),
            0.5f to Color(0xFF3B82F6),
            1.0f to Color(0xFF1E40AF)
        ),
        startY = 0f,
        endY = 1200f
    )

    // The gradient Brush uses the default clamp tiling, so anything drawn past 1200 px keeps the
    // last colour. The top bar's transparent container lets that gradient show behind it.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    ClientRegisterTitle()
                },
                navigationIcon = {
                    BackNavigationIcon(
                        onNavigateToLogin = onNavigateToLogin
                    )
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color.Transparent
                )
            )
        }
    ) { paddingValues ->
        // Contenedor con fondo degradado
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(gradientBackground),
            contentAlignment = Alignment.TopStart
        ) {
            // The Scaffold's paddingValues are applied first so items clear the top bar. The extra
            // 24 dp then insets every side, and spacedBy adds 16 dp between items.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
            // Subtítulo
            item {
                ClientRegisterIntro()
            }

            // Campos principales
            item {
                // The holders are passed by reference. Field edits update this screen's state
                // rather than a local copy.
                PersonalInfoFields(
                    name,
                    email,
                    phone,
                    address
                )
            }
            // Campos de contraseña
            item {
                PasswordFields(
                    password,
                    confirmPassword
                )
            }
            // Mensaje de error
            if (errorMessage.value.isNotEmpty()) {
                // The item is added conditionally, so clearing errorMessage removes the row and
                // the items after it move up.
                item {
                    ErrorMessageText(
                        errorMessage = errorMessage
                    )
                }
            }
            // Checkbox de términos
            item {
                TermsCheckbox(
                    onNavigateToTerms,
                    acceptedTerms
                )
            }

            // Botón de registro
            item {
                // Every form holder except address is handed over, plus isLoading and
                // errorMessage, so the address value does not reach this button.
                RegisterButton(
                    onRegisterSuccess,
                    isLoading,
                    name,
                    email,
                    phone,
                    password,
                    confirmPassword,
                    acceptedTerms,
                    errorMessage
                )
            }
            // Link para ir a login
            item {
                LoginLinkRow(
                    onNavigateToLogin
                )
            }
        }
        }
    }
}

@Composable
private fun ClientRegisterTitle() {
    Text(text = "Registro de Cliente", color = Color.White, fontWeight = FontWeight.Bold)
}

@Composable
private fun BackNavigationIcon(onNavigateToLogin: () -> Unit) {
    IconButton(onClick = onNavigateToLogin) {
        // The "Volver" description is what accessibility services read for the arrow.
        Icon(Icons.Default.ArrowBack, contentDescription = "Volver", tint = Color.White)
    }
}

@Composable
private fun ClientRegisterIntro() {
    Text(
        text = "Crea tu cuenta para solicitar servicios a domicilio",
        color = Color.White.copy(alpha = 0.9f),
        fontSize = 16.sp
    )
}

/**
 * It is internal, so any composable in the module can reuse this white-on-gradient palette.
 * Unfocused borders and labels are dimmed to alpha 0.6 and 0.8.
 */
@Composable
internal fun registerFieldColors() = OutlinedTextFieldDefaults.colors(
    focusedTextColor = Color.White,
    unfocusedTextColor = Color.White,
    focusedBorderColor = Color.White,
    unfocusedBorderColor = Color.White.copy(alpha = 0.6f),
    focusedLabelColor = Color.White,
    unfocusedLabelColor = Color.White.copy(alpha = 0.8f)
)

/**
 * The holder supplies the displayed value and receives every change unfiltered. keyboardType only
 * picks the soft keyboard layout and does not restrict which characters are accepted.
 */
@Composable
private fun RegisterField(
    state: MutableState<String>,
    label: String,
    keyboardType: KeyboardType = KeyboardType.Text,
    isPassword: Boolean = false
) {
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        colors = registerFieldColors(),
        modifier = Modifier.fillMaxWidth()
    )
}

@Composable
private fun PersonalInfoFields(
    name: MutableState<String>,
    email: MutableState<String>,
    phone: MutableState<String>,
    address: MutableState<String>
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        RegisterField(name, "Nombre completo")
        RegisterField(email, "Correo electrónico", KeyboardType.Email)
        RegisterField(phone, "Teléfono", KeyboardType.Phone)
        RegisterField(address, "Dirección")
    }
}

@Composable
private fun PasswordFields(
    password: MutableState<String>,
    confirmPassword: MutableState<String>
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The Password keyboard type and isPassword are set together, giving a password keyboard
        // and masked dots for both entries.
        RegisterField(password, "Contraseña", KeyboardType.Password, isPassword = true)
        RegisterField(confirmPassword, "Confirmar contraseña", KeyboardType.Password, isPassword = true)
    }
}

@Composable
private fun ErrorMessageText(errorMessage: MutableState<String>) {
    // A light red tone that stays readable on the dark blue gradient.
    Text(text = errorMessage.value, color = Color(0xFFFFCDD2), fontWeight = FontWeight.SemiBold)
}

@Composable
private fun LoginLinkRow(onNavigateToLogin: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = "¿Ya tienes cuenta? ", color = Color.White.copy(alpha = 0.8f))
        // A TextButton is used so the tap target is larger than the bare text.
        TextButton(onClick = onNavigateToLogin) {
            Text(text = "Inicia sesión", color = Color.White, fontWeight = FontWeight.SemiBold)
        }
    }
}

/**
 * Valida todos los campos del formulario
 *
 * @param name Nombre completo
 * @param email Correo electrónico
 * @param phone Número de teléfono
 * @param password Contraseña
 * @param confirmPassword Confirmación de contraseña
 * @param acceptedTerms Si aceptó términos y condiciones
 * @return Boolean indicando si el formulario es válido
 */
internal fun validateForm(
    name: String,
    email: String,
    phone: String,
    password: String,
    confirmPassword: String,
    acceptedTerms: Boolean
): Boolean {
    // Checks run left to right and stop at the first failure. Example: "Ana", "a@b", "5",
    // "abc123", "abc123", true returns true, while "abc12" fails at length 5. The email check only
    // needs an "@" anywhere in the text. Six spaces pass the password length check, since
    // isNotBlank is not applied to it. The address is not part of this check.
    return name.isNotBlank() &&
            email.isNotBlank() && email.contains("@") &&
            phone.isNotBlank() &&
            password.length >= 6 &&
            password == confirmPassword &&
            acceptedTerms
}
