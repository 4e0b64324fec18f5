/*
 * Draws a play-arrow icon whose spoken description and tint follow isPlaying, so callers pass the
 * current playback state on each recomposition.
 */
package com.example.initiateaphonecallapp.ui.calllog

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun CallRecordPlayIcon(isPlaying: Boolean) {
    Icon(
        imageVector = Icons.Default.PlayArrow,
        contentDescription = if (isPlaying) "暂停播放" else "播放录音",
        tint = if (isPlaying) {
            MaterialTheme.colorScheme.error
        } else {
            MaterialTheme.colorScheme.primary
        }
    )
}
