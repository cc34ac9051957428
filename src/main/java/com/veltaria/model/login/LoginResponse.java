/*
 * Login reply pairing the user profile with an error object, each filled by Jackson from UserInfo
 * and Error. A key absent from the JSON leaves that field null, so callers test both before
 * reading either.
 */
package com.veltaria.model.login;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LoginResponse {

	@JsonProperty("UserInfo")
	private LoginUserInfo userInfo;

	@JsonProperty("Error")
	private LoginError error;

	public void setError(LoginError error){
		this.error = error;
	}

	public LoginError getError(){
		return error;
	}

	public void setUserInfo(LoginUserInfo userInfo){
		this.userInfo = userInfo;
	}

	public LoginUserInfo getUserInfo(){
		return userInfo;
	}

	/**
	 * Embeds each nested object's own string form, or null when that part is missing.
	 */
	@Override
 	public String toString(){
		return 
			"LoginResponse{" + 
			"error = '" + error + '\'' + 
			",userInfo = '" + userInfo + '\'' + 
			"}";
		}
}
