package com.veltaria.model.userDetails;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GetUserInfo {

	@JsonProperty("FirstName")
	private String firstName;

	@JsonProperty("LastName")
	private String lastName;

	@JsonProperty("MiddleName")
	private String middleName;

	@JsonProperty("Email")
	private String email;

	@JsonProperty("Prefix")
	private String prefix;

	@JsonProperty("ImagePath")
	private String imagePath;

	public String getFirstName(){
		return firstName;
	}

	public String getLastName(){
		return lastName;
	}

	public String getEmail(){
		return email;
	}

	public String getPrefix(){
		return prefix;
	}

	public String getImagePath(){
		return imagePath;
	}
}
