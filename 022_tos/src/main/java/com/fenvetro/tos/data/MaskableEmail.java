package com.fenvetro.tos.data;

import com.fenvetro.util.MaskableParameter;

/**
 * Email masker
 */
public class MaskableEmail implements MaskableParameter {

  private static final int MINIMUM_EMAIL_ID_LENGTH = 3;
  private static final String NULL_EMAIL = "Email is null";
  private static final String INVALID_EMAIL = "Email is invalid";
  private final String email;

  public MaskableEmail(String email) {
    this.email = email;
  }

  /**
   * Will return a masked email
   *
   * @return masked email, "Email is null" if email is null, or "Email is invalid" if email is invalid
   */
  public String mask() {
    // For example, "abc@host" becomes "ab###@host". A local part shorter than 3 characters, or
    // anything other than one '@' with text after it, reports invalid.
    if (email == null) {
      return NULL_EMAIL;
    }
    // split drops trailing empty strings, so "abc@" yields one part and is treated as invalid.
    String[] partedEmail = email.split("@");
    if (partedEmail.length != 2 || partedEmail[0].length() < MINIMUM_EMAIL_ID_LENGTH) {
      return INVALID_EMAIL;
    }
    return partedEmail[0].substring(0, 2) + "###@" + partedEmail[1];
  }

  @Override
  public String toString() {
    return email;
  }
}
