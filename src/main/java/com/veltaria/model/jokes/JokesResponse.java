package com.veltaria.model.jokes;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class JokesResponse {

	@JsonProperty("Message")
	private String message;

	@JsonProperty("StatusCode")
	private int statusCode;

	@JsonProperty("Entity")
	private List<JokesItem> entity;

	public List<JokesItem> getEntity(){
		return entity;
	}
}
