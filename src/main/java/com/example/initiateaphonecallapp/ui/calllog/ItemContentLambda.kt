/*
 * Draws one call-record row of a lazy list by index and binds each row action to that record's
 * phone number or audio URI before passing it to CallRecordItem. The callers' string callbacks
 * become the row's zero-argument ones.
 */
package com.example.initiateaphonecallapp.ui.calllog

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.initiateaphonecallapp.data.model.CallRecord

internal class ItemContentLambda(
    private val items: List<CallRecord>,
    private val currentlyPlayingAudio: String?,
    private val onCallRecordClick: (CallRecord) -> Unit,
    private val onCallBack: (String) -> Unit,
    private val onPlayAudio: (String) -> Unit,
    private val onAddContact: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val callRecord = items[index]
        CallRecordItem(
            callRecord = callRecord,
            onItemClick = { onCallRecordClick(callRecord) },
            onCallBack = { onCallBack(callRecord.phoneNumber) },
            onPlayAudio = { callRecord.audioFileUri?.let { onPlayAudio(it) } },
            onAddContact = { onAddContact(callRecord.phoneNumber) },
            isPlaying = callRecord.audioFileUri == currentlyPlayingAudio,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 2.dp)
        )
    }
}
