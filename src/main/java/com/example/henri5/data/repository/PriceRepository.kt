/*
 * Reads and writes service prices and a single global price configuration in Firestore. Two
 * callbackFlow functions turn snapshot listeners into live streams, and each listener is removed
 * when its collector stops. The suspend functions do one-off reads and writes with await, catch
 * any exception, print it and return false or an empty map instead of throwing. The inflation
 * adjustment reads the config document first, then rewrites all active prices in one batch. The
 * remaining helpers are pure arithmetic and formatting with no Firestore access.
 */
package com.example.henri5.data.repository

import com.example.henri5.data.FirebaseConfig
import com.example.henri5.data.model.PriceConfig
import com.example.henri5.data.model.ServicePrice
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

class PriceRepository {

    private val firestore = FirebaseConfig.firestore

    /**
     * Collection and document names are shared by all queries; the global configuration lives in
     * the single document with this ID.
     */
    companion object {
        private const val SERVICE_PRICES_COLLECTION = "service_prices"
        private const val PRICE_CONFIG_COLLECTION = "price_config"
        private const val GLOBAL_CONFIG_ID = "global_config"
    }

    // Obtener precios de servicios en tiempo real
    fun getServicePricesFlow(): Flow<List<ServicePrice>> = callbackFlow {
        // Only documents whose is_active field is true are delivered, and each snapshot rebuilds
        // the whole list rather than applying changes.
        val listener = firestore.collection(SERVICE_PRICES_COLLECTION)
            .whereEqualTo("is_active", true)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    // Closing with the error ends the flow so collectors receive the exception;
                    // awaitClose still removes the listener.
                    close(error)
                    return@addSnapshotListener
                }

                val prices = mutableListOf<ServicePrice>()

                // A document that fails to map is skipped with a log line, so one bad record does
                // not drop the rest; a null snapshot yields an empty list.
                snapshot?.documents?.forEach { document ->
                    try {
                        val price = document.toObject(ServicePrice::class.java)
                        price?.let { prices.add(it) }
                    } catch (e: Exception) {
                        println("❌ Error parseando precio: ${e.message}")
                    }
                }

                trySend(prices)
            }

        // Keeps the flow open until the collector cancels, then detaches the Firestore listener.
        awaitClose { listener.remove() }
    }

    // Obtener configuración global de precios
    fun getPriceConfigFlow(): Flow<PriceConfig?> = callbackFlow {
        val listener = firestore.collection(PRICE_CONFIG_COLLECTION)
            .document(GLOBAL_CONFIG_ID)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    close(error)
                    return@addSnapshotListener
                }

                // A missing document and a mapping failure both emit null, so collectors cannot
                // tell them apart.
                try {
                    val config = snapshot?.toObject(PriceConfig::class.java)
                    trySend(config)
                } catch (e: Exception) {
                    println("❌ Error parseando configuración: ${e.message}")
                    trySend(null)
                }
            }

        awaitClose { listener.remove() }
    }

    // Actualizar precio de un servicio
    suspend fun updateServicePrice(
        serviceId: String,
        newPrice: Double,
        reason: String
    ): Boolean {
        return try {
            // The timestamp is a formatted local-time string in the default locale, not a
            // Firestore timestamp; writing is_active as true also reactivates an inactive service,
            // and update on a nonexistent document fails into the catch.
            val priceData = mapOf(
                "basePrice" to newPrice,
                "lastUpdated" to java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    java.util.Locale.getDefault()).format(java.util.Date()),
                "updateReason" to reason,
                "is_active" to true
            )

            firestore.collection(SERVICE_PRICES_COLLECTION)
                .document(serviceId)
                .update(priceData)
                .await()

            println("✅ Precio actualizado: $serviceId -> $newPrice Bs.")
            true
        } catch (e: Exception) {
            println("❌ Error actualizando precio: ${e.message}")
            false
        }
    }

    // Aplicar tasa de inflación
    suspend fun adjustPricesForInflation(): Boolean {
        return try {
            // Obtener tasa actual
            val config = firestore.collection(PRICE_CONFIG_COLLECTION)
                .document(GLOBAL_CONFIG_ID)
                .get()
                .await()
                .toObject(PriceConfig::class.java)

            // Without a configuration nothing is changed and false is returned.
            if (config == null) {
                println("❌ No se encontró tasa de inflación configurada")
                return false
            }

            // Obtener los precios activos
            val services = firestore.collection(SERVICE_PRICES_COLLECTION)
                .whereEqualTo("is_active", true)
                .get()
                .await()

            val batch = firestore.batch()
            val currentDate = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                java.util.Locale.getDefault()).format(java.util.Date())

            // Example: basePrice 100.0 with inflationRate 5.0 gives 100 * 1.05 = 105.0; a missing
            // basePrice counts as 0.0 and stays 0.0. All updates share one timestamp.
            services.documents.forEach { document ->
                val currentPrice = document.getDouble("basePrice") ?: 0.0
                val newPrice = currentPrice * (1 + config.inflationRate / 100)

                val updateData = mapOf(
                    "basePrice" to newPrice,
                    "lastUpdated" to currentDate,
                    "updateReason" to "Ajuste automático por inflación (${config.inflationRate}%)",
                    "is_active" to true
                )

                batch.update(document.reference, updateData)
            }

            // The batch commits as a unit, so either all queued prices change or none do.
            batch.commit().await()
            println("✅ Precios ajustados por inflación: ${config.inflationRate}%")
            true
        } catch (e: Exception) {
            println("❌ Error ajustando precios: ${e.message}")
            false
        }
    }

    // Validar nuevo precio
    fun validatePrice(price: Double): Boolean {
        // Zero and negative prices are rejected, and NaN is too because the comparison is false.
        return price > 0
    }

    // Obtener estadísticas de precios
    suspend fun getPriceStatistics(): Map<String, Any> {
        return try {
            val services = firestore.collection(SERVICE_PRICES_COLLECTION)
                .whereEqualTo("is_active", true)
                .get()
                .await()

            // Prices that map to null are left out of the figures, while total_services counts
            // every returned document, so the two can differ.
            val prices = services.documents.mapNotNull {
                it.toObject(ServicePrice::class.java)?.basePrice
            }

            // An empty result gives 0.0 for average, min and max instead of NaN or null.
            mapOf(
                "total_services" to services.size(),
                "average_price" to (if (prices.isEmpty()) 0.0 else prices.average()),
                "min_price" to (prices.minOrNull() ?: 0.0),
                "max_price" to (prices.maxOrNull() ?: 0.0),
                "total_value" to prices.sum()
            )
        } catch (e: Exception) {
            println("❌ Error obteniendo estadísticas: ${e.message}")
            emptyMap()
        }
    }

    // Formatear precio para display
    fun formatPrice(price: Double, currency: String = "Bs."): String {
        // Rounds to whole units with no decimals in the default locale, e.g. 105.6 becomes "106
        // Bs.".
        return "%.0f %s".format(price, currency)
    }

    // Calcular precio con descuento
    fun calculateDiscountedPrice(basePrice: Double, discountPercentage: Double): Double {
        // Example: 200.0 with 15 gives 200 * 0.85 = 170.0; the percentage is used as given, so 100
        // yields 0.0.
        return basePrice * (1 - discountPercentage / 100)
    }
}
