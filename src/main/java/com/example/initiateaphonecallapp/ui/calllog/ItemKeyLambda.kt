/*
 * Adapts a per-item key function to an index by reading items[index].
 */
package com.example.initiateaphonecallapp.ui.calllog

internal class ItemKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
