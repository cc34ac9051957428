package com.veltaria.model.NIHBook;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class NIHBooksResponse {

	@JsonProperty("Message")
	private String message;

	@JsonProperty("StatusCode")
	private int statusCode;

	@JsonProperty("Entity")
	private List<NIHBooksItem> entity;

	public List<NIHBooksItem> getEntity(){
		return entity;
	}
}
