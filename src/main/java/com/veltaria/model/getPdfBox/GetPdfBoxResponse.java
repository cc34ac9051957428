/*
 * Top-level reply with an error block and a list of favorite groups, filled by Jackson; a key
 * missing from the JSON leaves its field null.
 */
package com.veltaria.model.getPdfBox;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class GetPdfBoxResponse {

	@JsonProperty("ErrorDetails")
	private PdxboxErrorDetails errorDetails;

	@JsonProperty("Favorites")
	private List<PdxboxFavoritesItem> favorites;

	public PdxboxErrorDetails getErrorDetails(){
		return errorDetails;
	}

	public List<PdxboxFavoritesItem> getFavorites(){
		return favorites;
	}
}
