/*
 * Receives loaded data in pieces (an impact factor string, a journal, a DOI and an ID list) plus a
 * loadNext signal with no data.
 */
package com.veltaria.interfaces

import com.veltaria.model.ModelJournal

import java.util.ArrayList

interface ResponseCallback {
    fun setImpactFactor(impactFactor: String)
    fun loadNext()
    fun setModelJournal(modelJournal: ModelJournal)
    fun setCitation(doi: String)
    fun setAllID(arrOfIDListParam: ArrayList<String>)
}
