/*
 * Keeps app-wide values in one singleton: fixed URLs, endpoint paths and page sizes, beside
 * mutable vars that any code may reassign, such as PDFPATH.
 */
package com.veltaria.constants

import com.veltaria.model.ModelArrayOfJournal
import com.veltaria.model.ModelJournal

object ConstantValue {
    var FILE_TYPE : Int = 1
    var PDFPATH : String = ""
    var WEBURL : String= ""
    val PICK_IMAGE : Int = 2000
    var IS_PREMIUM : Boolean = false

    var searchKeyword : String = ""
    /**
     * Separate from CURRENT_YEAR; changing one leaves the other as it was.
     */
    var YEAR : String = "2019"
    var CURRENT_YEAR : Int = 2019

    const val SEARCH_TERM_DETAILS_API = "https://www.ncbi.nlm.nih.gov/pubmed/"
    const val MsgSomethingWrong = "Something went wrong!..."
    const val DOI = "http://dx.doi.org/"

    const val NO_OF_RECORD_PER_PAGE = 1000

    var indexPosition : Int = 0
    /**
     * Not linked to NO_OF_RECORD_PER_PAGE; each page size stands alone.
     */
    val RECORD_PER_PAGE = 50

    // base url for server
    var BASE_URL = ""
    var SERVER_URL = ""
    var SERVER_URL_TWO = ""

    var DOI_ID = ""


    var CITATION_URL = ""
    /**
     * Already contains a '?', so any further parameters must be joined with '&'.
     */
    val GET_ID_LIST = "esearch.fcgi?db=pubmed&usehistory=y&retmode=json&sort=most+recent"
    val GET_JOURNAL_LIST = "search"
    val GET_ARTICLE_DETAILS = "efetch.fcgi?db=pubmed&retmode=xml&rettype=abstract"
    val GET_IMPACT_FACTOR = "ImpactFactors"
    val DO_REGISTER = "account/Register"
    val REGISTER_DEVICE = "account/RegisterDevice"
    val VALIDATE_API = "account/Validate"
    var VALUE_CATEGORY = ""
    var VALUE_RSS_FEED_URL  = ""


    // upload file
    public val UPLOAD_FILE = "http://app-server.example/upload/file?"
    public val UPLOAD_TEXT = "http://app-server.example/upload/favorites"


    const val FEEDBACK_POST = "http://app-server.example/pubmed/ContactUs"

    var AUTHOR = ""

    /**
     * As vars, these lists can be swapped out, and a caller keeping the old reference won't see
     * the new list.
     */
    var arrOfModelJournal: ArrayList<ModelJournal> = ArrayList<ModelJournal>()
    var arrOfJournalID: ArrayList<String> = ArrayList<String>()

    var arrOfModelArrayJournal: ArrayList<ModelArrayOfJournal> = ArrayList<ModelArrayOfJournal>()
}
