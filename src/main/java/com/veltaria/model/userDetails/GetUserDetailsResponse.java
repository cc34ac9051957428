/*
 * User-details reply that Jackson fills with an error part and a user-info part. Without setters,
 * values come only from deserialisation.
 */
package com.veltaria.model.userDetails;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GetUserDetailsResponse {
	@JsonProperty("Error")
	private GetUserDetailError error;

	@JsonProperty("UserInfo")
	private GetUserInfo userInfo;

  public GetUserDetailError getError() {
    return error;
  }

  public GetUserInfo getUserInfo() {
    return userInfo;
  }

}
