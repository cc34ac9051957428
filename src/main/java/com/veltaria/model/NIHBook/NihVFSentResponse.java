package com.veltaria.model.NIHBook;

import com.fasterxml.jackson.annotation.JsonProperty;

public class NihVFSentResponse {

	@JsonProperty("ID")
	private String id;

	@JsonProperty("Type")
	private String type;

	public NihVFSentResponse(String id, String type) {
		this.id = id;
		this.type = type;
	}
}
