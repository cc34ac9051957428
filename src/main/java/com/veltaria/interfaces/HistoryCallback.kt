/*
 * Passes a chosen history keyword back, or asks to delete one entry by position.
 */
package com.veltaria.interfaces

interface HistoryCallback {
    fun getHistoryKeyword(keyword: String)
    fun deleteSingleHistory(position: Int)
}
