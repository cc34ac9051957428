/*
 * Outgoing body with an app name, a favourite type and favourite values, serialised under "App",
 * "FavoriteType" and "FavoriteValues". Unlike the other sent bodies it has setters, so fields can
 * be replaced after construction.
 */
package com.veltaria.model.sent;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class SendHistoryResponse {

    @JsonProperty("App")
    private String app;

    @JsonProperty("FavoriteType")
    private String favoriteType;

    @JsonProperty("FavoriteValues")
    private List<String> favoriteValues;

    /**
     * The key here is "App", not "Application" as in the delete and PDF bodies. The list is kept
     * by reference.
     */
    public SendHistoryResponse(String app, String favoriteType, List<String> favoriteValues) {
        this.app = app;
        this.favoriteType = favoriteType;
        this.favoriteValues = favoriteValues;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getApp() {
        return app;
    }

    public void setFavoriteType(String favoriteType) {
        this.favoriteType = favoriteType;
    }

    public String getFavoriteType() {
        return favoriteType;
    }

    public void setFavoriteValues(List<String> favoriteValues) {
        this.favoriteValues = favoriteValues;
    }

    public List<String> getFavoriteValues() {
        return favoriteValues;
    }
}
