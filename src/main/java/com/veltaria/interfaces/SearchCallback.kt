/*
 * Delivers a ModelArrayOfJournal, with its page number, record total and journals, to the
 * implementer.
 */
package com.veltaria.interfaces

import com.veltaria.model.ModelArrayOfJournal

interface SearchCallback {
    fun getModelArrJournal(modelArrayOfJournal: ModelArrayOfJournal)
}
