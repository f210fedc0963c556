/*
 * Carries a user's request to change how they authenticate. It holds the old and new password, the
 * old and new PIN, a token serial number, a one-time password, a tag and two flags, all filled in
 * through setters and sent as one serialized object. checkChanges validates only the new password.
 * The RESULT constants are the codes that describe the outcome.
 */
package com.fenvetro.tos.data;

import java.io.Serializable;

public class ChangeAuthenticationMethodRequest implements Serializable {
    // BE CAREFUL ON CHANGING AND ADDING FIELDS IN THIS CLASS

    private static final long serialVersionUID = 0;

    /**
     * Success result code. 
     */
    public static final int RESULT_OK = 0;
    /**
     * Indicates that user must enter his old PIN to change authentication method.
     */
    public static final int RESULT_OLD_PIN_REQUIRED = 1;
 
    
    /**
     * The serial UID is fixed, so peers keep reading this class as long as field names and types
     * stay the same. Default serialization fills fields that are absent from an older stream with
     * null or false.
     */
    private UserKey user_key;
    private String old_password;
    private String new_password;
    private String tag;
    private String token_sn;
    private String otp;
    private String oldPin;
    private String newPin;
    /**
     * Declared as Boolean, so null is a third state distinct from true and false.
     */
    private Boolean isStalePassword;
    private boolean isInternalChangesOnly;

    public UserKey getUserKey() {
        return user_key;
    }

    public void setUserKey(UserKey user_key) {
        // Stored through UserKey.toUserKey rather than as the given reference.
        this.user_key = UserKey.toUserKey(user_key);
    }

    public String getOldPassword() {
        return old_password;
    }

    public void setOldPassword(String old_password) {
        this.old_password = old_password;
    }

    public String getNewPassword() {
        return new_password;
    }

    public void setNewPassword(String new_password) {
        this.new_password = new_password;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTokenSN() {
        return token_sn;
    }

    public void setTokenSN(String token_sn) {
        this.token_sn = token_sn;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public String getOldPin() {
        return oldPin;
    }

    public void setOldPin(String oldPin) {
        this.oldPin = oldPin;
    }

    public String getNewPin() {
        return newPin;
    }

    public void setNewPin(String newPin) {
        this.newPin = newPin;
    }

    public Boolean isStalePassword() {
        return isStalePassword;
    }

    public void setStalePassword(Boolean isStalePassword) {
        this.isStalePassword = isStalePassword;
    }

    public boolean isInternalChangesOnly() {
        return isInternalChangesOnly;
    }

    public void setInternalChangesOnly(boolean internalChangesOnly) {
        isInternalChangesOnly = internalChangesOnly;
    }

    /**
     * Validates user input.
     * @return null on success, otherwise the error returned by {@link UserKey#isValidPassword}.
     */
     public String checkChanges() {
         String s = null;
         if (new_password != null) { // null means USE CURRENT password
             // Any non-null new password, including an empty string, goes to
             // UserKey.isValidPassword; its non-null answer is returned as the error.
             if ((s = UserKey.isValidPassword(new_password)) != null)
                 return s;
         }
         return s; // success -- no error
     }
    
    public String toString() {
        // Shows only the user key and token serial; passwords, PINs and the one-time password are
        // left out of the text.
        return "AuthMethod[" + user_key + " -> " + token_sn + "]";
    }
}
