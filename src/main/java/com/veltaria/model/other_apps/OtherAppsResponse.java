package com.veltaria.model.other_apps;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class OtherAppsResponse {

	@JsonProperty("Message")
	private String message;

	@JsonProperty("StatusCode")
	private int statusCode;

	@JsonProperty("Entity")
	private List<EntityItem> entity;

	public List<EntityItem> getEntity(){
		return entity;
	}
}
