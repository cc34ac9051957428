/*
 * Read-only result of a password change, with message and numeric code filled by Jackson from
 * Message and Code.
 */
package com.veltaria.model.changePassword;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ChangePasswordResponse {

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
