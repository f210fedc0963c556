/*
 * Ranks chat privileges by a numeric order and decides whether a granted level covers a requested
 * one. DENY and NONE carry no order; they are valid only as the granted side, where they end match
 * before any comparison.
 */
package com.fenvetro.tos.permissions.chat;

import com.fenvetro.security.auth.permissions.Access;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public enum ChatAccess {

  DENY(null),
  NONE(null),
  VIEW(20),
  TYPE(30),
  SPEAK(40),
  SHOW(50),
  MODERATE(60),
  CONTROL(70);

  /**
   * Null for DENY and NONE. Match returns or throws for those two before comparing, so unboxing
   * never meets a null.
   */
  private final Integer order;
  private static final Map<ChatAccess, String> DISPLAY_NAMES;

  ChatAccess(Integer order) {
    this.order = order;
  }

  public String getDisplayName() {
    return DISPLAY_NAMES.get(this);
  }

  static {
    Map<ChatAccess, String> displayNames = new EnumMap<>(ChatAccess.class);
    displayNames.put(DENY, "Deny");
    displayNames.put(NONE, "None");
    displayNames.put(VIEW, "View");
    displayNames.put(TYPE, "Type");
    displayNames.put(SPEAK, "Speak");
    displayNames.put(SHOW, "Show");
    displayNames.put(MODERATE, "Moderate");
    displayNames.put(CONTROL, "Control");

    DISPLAY_NAMES = Collections.unmodifiableMap(displayNames);
  }

  /**
   * A higher order covers every lower one. For example, granted MODERATE (60) against requested
   * SPEAK (40) gives ALLOW, while granted VIEW (20) against requested SHOW (50) gives NONE.
   */
  public static Access match(ChatAccess defined, ChatAccess desired) {
    if (defined == null || desired == null) {
      throw new IllegalArgumentException("Null arguments are not supported [" +
          defined + ", " +
          desired + "]");
    }

    if (desired == DENY || desired == NONE) {
      throw new IllegalArgumentException(
          "You cannot ask for priveledge that permits nothing: " + desired);
    }

    // A granted DENY maps to Access.DENY, not NONE, so it stays distinct from a granted NONE.
    if (defined == DENY) {
      return Access.DENY;
    }

    if (defined == NONE) {
      return Access.NONE;
    }

    return defined.order >= desired.order ? Access.ALLOW : Access.NONE;
  }
}
