/*
 * One call record row (number, time, duration and status, with play, add-contact and call-back
 * buttons) and the header of a day's group. The add-contact and call-back icons are those of
 * CallRecordItemIcons.
 */
package com.example.initiateaphonecallapp.ui.calllog

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.initiateaphonecallapp.data.model.CallRecord
import com.example.initiateaphonecallapp.enums.CallStatus
import java.text.SimpleDateFormat
import java.util.Locale

@Suppress("UNCHECKED_CAST")
@Composable
fun CallRecordItem(
    callRecord: CallRecord,
    onItemClick: () -> Unit,
    onCallBack: () -> Unit,
    onPlayAudio: () -> Unit,
    onAddContact: () -> Unit,
    isPlaying: Boolean,
    modifier: Modifier = Modifier
) {
    Card(modifier = modifier.fillMaxWidth().clickable(onClick = onItemClick)) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the text column all the width the icons leave, so the buttons keep
            // their size at the row's right end.
            Column(modifier = Modifier.weight(1f)) {
                Text(callRecord.phoneNumber, fontWeight = FontWeight.Bold)
                // Shows only the time of day and no date. For example, a call at 09:05:03 lasting
                // 42 seconds with status COMPLETED reads "09:05:03  42秒  已接通". Any other status
                // reads 未接通.
                Text(
                    SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(callRecord.callTime) +
                        "  ${callRecord.duration}秒  " +
                        if (callRecord.status == CallStatus.COMPLETED) "已接通" else "未接通",
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // No placeholder is left in its place, so a row without a recording has only two
            // icons.
            if (callRecord.hasRecording) {
                IconButton(onClick = onPlayAudio) { CallRecordPlayIcon(isPlaying) }
            }
            IconButton(onClick = onAddContact, content = CallRecordItemIcons.getAddContactLambda() as @Composable () -> Unit)
            IconButton(onClick = onCallBack, content = CallRecordItemIcons.getCallBackLambda() as @Composable () -> Unit)
        }
    }
}

/**
 * The count goes inside full-width brackets, so "今天" with 3 calls reads "今天（3 条）".
 */
@Composable
fun DateGroupHeader(dateGroup: String, callCount: Int, modifier: Modifier = Modifier) {
    Text("$dateGroup（$callCount 条）", modifier = modifier, fontWeight = FontWeight.Bold)
}
