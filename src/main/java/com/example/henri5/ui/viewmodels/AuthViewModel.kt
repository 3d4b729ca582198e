/*
 * Drives phone-number sign-in for the UI and publishes the result through several StateFlows. On
 * construction it checks for an existing session and loads the matching profile. Otherwise the
 * path is sendVerificationCode, then verifyCode with the stored verificationId, then
 * completeOnboarding for a new user. AuthState bundles authentication, user, onboarding, loading
 * and error fields. currentUser, isLoading, error and isAuthenticated repeat parts of it as
 * separate flows, so each method that changes one updates the matching other by hand. Session work
 * goes through FirebaseAuthRepository and profile reads and writes through UserRepository.
 */
package com.example.henri5.ui.viewmodels

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.henri5.data.model.User
import com.example.henri5.data.repository.FirebaseAuthRepository
import com.example.henri5.data.repository.UserRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AuthViewModel : ViewModel() {

    /**
     * Each ViewModel instance builds its own repositories directly; nothing is passed in, so they
     * cannot be replaced from outside.
     */
    private val authRepository = FirebaseAuthRepository()
    private val userRepository = UserRepository()

    // Estado de autenticacion
    private val _authState = MutableStateFlow(AuthState())
    /**
     * The combined state that the separate flows below partly duplicate; keep both sides in step
     * when adding a new state change.
     */
    val authState: StateFlow<AuthState> = _authState.asStateFlow()

    private val _currentUser = MutableStateFlow<User?>(null)
    val currentUser: StateFlow<User?> = _currentUser.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private val _isAuthenticated = MutableStateFlow(false)
    val isAuthenticated: StateFlow<Boolean> = _isAuthenticated.asStateFlow()

    init {
        // Runs once per instance, so a session that already exists is picked up before the UI asks
        // for a code.
        checkAuthState()
    }

    private fun checkAuthState() {
        val isLoggedIn = authRepository.isUserLoggedIn()
        println("🔐 [AuthViewModel] Verificando estado de autenticación...")
        println("🔐 [AuthViewModel] isUserLoggedIn: $isLoggedIn")

        // Set synchronously before the profile lookup, so isAuthenticated is already true while
        // authState still holds its default until the coroutine below finishes.
        _isAuthenticated.value = isLoggedIn

        if (isLoggedIn) {
            val firebaseUser = authRepository.getCurrentUser()
            println("🔐 [AuthViewModel] Usuario Firebase encontrado: ${firebaseUser?.phoneNumber}")

            // The profile lookups are suspending calls, so they run in viewModelScope and are
            // cancelled with the ViewModel.
            viewModelScope.launch {
                val uid = firebaseUser?.uid.orEmpty()
                // The elvis applies to the whole if expression: the phone lookup runs when the uid
                // is blank or when no record is found by uid. Unlike verifyCode, a phone match is
                // accepted here without comparing its id to the uid.
                val firestoreUser = if (uid.isNotBlank()) {
                    userRepository.getUserById(uid)
                } else {
                    null
                } ?: userRepository.getUserByPhone(firebaseUser?.phoneNumber.orEmpty())
                println("🔐 [AuthViewModel] Usuario desde Firestore (UID/teléfono): ${firestoreUser?.name ?: "No encontrado"}")

                if (firestoreUser != null) {
                    // Usuario completo y autenticado
                    _currentUser.value = firestoreUser
                    _authState.value = AuthState(
                        isAuthenticated = true,
                        user = firestoreUser,
                        needsOnboarding = false
                    )
                    println("🔐 [AuthViewModel] Usuario autenticado y perfil completo")
                } else {
                    // Usuario de Firebase autenticado pero sin perfil completo
                    _isAuthenticated.value = true
                    // currentUser is not touched in this branch, so it keeps its previous value,
                    // which is null on a new instance.
                    _authState.value = AuthState(
                        isAuthenticated = true,
                        needsOnboarding = true
                    )
                    println("🔐 [AuthViewModel] Usuario autenticado pero necesita onboarding")
                }
            }
        } else {
            // No session: the state is reset to defaults, which leaves the UI on the login screen.
            _currentUser.value = null
            _authState.value = AuthState()
            println("🔐 [AuthViewModel] No hay usuario autenticado - mostrando login")
        }
    }

    fun sendVerificationCode(phoneNumber: String, activity: Activity) {
        viewModelScope.launch {
            try {
                _isLoading.value = true
                _error.value = null

                // Numbers already starting with "+" are passed through unchanged; anything else
                // gets the fixed "+58" prefix.
                val normalizedPhone = if (phoneNumber.startsWith("+")) {
                    phoneNumber
                } else {
                    // Example: "0123 456" keeps the digits "0123456", loses one leading zero to
                    // become "123456", and ends as "+58123456". Only one zero is removed, so
                    // "00123" gives "+580123".
                    val sanitized = phoneNumber.filter { it.isDigit() }.removePrefix("0")
                    "+58$sanitized"
                }

                println("📱 Enviando código real a: $normalizedPhone")
                // Both callbacks update authState and end the loading flag. They run whenever
                // Firebase calls them, not within this try block.
                authRepository.sendVerificationCode(
                    phoneNumber = normalizedPhone,
                    activity = activity,
                    onCodeSent = { verificationId ->
                        _isLoading.value = false
                        _authState.value = _authState.value.copy(
                            isLoading = false,
                            verificationId = verificationId,
                            codeSent = true
                        )
                        println("✅ Código SMS enviado exitosamente por Firebase")
                    },
                    onError = { exception ->
                        _isLoading.value = false
                        _error.value = "Error enviando código: ${exception.message}"
                        _authState.value = _authState.value.copy(
                            isLoading = false,
                            error = exception.message
                        )
                        println("❌ Error Firebase enviando código: ${exception.message}")
                    }
                )

            } catch (e: Exception) {
                // Reached only if starting the request throws; it writes the same error to both
                // error flows as onError does.
                println("❌ Error enviando código: ${e.message}")
                _isLoading.value = false
                _error.value = "Error enviando código: ${e.message}"
                _authState.value = _authState.value.copy(
                    isLoading = false,
                    error = e.message
                )
            }
        }
    }

    fun verifyCode(code: String) {
        viewModelScope.launch {
            try {
                _isLoading.value = true
                _error.value = null

                println("🔐 Verificando código real")

                // Only the onCodeSent callback sets this, so calling verifyCode before a code was
                // sent ends at this null check.
                val verificationId = _authState.value.verificationId
                if (verificationId == null) {
                    _error.value = "Error de verificación"
                    _authState.value = _authState.value.copy(
                        isLoading = false,
                        error = "Error de verificación"
                    )
                    // The finally block still runs after this return, so the separate isLoading
                    // flag is cleared.
                    return@launch
                }

                val success = authRepository.verifyCode(verificationId, code)

                if (success) {
                    val firebaseUser = authRepository.getCurrentUser()
                    val firebaseUid = firebaseUser?.uid
                    val firebasePhone = firebaseUser?.phoneNumber

                    if (firebaseUid.isNullOrBlank()) {
                        _error.value = "Usuario Firebase inválido"
                        _authState.value = _authState.value.copy(
                            isLoading = false,
                            error = "Usuario Firebase inválido"
                        )
                        return@launch
                    }

                    // When a phone number is present, both lookups run even if the uid lookup
                    // already found a record.
                    val existingByUid = userRepository.getUserById(firebaseUid)
                    val existingByPhone = if (firebasePhone.isNullOrBlank()) {
                        null
                    } else {
                        userRepository.getUserByPhone(firebasePhone)
                    }

                    // A record found by phone counts only if its id equals the Firebase uid.
                    // Example: with uid "a1", no record under "a1", and a phone record whose id is
                    // "b2", existingUser is null and a new record is created below.
                    val existingUser = existingByUid ?: existingByPhone?.takeIf { it.id == firebaseUid }
                    if (existingUser != null) {
                        // Usuario existente
                        _currentUser.value = existingUser
                        _isAuthenticated.value = true
                        _authState.value = AuthState(
                            isAuthenticated = true,
                            user = existingUser,
                            isLoading = false,
                            needsOnboarding = false
                        )
                        println("✅ Usuario existente cargado: ${existingUser.userType}")
                    } else {
                        // Usuario nuevo - ir a onboarding
                        val newUser = User(
                            firebaseUid,
                            "",
                            "",
                            firebasePhone.orEmpty(),
                            "CLIENTE", // Por defecto
                            0.0
                        )
                        val saveId = userRepository.saveUser(newUser)
                        // A null id from saveUser is treated as a failed write. authState is then
                        // only updated with the error, and authentication is not set there.
                        if (saveId != null) {
                            _currentUser.value = newUser
                            _isAuthenticated.value = true
                            _authState.value = AuthState(
                                isAuthenticated = true,
                                user = newUser,
                                isLoading = false,
                                needsOnboarding = true
                            )
                            println("✅ Usuario creado en Firestore - requiere onboarding")
                        } else {
                            _error.value = "No se pudo crear el usuario"
                            _authState.value = _authState.value.copy(
                                isLoading = false,
                                error = "No se pudo crear el usuario"
                            )
                        }
                    }
                } else {
                    _error.value = "Código incorrecto"
                    _authState.value = _authState.value.copy(
                        isLoading = false,
                        error = "Código incorrecto"
                    )
                }

            } catch (e: Exception) {
                println("❌ Error verificando código: ${e.message}")
                _error.value = "Error verificando código: ${e.message}"
                _authState.value = _authState.value.copy(
                    isLoading = false,
                    error = "Error verificando código: ${e.message}"
                )
            } finally {
                // Runs on every exit, including the early return@launch paths and the catch, so
                // the separate loading flag is always cleared when verification ends.
                _isLoading.value = false
            }
        }
    }

    /**
     * Reloads the profile by uid so the UI picks up changes to the stored record, such as the
     * approved flag it logs. Without a session or a record, the state is left unchanged. copy
     * keeps verificationId and other fields, and errors are only printed.
     */
    fun refreshCurrentUser() {
        viewModelScope.launch {
            try {
                val firebaseUser = authRepository.getCurrentUser()
                if (firebaseUser != null) {
                    val firestoreUser = userRepository.getUserById(firebaseUser.uid)
                    if (firestoreUser != null) {
                        _currentUser.value = firestoreUser
                        _authState.value = _authState.value.copy(
                            isAuthenticated = true,
                            user = firestoreUser,
                            needsOnboarding = false
                        )
                        println("🔄 Usuario actualizado desde Firebase: ${firestoreUser.name} - Aprobado: ${firestoreUser.approved}")
                    }
                }
            } catch (e: Exception) {
                println("❌ Error refrescando usuario: ${e.message}")
            }
        }
    }

    /**
     * Only updates in-memory state; this method makes no repository call, so any saving of the
     * profile happens outside it. Other AuthState fields are kept by copy.
     */
    fun completeOnboarding(user: User) {
        _currentUser.value = user
        _authState.value = _authState.value.copy(
            user = user,
            needsOnboarding = false
        )
        println("✅ Onboarding completado para: ${user.name}")
    }

    /**
     * Also clears both loading flags, not just the error, so calling it while a request is running
     * hides the loading state.
     */
    fun clearError() {
        _error.value = null
        _isLoading.value = false
        _authState.value = _authState.value.copy(
            error = null,
            isLoading = false
        )
    }

    fun logout() {
        println("🚪 Cerrando sesión")
        // Signs out first, then returns every flow to its initial value, the same state as a new
        // instance with no session.
        authRepository.signOut()
        _currentUser.value = null
        _isAuthenticated.value = false
        _authState.value = AuthState()
        _error.value = null
        _isLoading.value = false
    }
}
