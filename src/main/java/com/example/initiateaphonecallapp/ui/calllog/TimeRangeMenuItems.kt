/*
 * Builds one drop-down menu entry for each time range, in list order; choosing an entry reports
 * that range and then closes the menu.
 */
package com.example.initiateaphonecallapp.ui.calllog

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class TimeRangeMenuItems(
    private val timeRanges: List<String>,
    private val onTimeRangeSelected: (String) -> Unit,
    private val expanded: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        timeRanges.forEach { range ->
            DropdownMenuItem(
                text = { Text(range) },
                onClick = {
                    onTimeRangeSelected(range)
                    expanded.value = false
                }
            )
        }
    }
}
