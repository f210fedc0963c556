/*
 * Serializable contract for naming a user by id and code, with checks for resolution, definition,
 * matching another key, internal status and currency.
 */
package com.fenvetro.tos.data;

import java.io.Serializable;

public interface IUserKey extends Serializable{
  int getUserId();

  String getUserCode();

  boolean isResolved();

  boolean isDefined();

  boolean isReferTo(IUserKey other);

  boolean isSameUser(IUserKey other);

  boolean isInternalUser();

  boolean isCurrent();
}
