/*
 * Adapts a per-item content-type function to an index; an index outside items throws.
 */
package com.example.initiateaphonecallapp.ui.calllog

internal class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
