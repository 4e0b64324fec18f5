/*
 * Lets the list find an item's key by position by applying the given key function to the item at
 * that index of the captured list.
 */
package com.example.initiateaphonecallapp.ui.pipeline

import com.example.initiateaphonecallapp.data.model.PipelineResponse

// Maps a list index to the key of the item at that index
class PipelineItemKeyLambda(
    private val key: Function1<PipelineResponse, Any>,
    private val items: List<PipelineResponse>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        // An index outside the captured list throws rather than returning null.
        return key.invoke(items[index])
    }

}
