/*
 * Describes an app by ID, name, nullable icon resource and store URL, all set at construction.
 */
package com.veltaria.model

import java.io.Serializable

class MoreAppsModel(
    var appsId: String,
    var appsName: String,
    var appIcon: Int?,
    var appPlayStoreUrl: String
) : Serializable
