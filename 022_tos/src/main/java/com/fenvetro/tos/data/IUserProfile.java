/*
 * Serializable user profile contract that pairs a user record with a mutable string property map,
 * a mutable list of IndividualRecord entries and a settable email, plus the user id and qualified
 * login. The three string constants give one property key, "how_did_you_hear", and two literal
 * values for it.
 */
package com.fenvetro.tos.data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface IUserProfile extends Serializable {
  public static final String TOS_INFO_SOURCE_PROPERTY = "how_did_you_hear";
  public static final String TOS_INFO_SOURCE_INVESTOOLS = "INVESTools";
  public static final String TOS_INFO_SOURCE_SUCCESS_MAGAZINE = "Success Magazine";

  Map<String, String> getUserProperties();

  void setUserProperties(Map<String, String> props);

  List<IndividualRecord> getIndividuals();

  void setIndividuals(List<IndividualRecord> indivs);

  IUserRecord getUserRecord();

  String getEmail();

  void setEmail(String newEmail);

  int getUserId();

  /**
   * Get qualified login in "login@domain" format.
   */
  String getQualifiedLogin();
}
