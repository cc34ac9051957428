package com.veltaria.model.jokes

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * Plain fields, so callers read the id both as `ID` and `iD`. An item with a null name is an ad slot.
 */
class JokesItem : Serializable {
    @JvmField @JsonProperty("ID") var ID: Int = 0
    @JvmField @JsonProperty("Name") var name: String? = null
    @JvmField @JsonProperty("Image") var image: String = ""
    @JvmField @JsonProperty("Fav_Count") var favCount: Int = 0
    @JvmField @JsonProperty("View_Count") var viewCount: Int = 0

    val iD: Int
        get() = ID
}
