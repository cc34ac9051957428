/*
 * Holds one serializable article record: IDs, title, date, authors, abstract, nested Journal
 * metadata, pages and DOI, plus isSelected and isPlaying flags that both start false.
 */
package com.veltaria.model

import java.io.Serializable

class ModelJournal : Serializable {
    var journalIndex = 0
    var journalId = ""
    var journalPmid = ""
    var journalPMC = ""
    var journalArticleTitle = ""
    var journalArticleDate = ""
    var journalAuthors: java.util.ArrayList<String> = arrayListOf()
    var journalAbstract = ""
    var journal: Journal = Journal()
    var journalPages = ""
    var journalDOI = ""
    var cTimesCited = ""
    var isSelected = false
    var isPlaying = false
}
