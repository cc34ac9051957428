package com.veltaria.model.updateProfile;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UserInfo {

	@JsonProperty("FirstName")
	private String firstName;

	@JsonProperty("Prefix")
	private String prefix;

	@JsonProperty("LastName")
	private String lastName;

	@JsonProperty("MiddleName")
	private String middleName;

	public String getFirstName(){
		return firstName;
	}

	public String getPrefix(){
		return prefix;
	}

	public String getLastName(){
		return lastName;
	}
}
