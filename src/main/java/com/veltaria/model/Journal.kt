/*
 * Holds serializable journal metadata, such as ISSN, volume, issue and impact factor, as mutable
 * strings that start empty.
 */
package com.veltaria.model

import java.io.Serializable

class Journal : Serializable {
    var journalISSN = ""
    var journalISSNType = ""
    var journalVolume = ""
    var journalIssue = ""
    var journalPubDate = ""
    var journalTitle = ""
    var journalISOAbbreviation = ""
    var journalImpactFactor = ""
}
