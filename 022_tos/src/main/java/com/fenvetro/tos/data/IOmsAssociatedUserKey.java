/*
 * A user key that also exposes its UserManagementSystem, an ECA principal and an NG OMS user id.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.UserManagementSystem;

public interface IOmsAssociatedUserKey extends IUserKey {
  UserManagementSystem getUserManagementSystem();

  String getEcaPrincipal();

  long getNgOmsUserId();
}
