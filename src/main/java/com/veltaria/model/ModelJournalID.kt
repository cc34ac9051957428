/*
 * Pairs an index number, starting at zero, with an ID string that starts empty.
 */
package com.veltaria.model

class ModelJournalID {
    var indexNo = 0
    var id = ""
}
