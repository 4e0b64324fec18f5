/*
 * Renders the header row for one date group in a lazy call-log list, passing the group label and
 * its record count to DateGroupHeader.
 */
package com.example.initiateaphonecallapp.ui.calllog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.initiateaphonecallapp.data.model.CallRecord

internal class StickyHeaderContent(
    private val dateGroup: String,
    private val records: List<CallRecord>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        DateGroupHeader(
            dateGroup = dateGroup,
            callCount = records.size,
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.background)
                .padding(horizontal = 16.dp, vertical = 8.dp)
        )
    }
}
