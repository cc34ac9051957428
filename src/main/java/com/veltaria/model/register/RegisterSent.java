package com.veltaria.model.register;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RegisterSent {

	@JsonProperty("Email")
	private String email;

	@JsonProperty("FirstName")
	private String firstName;

	@JsonProperty("Prefix")
	private String prefix;

	@JsonProperty("LastName")
	private String lastName;

	@JsonProperty("MiddleName")
	private String middleName;

	@JsonProperty("Password")
	private String password;

	@JsonProperty("ConfirmPassword")
	private String confirmPassword;

	public RegisterSent(String email, String firstName, String prefix, String lastName, String middleName, String password, String confirmPassword) {
		this.email = email;
		this.firstName = firstName;
		this.prefix = prefix;
		this.lastName = lastName;
		this.middleName = middleName;
		this.password = password;
		this.confirmPassword = confirmPassword;
	}
}
