/*
 * Shows the chosen time range text followed by a drop-down arrow icon, as the content of a row.
 */
package com.example.initiateaphonecallapp.ui.calllog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class TimeRangeLabel(
    private val selectedTimeRange: String
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(selectedTimeRange)
        // The icon has a content description, so screen readers announce it.
        Icon(
            imageVector = Icons.Default.ArrowDropDown,
            contentDescription = "选择时间范围"
        )
    }
}
