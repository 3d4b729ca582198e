/*
 * Builds the admin report as a list of text lines, loaded once when the screen enters composition
 * and then drawn. The effect reads all users and counts them by userType, asks the job repository
 * for each JobStatus in turn, and reads the price statistics map. All lines go into one state
 * value, which the body renders. Lines starting with a space are the per-type counts and draw in
 * normal weight; every other line is bold.
 */
package com.example.henri5.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.font.FontWeight
import com.example.henri5.data.model.JobStatus
import com.example.henri5.data.repository.JobRequestRepository
import com.example.henri5.data.repository.PriceRepository
import com.example.henri5.data.repository.UserRepository

/**
 * Conteos de usuarios y de solicitudes por estado, y estadísticas de precios.
 */
@Composable
fun AdminReportsScreen(onBackClick: () -> Unit) {
    var lines by remember { mutableStateOf<List<String>>(emptyList()) }
    LaunchedEffect(Unit) {
        val users = UserRepository().getAllUsers()
        val jobRepository = JobRequestRepository()
        val priceRepository = PriceRepository()
        val stats = priceRepository.getPriceStatistics()
        // Missing or non-Double statistics fall back to 0 and 0.0. For example, an empty map gives
        // "Servicios activos: 0" and three prices formatted from 0.0.
        lines = listOf("Usuarios: ${users.size}") +
            users.groupingBy { it.userType }.eachCount().map { (type, count) -> "  $type: $count" } +
            JobStatus.values().map { "Solicitudes ${it.name}: ${jobRepository.getJobRequestsByStatus(it).size}" } +
            listOf(
                "Servicios activos: ${stats["total_services"] ?: 0}",
                "Precio promedio: ${priceRepository.formatPrice(stats["average_price"] as? Double ?: 0.0)}",
                "Precio mínimo: ${priceRepository.formatPrice(stats["min_price"] as? Double ?: 0.0)}",
                "Precio máximo: ${priceRepository.formatPrice(stats["max_price"] as? Double ?: 0.0)}"
            )
    }
    PlainScreen("Reportes", onBackClick) {
        lines.forEach { Text(it, fontWeight = if (it.startsWith(" ")) FontWeight.Normal else FontWeight.Bold) }
    }
}
