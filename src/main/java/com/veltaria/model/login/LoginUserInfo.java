/*
 * Profile of a logged-in user, bound by Jackson from the UserInfo block of the login reply. Every
 * field is a reference type, so any key missing from the JSON leaves null rather than a default.
 * Dates and the image path stay as raw strings; nothing here parses or checks them.
 */
package com.veltaria.model.login;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LoginUserInfo {

	/**
	 * Boxed Boolean, so null marks an absent EmailConfirmed value, distinct from false; unboxing
	 * it directly would throw NullPointerException.
	 */
	@JsonProperty("EmailConfirmed")
	private Boolean emailconfirmed;

	public Boolean getEmailconfirmed() {
		return emailconfirmed;
	}

	public void setEmailconfirmed(Boolean emailconfirmed) {
		this.emailconfirmed = emailconfirmed;
	}

	@JsonProperty("FirstName")
	private String firstName;

	/**
	 * Stored exactly as the server formats it; comparing or sorting needs the caller to parse it
	 * first.
	 */
	@JsonProperty("CreatedDate")
	private String createdDate;

	@JsonProperty("ImagePath")
	private String imagePath;

	@JsonProperty("Prefix")
	private String prefix;

	@JsonProperty("LastName")
	private String lastName;

	@JsonProperty("MiddleName")
	private String middleName;

	@JsonProperty("ModifiedDate")
	private String modifiedDate;

	/**
	 * Identifier kept as an opaque string and used only as received.
	 */
	@JsonProperty("AspnetUserId")
	private String aspnetUserId;

	public void setFirstName(String firstName){
		this.firstName = firstName;
	}

	public String getFirstName(){
		return firstName;
	}

	public void setCreatedDate(String createdDate){
		this.createdDate = createdDate;
	}

	public String getCreatedDate(){
		return createdDate;
	}

	public void setImagePath(String imagePath){
		this.imagePath = imagePath;
	}

	public String getImagePath(){
		return imagePath;
	}

	public void setPrefix(String prefix){
		this.prefix = prefix;
	}

	public String getPrefix(){
		return prefix;
	}

	public void setLastName(String lastName){
		this.lastName = lastName;
	}

	public String getLastName(){
		return lastName;
	}

	public void setMiddleName(String middleName){
		this.middleName = middleName;
	}

	public String getMiddleName(){
		return middleName;
	}

	public void setModifiedDate(String modifiedDate){
		this.modifiedDate = modifiedDate;
	}

	public String getModifiedDate(){
		return modifiedDate;
	}

	public void setAspnetUserId(String aspnetUserId){
		this.aspnetUserId = aspnetUserId;
	}

	public String getAspnetUserId(){
		return aspnetUserId;
	}

	/**
	 * Lists the eight string fields in declaration order; the EmailConfirmed flag does not appear
	 * in this output.
	 */
	@Override
 	public String toString(){
		return 
			"UserInfo{" + 
			"firstName = '" + firstName + '\'' + 
			",createdDate = '" + createdDate + '\'' + 
			",imagePath = '" + imagePath + '\'' + 
			",prefix = '" + prefix + '\'' + 
			",lastName = '" + lastName + '\'' + 
			",middleName = '" + middleName + '\'' + 
			",modifiedDate = '" + modifiedDate + '\'' + 
			",aspnetUserId = '" + aspnetUserId + '\'' + 
			"}";
		}
}
