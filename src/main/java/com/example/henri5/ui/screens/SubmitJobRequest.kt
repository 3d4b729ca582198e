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

/**
 * Every exit path sets isProcessing back to false. Failures are reported through errorMessage and
 * never thrown to the caller.
 */
private suspend fun submitJobRequest(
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
    // The date must be "dd/MM/yyyy" and the time "HH:mm"; ":00" is appended to get seconds. A
    // parse failure is caught below and shown as an error.
    try {
        println("🚀 [ConfirmationScreen] Iniciando creación de jobRequest...")

        // Obtener datos del usuario actual
        val user = currentUser.value
        // Stops before anything is saved when no user is signed in.
        if (user == null) {
            errorMessage.value = "Usuario no autenticado"
            isProcessing.value = false
            return
        }

        // Extraer precio (remover "Bs.", comas y espacios)
        val priceDouble = try {
            // "Bs. 1,250.50" becomes 1250.5 because the comma is dropped. Any text that still
            // fails to parse becomes 0.0.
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
            title = serviceName,
            description = "Servicio de $serviceName",
            location = serviceAddress,
            lat = user.latitude ?: 0.0,
            lng = user.longitude ?: 0.0,
            price = priceDouble,
            urgencyLevel = UrgencyLevel.NORMAL,
            status = JobStatus.PENDING,
            scheduledDateTime = LocalDateTime.parse(
                "$serviceDate $serviceTime:00",
                DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss")
            ),
            durationMinutes = 60,
            createdAt = LocalDateTime.now(),
            updatedAt = LocalDateTime.now()
        )

        println("📝 [ConfirmationScreen] Guardando jobRequest en Firestore...")
        val jobRequestId2 = jobRequestRepository.createJobRequest(jobRequest)

        // A null id means the repository did not store the request.
        if (jobRequestId2 != null) {
            println("✅ [ConfirmationScreen] JobRequest creado exitosamente: $jobRequestId2")

            // Breve espera antes de mostrar el diálogo de éxito
            delay(1000)
            // isProcessing stays true during the one-second delay, so the screen still shows as
            // busy until the dialog opens.
            showSuccessDialog.value = true
            isProcessing.value = false
        } else {
            println("❌ [ConfirmationScreen] Error al crear jobRequest")
            errorMessage.value = "Error al crear la solicitud"
            isProcessing.value = false
        }
    } catch (e: Exception) {
        println("❌ Error creando jobRequest: ${e.message}")
        errorMessage.value = "Error: ${e.message}"
        isProcessing.value = false
    }
}
