/*
 * Maps the "UserInfo" object of a registration reply through Jackson, using the capitalised JSON
 * name given on each field. Only the activation flag has a concrete type. The other fields are
 * Object, so Jackson stores whatever JSON shape arrives there, such as a string, number, map, list
 * or null.
 */
package com.veltaria.model.register;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RegistrationUserInfo {

	/**
	 * A primitive boolean, so a missing "IsActivated" key leaves it false rather than null.
	 */
	@JsonProperty("IsActivated")
	private boolean isActivated;

	@JsonProperty("Email")
	private Object email;

	@JsonProperty("UserId")
	private Object userId;

	@JsonProperty("FirstName")
	private Object firstName;

	@JsonProperty("ImagePath")
	private Object imagePath;

	@JsonProperty("Prefix")
	private Object prefix;

	@JsonProperty("LastName")
	private Object lastName;

	@JsonProperty("MiddleName")
	private Object middleName;

	public void setIsActivated(boolean isActivated){
		this.isActivated = isActivated;
	}

	/**
	 * Has a doubled "Is" because bean naming puts "is" in front of the field name isActivated.
	 */
	public boolean isIsActivated(){
		return isActivated;
	}

	public void setEmail(Object email){
		this.email = email;
	}

	public Object getEmail(){
		return email;
	}

	public void setUserId(Object userId){
		this.userId = userId;
	}

	public Object getUserId(){
		return userId;
	}

	public void setFirstName(Object firstName){
		this.firstName = firstName;
	}

	public Object getFirstName(){
		return firstName;
	}

	public void setImagePath(Object imagePath){
		this.imagePath = imagePath;
	}

	public Object getImagePath(){
		return imagePath;
	}

	public void setPrefix(Object prefix){
		this.prefix = prefix;
	}

	public Object getPrefix(){
		return prefix;
	}

	public void setLastName(Object lastName){
		this.lastName = lastName;
	}

	public Object getLastName(){
		return lastName;
	}

	public void setMiddleName(Object middleName){
		this.middleName = middleName;
	}

	public Object getMiddleName(){
		return middleName;
	}

	/**
	 * Labels itself "UserInfo". Object fields print through their own toString, so a nested map or
	 * list shows in Java collection form and a missing value shows as null.
	 */
	@Override
 	public String toString(){
		return 
			"UserInfo{" + 
			"isActivated = '" + isActivated + '\'' + 
			",email = '" + email + '\'' + 
			",userId = '" + userId + '\'' + 
			",firstName = '" + firstName + '\'' + 
			",imagePath = '" + imagePath + '\'' + 
			",prefix = '" + prefix + '\'' + 
			",lastName = '" + lastName + '\'' + 
			",middleName = '" + middleName + '\'' + 
			"}";
		}
}
