/*
 * Kinds of client device a user session may come from.
 */
package com.fenvetro.tos.users.session;

public enum SessionDeviceType {
  DESKTOP,
  MOBILE,
  WEB
}
