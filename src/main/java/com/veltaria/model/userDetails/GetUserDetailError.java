/*
 * Error part of a user-details reply, filled from "Message" and "Code". A missing code reads as 0.
 */
package com.veltaria.model.userDetails;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GetUserDetailError {

   @JsonProperty("Message")
   private String message;

   @JsonProperty("Code")
   private int code;

   public String getMessage() {
     return message;
   }

   public int getCode() {
     return code;
   }
}
