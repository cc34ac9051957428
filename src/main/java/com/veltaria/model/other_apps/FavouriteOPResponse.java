package com.veltaria.model.other_apps;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FavouriteOPResponse {

	@JsonProperty("Type")
	private String type;

	@JsonProperty("AppInfoId")
	private int appInfoId;

	public FavouriteOPResponse(String type, int appInfoId) {
		this.type = type;
		this.appInfoId = appInfoId;
	}
}
