/*
 * Holds user and device details; appName and deviceType start with fixed non-empty defaults.
 */
package com.veltaria.model

class ModelUser {
    var userId = ""
    var userPrefix = ""
    var userFirstName = ""
    var userLastName = ""
    var userEmail = ""
    var deviceId = ""
    var appName = "PubMed Hub"
    var deviceType = "Android"
}
