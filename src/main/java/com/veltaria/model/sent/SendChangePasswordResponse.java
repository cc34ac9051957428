/*
 * Carries the three password values of an outgoing change-password body. Jackson writes them under
 * "NewPassword", "OldPassword" and "ConfirmPassword".
 */
package com.veltaria.model.sent;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SendChangePasswordResponse {

    @JsonProperty("NewPassword")
    private String newPassword;

    @JsonProperty("OldPassword")
    private String oldPassword;

    @JsonProperty("ConfirmPassword")
    private String confirmPassword;

    /**
     * The argument order is new, old, confirm, and the values are stored as given. With no
     * setters, they cannot be changed after construction.
     */
    public SendChangePasswordResponse(String newPassword, String oldPassword, String confirmPassword) {
        this.newPassword = newPassword;
        this.oldPassword = oldPassword;
        this.confirmPassword = confirmPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }
}
