/*
 * Holds favourite and view counts read from the Fav_Count and View_Count JSON keys; either count
 * may be null.
 */
package com.example.ibc.models.other_apps

import com.fasterxml.jackson.annotation.JsonProperty

data class EntityViewCounts(
    @JsonProperty("Fav_Count")
    val favCount: Int? = null,
    @JsonProperty("View_Count")

    val viewCount: Int? = null
)
