/*
 * A key function that maps every item to null.
 */
package com.example.initiateaphonecallapp.ui.calllog

internal object DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
