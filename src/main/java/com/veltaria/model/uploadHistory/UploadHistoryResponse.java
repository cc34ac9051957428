package com.veltaria.model.uploadHistory;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The upload replies name their keys in lower case; code is null when absent.
 */
public class UploadHistoryResponse {

	@JsonProperty("code")
	private Integer code;

	@JsonProperty("message")
	private String message;

	public Integer getCode(){
		return code;
	}

	public String getMessage(){
		return message;
	}
}
