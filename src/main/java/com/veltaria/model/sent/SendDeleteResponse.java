/*
 * Builds an outgoing JSON body with a favourite type, a list of favourite values and an
 * application name. Jackson writes them under the annotated capitalised keys.
 */
package com.veltaria.model.sent;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class SendDeleteResponse {

    @JsonProperty("FavoriteType")
    private String favoriteType;

    @JsonProperty("FavoriteValues")
    private List<String> favoriteValues;

    @JsonProperty("Application")
    private String application;

    /**
     * The list reference is stored as passed, so later changes the caller makes to that list
     * appear in what gets serialised. No setters exist.
     */
    public SendDeleteResponse(String favoriteType, List<String> favoriteValues, String application) {
        this.favoriteType = favoriteType;
        this.favoriteValues = favoriteValues;
        this.application = application;
    }

    public String getFavoriteType() {
        return favoriteType;
    }

    public List<String> getFavoriteValues() {
        return favoriteValues;
    }

    public String getApplication() {
        return application;
    }
}
