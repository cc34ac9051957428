/*
 * Holds one feed entry's text fields, all strings that start empty; unlike most models here, it is
 * not Serializable.
 */
package com.veltaria.model

class ModelFeed {
    var title = ""
    var description = ""
    var author = ""
    var webUrl = ""
    var date = ""
}
