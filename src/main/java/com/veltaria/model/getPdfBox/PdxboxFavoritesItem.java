/*
 * A group of favorite values sharing one FavoriteType string; the list is null, not empty, when
 * FavoriteValues is missing from the JSON.
 */
package com.veltaria.model.getPdfBox;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class PdxboxFavoritesItem {

	@JsonProperty("FavoriteValues")
	private List<PdxboxFavoriteValuesItem> favoriteValues;

	@JsonProperty("FavoriteType")
	private String favoriteType;

	public String getFavoriteType(){
		return favoriteType;
	}

	public List<PdxboxFavoriteValuesItem> getFavoriteValues() {
		return favoriteValues;
	}
}
