package com.example.henri5.data.repository

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.example.henri5.data.model.User
import java.security.MessageDigest
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Holds at most one account at a time, in the "henri_prefs" preferences file, and each method that
 * reads or writes that account opens the file through the Context passed to it.
 */
class SimpleAuthRepository {
    
    
    
    private val prefs: SharedPreferences by lazy {
        throw NotImplementedError("SharedPreferences not initialized")
    }
    
    suspend fun registerUser(
        context: Context,
        email: String,
        password: String,
        name: String,
        phone: String
    ): SimpleAuthResult {
        // Each public method runs its work on the IO dispatcher and turns any exception into a
        // failed SimpleAuthResult carrying the exception message, so callers get a result object
        // instead of a thrown error.
        return withContext(Dispatchers.IO) {
            try {
                // Simular registro exitoso
                delay(1000) // Simular tiempo de red
                
                // The random UUID is both the stored id and the salt of the password hash, so the
                // hash only matches at login when it is recomputed with this same id read back
                // from preferences.
                val userId = UUID.randomUUID().toString()
                val user = User(
                    id = userId,
                    name = name,
                    email = email,
                    phone = phone,
                    userType = "client",
                    walletBalance = 0.0
                )
                
                // Guardar en SharedPreferences, con la contraseña solo como hash
                saveUserToPreferences(context, user)
                // The key names are fixed, so registering again overwrites the previous account
                // and its hash. The hash is written with a second editor after
                // saveUserToPreferences, and both apply() calls commit asynchronously.
                context.getSharedPreferences("henri_prefs", Context.MODE_PRIVATE).edit()
                    .putString("user_password_hash", passwordHash(userId, password)).apply()
                
                SimpleAuthResult(success = true, user = user)
            } catch (e: Exception) {
                Log.e("SimpleAuthRepository", "Error registering user", e)
                SimpleAuthResult(success = false, error = e.message)
            }
        }
    }
    
    suspend fun loginUser(
        context: Context,
        email: String,
        password: String
    ): SimpleAuthResult {
        return withContext(Dispatchers.IO) {
            try {
                delay(1000) // Simular tiempo de red
                
                // Solo el usuario registrado, con su correo y su contraseña; sus datos no cambian
                val user = getUserFromPreferences(context)
                val storedHash = context.getSharedPreferences("henri_prefs", Context.MODE_PRIVATE)
                    .getString("user_password_hash", null)
                // One message covers three cases: no stored user, an email that differs, or a hash
                // that differs. The email check is exact and case-sensitive. If no hash was ever
                // stored, storedHash is null and can never equal the hex string.
                if (user == null || user.email != email || storedHash != passwordHash(user.id, password)) {
                    SimpleAuthResult(success = false, error = "Correo o contraseña incorrectos")
                } else {
                    SimpleAuthResult(success = true, user = user)
                }
            } catch (e: Exception) {
                Log.e("SimpleAuthRepository", "Error logging in", e)
                SimpleAuthResult(success = false, error = e.message)
            }
        }
    }
    
    suspend fun updateUserProfile(
        context: Context,
        name: String,
        phone: String,
        email: String
    ): SimpleAuthResult {
        return withContext(Dispatchers.IO) {
            try {
                // Obtener usuario actual
                val currentUser = getUserFromPreferences(context)
                // The copy keeps the stored id, userType and walletBalance. The password hash is
                // keyed on the unchanged id, so login with the new email and the old password
                // still matches.
                if (currentUser != null) {
                    // Actualizar datos
                    val updatedUser = currentUser.copy(
                        name = name,
                        phone = phone,
                        email = email
                    )
                    
                    // Guardar actualizado
                    saveUserToPreferences(context, updatedUser)
                    
                    SimpleAuthResult(success = true, user = updatedUser)
                } else {
                    SimpleAuthResult(success = false, error = "Usuario no encontrado")
                }
            } catch (e: Exception) {
                Log.e("SimpleAuthRepository", "Error updating profile", e)
                SimpleAuthResult(success = false, error = e.message)
            }
        }
    }
    
    /**
     * These keys are the ones getUserFromPreferences reads back. SharedPreferences has no setter
     * for Double, so the balance is stored as the raw IEEE bits in a Long; for example, 0.0 is
     * stored as 0L.
     */
    internal fun saveUserToPreferences(context: Context, user: User) {
        val prefs = context.getSharedPreferences("henri_prefs", Context.MODE_PRIVATE)
        with(prefs.edit()) {
            putString("user_id", user.id)
            putString("user_email", user.email)
            putString("user_name", user.name)
            putString("user_phone", user.phone)
            putString("user_type", user.userType)
            putLong("user_wallet_balance", user.walletBalance.toRawBits())
            apply()
        }
    }
    
    /**
     * The hash is SHA-256 over "userId:password" as UTF-8 bytes. Each byte is rendered as two
     * lowercase hex digits, which gives a 64-character string that is compared as text at login.
     */
    private fun passwordHash(userId: String, password: String): String =
        MessageDigest.getInstance("SHA-256").digest("$userId:$password".toByteArray())
            .joinToString("") { "%02x".format(it) }
    
    fun getUserFromPreferences(context: Context): User? {
        val prefs = context.getSharedPreferences("henri_prefs", Context.MODE_PRIVATE)
        // Only the presence of user_id decides whether a user exists. The other fields fall back
        // to empty strings, "client", and 0L, which Double.fromBits decodes to 0.0.
        val userId = prefs.getString("user_id", null)
        
        return if (userId != null) {
            User(
                id = userId,
                email = prefs.getString("user_email", "") ?: "",
                name = prefs.getString("user_name", "") ?: "",
                phone = prefs.getString("user_phone", "") ?: "",
                userType = prefs.getString("user_type", "client") ?: "client",
                walletBalance = Double.fromBits(prefs.getLong("user_wallet_balance", 0L))
            )
        } else {
            null
        }
    }
    
    fun clearUserFromPreferences(context: Context) {
        val prefs = context.getSharedPreferences("henri_prefs", Context.MODE_PRIVATE)
        // clear() removes every key in the file, including the password hash, so login fails until
        // registerUser runs again.
        prefs.edit().clear().apply()
    }
    
    suspend fun getUserById(userId: String): User? {
        return withContext(Dispatchers.IO) {
            // Implementación básica para obtener usuario por ID
            null
        }
    }
    
    suspend fun createAnonymousUser(
        name: String,
        phone: String,
        userType: String
    ): SimpleAuthResult {
        return withContext(Dispatchers.IO) {
            try {
                // The user is built only in memory and nothing is written to preferences. It has
                // an empty email, so neither getUserFromPreferences nor loginUser can find it
                // later.
                val userId = java.util.UUID.randomUUID().toString()
                val user = User(
                    id = userId,
                    name = name,
                    email = "",
                    phone = phone,
                    userType = userType,
                    walletBalance = 0.0
                )
                
                SimpleAuthResult(success = true, user = user)
                
            } catch (e: Exception) {
                android.util.Log.e("SimpleAuthRepository", "Error creating anonymous user", e)
                SimpleAuthResult(success = false, error = e.message)
            }
        }
    }
    /**
     * This overload is told apart from the Context-based one by its parameters. It builds the
     * returned user from its arguments alone, with userType "CLIENTE" and balance 0.0, and does
     * not read or write stored data.
     */
    suspend fun updateUserProfile(
        userId: String,
        name: String,
        phone: String
    ): SimpleAuthResult {
        return withContext(Dispatchers.IO) {
            try {
                // Implementación simple para actualizar perfil
                val user = User(
                    id = userId,
                    name = name,
                    email = "",
                    phone = phone,
                    userType = "CLIENTE",
                    walletBalance = 0.0
                )
                
                SimpleAuthResult(success = true, user = user, message = "Perfil actualizado exitosamente")
                
            } catch (e: Exception) {
                android.util.Log.e("SimpleAuthRepository", "Error updating user profile", e)
                SimpleAuthResult(success = false, error = e.message)
            }
        }
    }
    
    suspend fun updateWalletBalance(
        userId: String,
        newBalance: Double
    ): SimpleAuthResult {
        return withContext(Dispatchers.IO) {
            try {
                // Implementación simple para actualizar saldo de billetera
                val user = User(
                    id = userId,
                    name = "Usuario",
                    email = "",
                    phone = "",
                    userType = "CLIENTE",
                    walletBalance = newBalance
                )
                
                SimpleAuthResult(success = true, user = user, message = "Billetera actualizada exitosamente")
                
            } catch (e: Exception) {
                android.util.Log.e("SimpleAuthRepository", "Error updating wallet balance", e)
                SimpleAuthResult(success = false, error = e.message)
            }
        }
    }
    suspend fun getUserByPhone(phone: String): User? {
        return withContext(Dispatchers.IO) {
            // Implementación básica para obtener usuario por teléfono
            null
        }
    }
    
    suspend fun updateUserProfileFull(
        userId: String,
        name: String,
        phone: String,
        email: String,
        profileImageUri: android.net.Uri,
        context: android.content.Context
    ): SimpleAuthResult {
        return withContext(Dispatchers.IO) {
            try {
                // Implementación básica para actualizar perfil de usuario (función completa)
                val user = User(
                    id = userId,
                    name = name,
                    email = email,
                    phone = phone,
                    userType = "CLIENTE",
                    walletBalance = 0.0
                )
                
                SimpleAuthResult(success = true, user = user, message = "Perfil actualizado exitosamente")
                
            } catch (e: Exception) {
                android.util.Log.e("SimpleAuthRepository", "Error updating user profile full", e)
                SimpleAuthResult(success = false, error = e.message)
            }
        }
    }
}
