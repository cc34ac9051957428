/*
 * Delivers one ModelJournal to the implementer through a single setter-style method.
 */
package com.veltaria.interfaces

import com.veltaria.model.ModelJournal

interface ModelJournalCallback {
    fun setModelJournal(modelJournal: ModelJournal)
}
