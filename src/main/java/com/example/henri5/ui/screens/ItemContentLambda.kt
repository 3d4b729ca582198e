package com.example.henri5.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.example.henri5.data.model.User

/**
 * Contenido de cada técnico en la lista: muestra su tarjeta y abre
 * el diálogo de aprobación o de rechazo para ese técnico.
 */
internal class ItemContentLambda(
    private val items: List<User>,
    private val showApprovalDialog: MutableState<User?>,
    private val showRejectionDialog: MutableState<User?>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // index must lie within items; an out-of-range index throws here.
        val user = items[index]

        // Keyed on user, so recomposition reuses the same callback until this index holds a
        // different user.
        val onApprove = remember(user) { { showApprovalDialog.value = user } }
        val onReject = remember(user) { { showRejectionDialog.value = user } }

        TechnicianCard(
            user,
            onApprove,
            onReject
        )
    }
}
