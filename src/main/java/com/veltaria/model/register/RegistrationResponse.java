/*
 * Holds a registration reply that Jackson fills from the JSON keys "Error" and "UserInfo". Each
 * part stays null when its key is absent.
 */
package com.veltaria.model.register;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RegistrationResponse {
	@JsonProperty("Error")
	private RegistrationError error;

	@JsonProperty("UserInfo")
	private RegistrationUserInfo userInfo;

	public void setError(RegistrationError error){
		this.error = error;
	}

	public RegistrationError getError(){
		return error;
	}

	public void setUserInfo(RegistrationUserInfo userInfo){
		this.userInfo = userInfo;
	}

	public RegistrationUserInfo getUserInfo(){
		return userInfo;
	}

	/**
	 * Wraps each part in quotes and uses that part's own toString, so a missing part prints as
	 * null.
	 */
	@Override
 	public String toString(){
		return 
			"RegistrationResponse{" + 
			"error = '" + error + '\'' + 
			",userInfo = '" + userInfo + '\'' + 
			"}";
		}
}
