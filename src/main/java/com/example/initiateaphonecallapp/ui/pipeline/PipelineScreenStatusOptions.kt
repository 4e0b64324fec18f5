/*
 * Emits one dropdown entry per name and value pair, in list order. An empty list gives an empty
 * menu.
 */
package com.example.initiateaphonecallapp.ui.pipeline

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Menu entries of the status selector; choosing one reports the status and closes the menu
class PipelineScreenStatusOptions(
    private val statusOptions: List<Pair<String, Int>>,
    private val onStatusChange: Function1<Int, Unit>,
    private val expanded: MutableState<Boolean>
) {

    @Composable
    operator fun invoke(
        menuScope: ColumnScope
    ) {
        // Each pair is split into a display name and a numeric status. Only the number goes to
        // onStatusChange. Writing false to the shared expanded state makes everything reading it
        // recompose.
        statusOptions.forEach { (statusName, statusValue) ->
            DropdownMenuItem(
                text = { Text(statusName) },
                onClick = {
                    onStatusChange(statusValue)
                    expanded.value = false
                }
            )
        }
    }

}
