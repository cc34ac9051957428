package com.veltaria.model.verification;

import com.fasterxml.jackson.annotation.JsonProperty;

public class VerificationSend {

	@JsonProperty("UserId")
	private String userId;

	@JsonProperty("Code")
	private String code;

	public VerificationSend(String userId, String code) {
		this.userId = userId;
		this.code = code;
	}
}
