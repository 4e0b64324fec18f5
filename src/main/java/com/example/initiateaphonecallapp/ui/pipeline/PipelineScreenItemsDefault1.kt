/*
 * Supplies the content type for every pipeline list item, and it is always null, so all rows share
 * one type.
 */
package com.example.initiateaphonecallapp.ui.pipeline

import com.example.initiateaphonecallapp.data.model.PipelineResponse
import kotlin.jvm.internal.Lambda

// Default content type of the pipeline list: every item has none
object PipelineScreenItemsDefault1 : Lambda<Void?>(1), Function1<PipelineResponse?, Void?> {

    override fun invoke(item: PipelineResponse?): Void? {
        return null
    }

}
