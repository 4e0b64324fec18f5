/*
 * Draws the dropdown arrow of the status selector. It reads the expanded state, so the arrow
 * redraws whenever the menu opens or closes.
 */
package com.example.initiateaphonecallapp.ui.pipeline

import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Trailing arrow icon of the status selector
class PipelineScreenTrailingIcon(private val expanded: MutableState<Boolean>) {

    @Composable
    operator fun invoke() {
        ExposedDropdownMenuDefaults.TrailingIcon(
            expanded = expanded.value
        )
    }

}
