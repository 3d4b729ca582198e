/*
 * Turns the confirmation screen's values into a pending JobRequest, saves it through the
 * repository and reports the result only through the passed state holders. submitJobRequest reads
 * the signed-in user, parses the price, gets the category from determineServiceType and builds the
 * record. It then either raises showSuccessDialog or fills errorMessage. Every exit path, the
 * catch included, sets isProcessing back to false, while nothing here sets it to true.
 */
package com.example.henri5.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.henri5.data.model.JobRequest
import com.example.henri5.data.model.JobStatus
import com.example.henri5.data.model.UrgencyLevel
import com.example.henri5.data.model.User
import com.example.henri5.data.repository.JobRequestRepository
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.delay

internal suspend fun submitJobRequest(
    currentUser: State<User?>,
    servicePrice: String,
    serviceName: String,
    serviceDate: String,
    serviceTime: String,
    serviceAddress: String,
    jobRequestRepository: JobRequestRepository,
    showSuccessDialog: MutableState<Boolean>,
    isProcessing: MutableState<Boolean>,
    errorMessage: MutableState<String?>
) {
    // Any exception in the steps below ends in the catch block instead of reaching the caller, for
    // example a date or time that does not match dd/MM/yyyy and HH:mm, or a failure thrown by the
    // repository.
    try {
        println("🚀 [ConfirmationScreen] Iniciando creación de jobRequest...")

        // Obtener datos del usuario actual
        val user = currentUser.value
        // Without a user nothing is built or saved; the error is shown and processing is cleared
        // before returning.
        if (user == null) {
            errorMessage.value = "Usuario no autenticado"
            isProcessing.value = false
            return
        }

        // Extraer precio (remover "Bs.", comas y espacios)
        val priceDouble = try {
            // "Bs. 1,250.50" becomes "1250.50" and then 1250.5; text that is still not a number,
            // such as "Bs 50" without the dot, gives 0.0 instead of an error, so the request is
            // saved with a zero amount.
            servicePrice.replace("Bs.", "").replace(",", "").trim().toDouble()
        } catch (e: Exception) {
            0.0
        }

        println("💰 [ConfirmationScreen] Precio extraído: $priceDouble")
        println("👤 [ConfirmationScreen] Usuario: ${user.name}")
        println("📍 [ConfirmationScreen] Servicio: $serviceName")
        println("📅 [ConfirmationScreen] Fecha: $serviceDate")
        println("⏰ [ConfirmationScreen] Hora: $serviceTime")
        println("🏠 [ConfirmationScreen] Dirección: $serviceAddress")

        // Determinar tipo de servicio según el nombre del servicio
        val serviceType = determineServiceType(serviceName)
        println("🏷️ [ConfirmationScreen] Tipo de servicio determinado: $serviceType")

        // Crear el JobRequest
        val jobRequest = JobRequest(
            clientId = user.id,
            clientName = user.name ?: "Cliente",
            clientPhone = user.phone ?: "",
            serviceType = serviceType,
            serviceName = serviceName,
            description = "Servicio de $serviceName",
            address = serviceAddress,
            latitude = user.latitude ?: 0.0,
            longitude = user.longitude ?: 0.0,
            amount = priceDouble,
            urgencyLevel = UrgencyLevel.NORMAL,
            status = JobStatus.PENDING,
            scheduledDate = LocalDateTime.parse(
                "$serviceDate $serviceTime:00",
                DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss")
            ),
            estimatedDuration = 60,
            createdAt = LocalDateTime.now(),
            updatedAt = LocalDateTime.now()
        )

        // scheduledDate was parsed after appending ":00" seconds to the time, so "14:30" is read
        // as 14:30:00.
        println("📝 [ConfirmationScreen] Guardando jobRequest en Firestore...")
        // A null id is the repository's failure signal and takes the else branch.
        val jobRequestId = jobRequestRepository.createJobRequest(jobRequest)

        if (jobRequestId != null) {
            println("✅ [ConfirmationScreen] JobRequest creado exitosamente: $jobRequestId")

            // Breve espera antes de mostrar el diálogo de éxito
            delay(1000)
            // The dialog appears one second after the save, and isProcessing stays true through
            // that pause.
            showSuccessDialog.value = true
            isProcessing.value = false
        } else {
            println("❌ [ConfirmationScreen] Error al crear jobRequest")
            errorMessage.value = "Error al crear la solicitud"
            isProcessing.value = false
        }
    } catch (e: Exception) {
        println("❌ Error creando jobRequest: ${e.message}")
        // The message comes from the exception text and reads "Error: null" when the exception has
        // no message.
        errorMessage.value = "Error: ${e.message}"
        isProcessing.value = false
    }
}

/**
 * Maps a service name to the category that technicians choose as their specialty (the seven of
 * TechnicianRegisterScreen), by keywords of the name, accents and case ignored. A name that fits
 * none is kept as it is.
 */
internal fun determineServiceType(serviceName: String): String {
    // NFD splits an accented letter into a base letter plus a combining mark, and the regex drops
    // the mark, so "Plomería" becomes "plomeria" and matches the stem "plomer".
    val name = java.text.Normalizer.normalize(serviceName.lowercase(), java.text.Normalizer.Form.NFD)
        .replace(Regex("\\p{M}+"), "")
    // The order of this list decides ties in both passes. For "Limpieza de aire acondicionado" the
    // stem pass finds "limpi" and returns Limpieza, whereas the keyword pass alone would stop at
    // "aire" and return Refrigeración.
    val keywords = listOf(
        "Plomería" to listOf("plomer", "tuber", "grifo", "caner", "fuga", "desag", "inodoro", "lavamanos", "agua"),
        "Electricidad" to listOf("electr", "enchufe", "cable", "breaker", "lampara", "luz", "ilumin"),
        "Refrigeración" to listOf("refrig", "frio", "aire", "nevera", "congelador", "clima"),
        "Cerrajería" to listOf("cerraj", "cerradura", "llave", "candado", "puerta"),
        "Fumigación" to listOf("fumig", "plaga", "insect", "termita", "cucaracha", "roedor"),
        "Pintura" to listOf("pint", "pared", "fachada"),
        "Limpieza" to listOf("limpi", "aseo", "lavado", "alfombra", "tapiz")
    )
    // The first word of each list is the category's own stem, so it is tried first for all seven.
    return keywords.firstOrNull { (_, words) -> name.contains(words.first()) }?.first
        ?: keywords.firstOrNull { (_, words) -> words.any { name.contains(it) } }?.first
        ?: serviceName
}
