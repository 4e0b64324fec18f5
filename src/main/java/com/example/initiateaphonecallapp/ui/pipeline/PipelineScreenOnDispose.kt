/*
 * Unregisters the view model's auto-dial broadcast receiver when the enclosing disposable effect
 * is disposed.
 */
package com.example.initiateaphonecallapp.ui.pipeline

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult

class PipelineScreenOnDispose(
    private val viewModel: PipelineViewModel,
    private val context: Context) : DisposableEffectResult {

    override fun dispose() {
        viewModel.unregisterAutoDialReceiver(context)
    }

}
