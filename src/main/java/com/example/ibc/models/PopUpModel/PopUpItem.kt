/*
 * Holds one pop-up record that Jackson reads from JSON. Each property is bound to the exact key
 * named in its annotation, for example Close_Count to closeCount and AppInfoId to appInfoId.
 */
package com.example.ibc.models.PopUpModel

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Every property is nullable and defaults to null, so callers must check each value before using
 * it.
 */
data class PopUpItem(
    @JsonProperty("ID")
    val iD: Int? = null,
    @JsonProperty("Title")
    val title: String? = null,
    @JsonProperty("Description")
    val description: String? = null,
    @JsonProperty("Url")
    val url: String? = null,
    @JsonProperty("button")
    val button: String? = null,
    @JsonProperty("Image")
    val image: String? = null,
    @JsonProperty("Publish")
    val publish: String? = null,
    @JsonProperty("Close_Count")
    val closeCount: Int? = null,
    @JsonProperty("Button_Count")
    val buttonCount: Int? = null,
    @JsonProperty("AppInfoId")
    val appInfoId: Int? = null,
    @JsonProperty("Category")
    val category: String? = null,
    @JsonProperty("App_Name")
    val appName: String? = null
)
