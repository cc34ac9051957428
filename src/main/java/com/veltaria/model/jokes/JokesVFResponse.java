package com.veltaria.model.jokes;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class JokesVFResponse {

	@JsonProperty("Message")
	private String message;

	@JsonProperty("StatusCode")
	private int statusCode;

	@JsonProperty("Entity")
	private List<JokesVFEntityItem> entity;

	public List<JokesVFEntityItem> getEntity(){
		return entity;
	}
}
