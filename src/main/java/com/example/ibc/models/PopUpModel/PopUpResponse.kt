/*
 * Wraps a pop-up reply: a message, a status code and a list of PopUpItem entries.
 */
package com.example.ibc.models.PopUpModel

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The list itself and each element in it may be null.
 */
data class PopUpResponse(
    @JsonProperty("Message")
    val message: String? = null,
    @JsonProperty("Entity")
    val entity: List<PopUpItem?>? = null,
    @JsonProperty("StatusCode")
    val statusCode: Int? = null
)
