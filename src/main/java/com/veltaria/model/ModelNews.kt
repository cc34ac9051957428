/*
 * Pairs a category with an XML feed URL as serializable strings that start empty.
 */
package com.veltaria.model

import java.io.Serializable

class ModelNews : Serializable {
    var category = ""
    var xmlFeedUrl = ""
}
