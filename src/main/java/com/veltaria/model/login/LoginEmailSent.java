package com.veltaria.model.login;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LoginEmailSent {

	@JsonProperty("Email")
	private String email;

	@JsonProperty("Password")
	private String password;

	public LoginEmailSent(String email, String password) {
		this.email = email;
		this.password = password;
	}
}
