/*
 * A serializable, comparable role entry with a user id, code and internal flag that converts to a
 * UserKey.
 */
package com.fenvetro.tos.data;

import java.io.Serializable;

public interface IRoleInfo extends Comparable<IRoleInfo>, Serializable {

  int getUserId();

  boolean isInternal();

  String getCode();

  UserKey toUserKey();
}
