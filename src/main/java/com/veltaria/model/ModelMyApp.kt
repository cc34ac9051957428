/*
 * Describes an app by name and URL, with an icon resource ID that defaults to one drawable.
 */
package com.veltaria.model

import com.veltaria.R

import java.io.Serializable

class ModelMyApp : Serializable {
    var appName = ""
    var appUrl = ""
    var appIcon = R.drawable.ic_journal_if
}
