/*
 * Outgoing profile-update body holding a first name, prefix, last name and middle name, which
 * Jackson writes under capitalised keys.
 */
package com.veltaria.model.sent;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SendUpdateProfileResponse
{

	@JsonProperty("FirstName")
	private String firstName;

	@JsonProperty("Prefix")
	private String prefix;

	@JsonProperty("LastName")
	private String lastName;

	@JsonProperty("MiddleName")
	private String middleName;

	/**
	 * All four parameters are Strings in the order first, prefix, last, middle, so swapped
	 * arguments still compile.
	 */
	public SendUpdateProfileResponse(String firstName, String prefix, String lastName, String middleName)
	{
		this.firstName = firstName;
		this.prefix = prefix;
		this.lastName = lastName;
		this.middleName = middleName;
	}

	public String getFirstName()
	{
		return firstName;
	}

	public String getPrefix()
	{
		return prefix;
	}

	public String getLastName()
	{
		return lastName;
	}

	public String getMiddleName()
	{
		return middleName;
	}
}
