/*
 * Supplies the content type for every pipeline list item, and it is always null, so all rows share
 * one type.
 */
package com.example.initiateaphonecallapp.ui.pipeline

import com.example.initiateaphonecallapp.data.model.PipelineResponse

// Default content type of the pipeline list: every item has none
object PipelineDefaultContentType : (PipelineResponse?) -> Nothing? {

    override fun invoke(item: PipelineResponse?): Nothing? {
        return null
    }

}
