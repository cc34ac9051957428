/*
 * Outgoing body with only a favourite type and an application name, emitted as "FavoriteType" and
 * "Application". Both are set once in the constructor and read through getters.
 */
package com.veltaria.model.sent;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SendGetPdfResponse {

    @JsonProperty("FavoriteType")
    private String favoriteType;

    @JsonProperty("Application")
    private String application;

    public SendGetPdfResponse(String favoriteType, String application) {
        this.favoriteType = favoriteType;
        this.application = application;
    }

    public String getFavoriteType() {
        return favoriteType;
    }


    public String getApplication() {
        return application;
    }
}
