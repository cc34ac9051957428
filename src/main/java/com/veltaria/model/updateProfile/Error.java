/*
 * Error part of an update-profile reply: a "Message" text and an int "Code", with getters only.
 */
package com.veltaria.model.updateProfile;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Error {

	@JsonProperty("Message")
	private String message;

	@JsonProperty("Code")
	private int code;

	public String getMessage(){
		return message;
	}

	public int getCode(){
		return code;
	}
}
