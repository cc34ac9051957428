package com.veltaria.model.NIHBook;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class NihBooksFVResponse {

	@JsonProperty("Message")
	private String message;

	@JsonProperty("StatusCode")
	private int statusCode;

	@JsonProperty("Entity")
	private List<NihBookFVEntityItem> entity;

	public List<NihBookFVEntityItem> getEntity(){
		return entity;
	}
}
