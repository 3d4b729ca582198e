/*
 * Posts the app's notifications about service requests, payments, completed services and general
 * messages. Three channels are registered in init, so every instance has them before any notify
 * call on Android 8.0+. Below that version the channel step is skipped and each builder's priority
 * decides how prominent a notification is. Each notify method builds the same tap intent, which
 * reopens MainActivity in a cleared task, then posts with its own fixed ID: 1 for requests, 2 for
 * payments, 3 for completions and 4 for general messages. Because the IDs are fixed, a new
 * notification of one kind replaces the one of that kind still showing.
 */
package com.example.henri5.data

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import com.example.henri5.MainActivity
import com.example.henri5.R
import com.example.henri5.data.model.User

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class HenriNotificationManager(private val context: Context) {
    /**
     * This one system service is used both to register the channels and to post every
     * notification.
     */
    private val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val scope = CoroutineScope(Dispatchers.IO)

    companion object {
        // These IDs link the channels created below with the builders. A channel stays registered
        // on a device under the ID it was created with.
        const val CHANNEL_ID_SERVICES = "henri_services"
        const val CHANNEL_ID_PAYMENTS = "henri_payments"
        const val CHANNEL_ID_GENERAL = "henri_general"
    }

    init {
        createNotificationChannels()
    }

    private fun createNotificationChannels() {
        // NotificationChannel exists only from API 26, so on older devices no channels are
        // created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val servicesChannel = NotificationChannel(
                CHANNEL_ID_SERVICES,
                "Servicios Henri",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Notificaciones relacionadas con servicios"
            }

            val paymentsChannel = NotificationChannel(
                CHANNEL_ID_PAYMENTS,
                "Pagos Henri",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Notificaciones relacionadas con pagos"
            }

            val generalChannel = NotificationChannel(
                CHANNEL_ID_GENERAL,
                "General Henri",
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = "Notificaciones generales"
            }

            // Registering an ID that already exists leaves the user's settings for that channel in
            // place, so each new instance can call this again.
            notificationManager.createNotificationChannels(
                listOf(servicesChannel, paymentsChannel, generalChannel)
            )
        }
    }

    fun notifyServiceRequest(user: User, serviceName: String) {
        val intent = Intent(context, MainActivity::class.java).apply {
            // NEW_TASK allows the start from a non-activity context, and CLEAR_TASK clears the
            // existing task so MainActivity opens fresh.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        
        // All four methods use request code 0 with an equal intent, so they resolve to the same
        // PendingIntent. FLAG_IMMUTABLE means its intent cannot be changed by whoever fires it.
        val pendingIntent = PendingIntent.getActivity(
            context, 0, intent, PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(context, CHANNEL_ID_SERVICES)
            .setContentTitle("Nuevo servicio solicitado")
            .setContentText("$serviceName ha sido solicitado por ${user.name}")
            .setSmallIcon(R.drawable.ic_henri_logo)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()

        // With fixed ID 1, a newer service request replaces the previous one instead of stacking.
        notificationManager.notify(1, notification)
    }

    fun notifyPaymentReceived(user: User, amount: Double) {
        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        
        val pendingIntent = PendingIntent.getActivity(
            context, 0, intent, PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(context, CHANNEL_ID_PAYMENTS)
            .setContentTitle("Pago recibido")
            .setContentText("Se ha recibido un pago de $amount Bs. de ${user.name}")
            .setSmallIcon(R.drawable.ic_henri_logo)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()

        notificationManager.notify(2, notification)
    }

    fun notifyServiceCompleted(user: User, serviceName: String) {
        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        
        val pendingIntent = PendingIntent.getActivity(
            context, 0, intent, PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(context, CHANNEL_ID_SERVICES)
            .setContentTitle("Servicio completado")
            .setContentText("El servicio $serviceName ha sido completado por ${user.name}")
            .setSmallIcon(R.drawable.ic_henri_logo)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()

        // ID 3 is different from the request notice's ID 1, so a completion does not replace a
        // pending request.
        notificationManager.notify(3, notification)
    }

    fun notifyGeneralMessage(title: String, message: String) {
        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        
        val pendingIntent = PendingIntent.getActivity(
            context, 0, intent, PendingIntent.FLAG_IMMUTABLE
        )

        // Title and message are shown as given, and with ID 4 only the latest general message
        // stays visible.
        val notification = NotificationCompat.Builder(context, CHANNEL_ID_GENERAL)
            .setContentTitle(title)
            .setContentText(message)
            .setSmallIcon(R.drawable.ic_henri_logo)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()

        notificationManager.notify(4, notification)
    }
}
