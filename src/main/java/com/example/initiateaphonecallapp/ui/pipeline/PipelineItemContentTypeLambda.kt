/*
 * Lets the list find an item's content type by position by applying the given function to the item
 * at that index of the captured list.
 */
package com.example.initiateaphonecallapp.ui.pipeline

import com.example.initiateaphonecallapp.data.model.PipelineResponse

// Maps a list index to the content type of the item at that index
class PipelineItemContentTypeLambda(
    private val contentType: Function1<PipelineResponse, Any?>,
    private val items: List<PipelineResponse>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        // An index outside the list throws.
        return contentType.invoke(items[index])
    }

}
