package com.veltaria.model.login;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LoginError {

	@JsonProperty("Code")
	private int code;

	@JsonProperty("Message")
	private String message;

	public int getCode(){
		return code;
	}
}
