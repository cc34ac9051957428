package com.veltaria.model.register;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RegistrationError {

	@JsonProperty("Code")
	private int code;

	@JsonProperty("Message")
	private String message;

	public int getCode(){
		return code;
	}

	public String getMessage(){
		return message;
	}
}
