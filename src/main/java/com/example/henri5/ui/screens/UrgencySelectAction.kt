/*
 * Builds a callback that, when invoked, stores the given urgency in the shared selection state.
 */
package com.example.henri5.ui.screens

import androidx.compose.runtime.MutableState

import com.example.henri5.data.model.UrgencyLevel

internal fun UrgencySelectAction(
    urgency: UrgencyLevel,
    selectedUrgency: MutableState<UrgencyLevel>
): () -> Unit =  { selectedUrgency.value = urgency }
