package com.veltaria.model

/**
 * All fields default to empty strings, never null, and the impact factor stays text.
 */
class Journal {
    var journalISSN = ""
    var journalISSNType = ""
    var journalVolume = ""
    var journalIssue = ""
    var journalPubDate = ""
    var journalTitle = ""
    var journalISOAbbreviation = ""
    var journalImpactFactor = ""
}
