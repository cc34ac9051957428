package com.example.ibc.models.other_apps

import com.fasterxml.jackson.annotation.JsonProperty

// Root Response Class
data class GetFavCountResponse(
    @JsonProperty("Entity")
    val entity: List<EntityViewCounts>? = null,
    @JsonProperty("Message")
    val message: String? = null,
    @JsonProperty("StatusCode")
    val statusCode: Int? = null
)
