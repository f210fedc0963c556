/*
 * Read-only, serializable view of a stored user. It covers the OMS-associated key, the domain both
 * as an id and as a DomainInfo, login, contact and identity strings, type, status, segment,
 * support department, migration data and login timestamps. Only getters are declared, so each
 * implementation must keep getDomainId and getDomain consistent with each other.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.SupportDepartment;
import com.fenvetro.tos.enums.UserRecordType;
import com.fenvetro.tos.enums.UserSegment;
import com.fenvetro.tos.enums.UserStatus;

import java.io.Serializable;

public interface IUserRecord extends Serializable {
  IOmsAssociatedUserKey getUserKey();

  int getDomainId();

  int getUserId();

  DomainInfo getDomain();

  String getQualifiedLogin();

  boolean isActiveDirectoryAccount();

  String getFullName();

  String getPhone();

  String getHomePhone();

  String getZip();

  String getTaxId();

  UserRecordType getTypeName();

  UserStatus getStatus();

  String getTokenSN();

  String getExternalUserId();

  SupportDepartment getSupportedBy();

  UserSegment getSegment();

  String getAcl();

  boolean isPendingSynchronization();

  String getMigrationStatus();

  String getCd1Date();

  String getEmailAddress();

  String getDateOfBirth();

  String getCompositeAddress();

  String getCompositeName();

  long getSchwFirstLoginTime();

  String getOldLoginName();

  String getOldExternalUserId();
}
