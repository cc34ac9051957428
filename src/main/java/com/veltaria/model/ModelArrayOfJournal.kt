/*
 * Groups a list of journals with a page number and a record total; both counts start at zero and
 * the list starts empty.
 */
package com.veltaria.model

import java.io.Serializable

class ModelArrayOfJournal : Serializable {
    var pageNo = 0
    var totalRecords = 0
    var arrOfJournal: java.util.ArrayList<ModelJournal> = java.util.ArrayList()
}
