/*
 * A user key that also carries an underlying key, a version number and a delete version.
 */
package com.fenvetro.tos.data;

public interface IUserVersion extends IUserKey {
  IUserKey getUserKey();
  int getVersion();
  int getDeleteVersion();
}
