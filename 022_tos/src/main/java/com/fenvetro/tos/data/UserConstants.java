package com.fenvetro.tos.data;

/**
 * Known user codes.
 */
public class UserConstants {
  /**
   * Holds constants only; the private constructor keeps it from being instantiated.
   */
  private UserConstants() {
  }

  /**
   * Used as constant value for undefined user
   */
  public static final String UNDEFINED_CODE = "";

  /**
   * Used as user-code for admin-user-key in each domain
   */
  public static final String SYSTEM_CODE = "system";

  /**
   * Used as user-code for guest-user-key in each domain
   */
  public static final String GUEST_CODE = "guest";

  /**
   * Used as user-code for any user in any domain
   */
  public static final String EVERYONE_CODE = "everyone";
}
