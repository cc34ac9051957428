package com.veltaria.model.verification;

import com.fasterxml.jackson.annotation.JsonProperty;

public class VerificationResponse {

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
