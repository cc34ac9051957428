/*
 * Carries the four values of a forgotten-password request: reset code, email, new password and its
 * confirmation. There are no setters, so values stay as constructed.
 */
package com.veltaria.model.forget_password;

public class SendForgetPassResponse {


    private String code;
    private String email;
    private String newPassword;

    public String getConfirmNewPassword() {
        return confirmNewPassword;
    }

    private String confirmNewPassword;

    /**
     * Argument order is newPassword, email, confirmNewPassword, code; all four are Strings, so a
     * swapped argument compiles silently.
     */
    public SendForgetPassResponse(String newPassword, String email, String confirmNewPassword, String code) {
        this.newPassword = newPassword;
        this.email = email;
        this.confirmNewPassword = confirmNewPassword;
        this.code = code;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public String getEmail() {
        return email;
    }

    public String getCode() {
        return code;
    }

}
