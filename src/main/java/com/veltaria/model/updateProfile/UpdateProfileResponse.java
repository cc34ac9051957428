/*
 * Update-profile reply with Error and UserInfo parts read by Jackson. Error here is the
 * same-package class, not java.lang.Error.
 */
package com.veltaria.model.updateProfile;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UpdateProfileResponse {
	@JsonProperty("Error")
	private Error error;

	@JsonProperty("UserInfo")
	private UserInfo userInfo;

	public Error getError(){
		return error;
	}

	public UserInfo getUserInfo(){
		return userInfo;
	}

}
