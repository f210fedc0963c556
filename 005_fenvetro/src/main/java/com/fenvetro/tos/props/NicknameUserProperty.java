/*
 * Defines the user nickname as a string property with a default value and length bounds.
 */
package com.fenvetro.tos.props;

/**
 * User can set its Nickname
 */
public class NicknameUserProperty {

  /**
   * The minimum and maximum lengths are passed to the property's factory at 162.
   */
  private static final int MIN_NICKNAME_LENGTH = 3;

  private static final int MAX_NICKNAME_LENGTH = 30;

  public static final AbstractProperty.Str NICKNAME =
      AbstractProperty.Str.create("NICKNAME", UserPropertyGuiName.NICKNAME, "Anonymous so far", MIN_NICKNAME_LENGTH, MAX_NICKNAME_LENGTH, true, AbstractProperty.EMPTY_OPTIONS);

}
