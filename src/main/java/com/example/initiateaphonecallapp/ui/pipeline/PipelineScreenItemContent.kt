/*
 * Renders one pipeline row. It looks up the item by index and checks whether that item is the one
 * being auto-dialed now. It then passes PipelineItem callbacks that place a call or change the
 * status through the view model. The two State values are read inside invoke, so the row
 * recomposes when auto dialing starts or stops or when the dialing index moves.
 */
package com.example.initiateaphonecallapp.ui.pipeline

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.example.initiateaphonecallapp.data.model.PipelineResponse

// Content of one row of the pipeline list
class PipelineScreenItemContent(
    private val items: List<PipelineResponse>,
    private val dialablePipelines: List<PipelineResponse>,
    private val isAutoDialingState: State<Boolean>,
    private val currentDialingIndexState: State<Int>,
    private val context: Context,
    private val viewModel: PipelineViewModel
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index is expected to be valid for the captured items list.
        val pipeline = items[index]
        val isAutoDialing = isAutoDialingState.value
        
        // The dialing index is only read while auto dialing is active
        val isCurrentlyDialing = isAutoDialing && dialablePipelines.getOrNull(currentDialingIndexState.value)?.id == pipeline.id
        
        // The match is made by id because dialablePipelines is a filtered subset: with items [A
        // status 2, B status 0], dialable is [B], and index 0 highlights the second row.
        PipelineItem(
            pipeline = pipeline,
            isCurrentlyDialing = isCurrentlyDialing,
            onCallClick = {
                initiatePhoneCallAndContinueAutoDial(context, viewModel, pipeline, dialablePipelines)
            },
            onStatusChange = { newStatus ->
                viewModel.updatePipelineStatus(pipeline.id, newStatus)
            }
        )
    }

}
