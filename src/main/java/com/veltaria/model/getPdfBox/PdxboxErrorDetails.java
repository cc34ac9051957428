/*
 * Error block of the reply: message text and numeric code, which stays 0 when Code is absent.
 */
package com.veltaria.model.getPdfBox;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PdxboxErrorDetails {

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
