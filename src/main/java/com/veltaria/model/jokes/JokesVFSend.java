package com.veltaria.model.jokes;

import com.fasterxml.jackson.annotation.JsonProperty;

public class JokesVFSend {

	@JsonProperty("Type")
	private String type;

	@JsonProperty("ID")
	private int id;

	public JokesVFSend(String type, int id) {
		this.type = type;
		this.id = id;
	}
}
