/*
 * Holds the string codes of the known domains. The private constructor blocks instantiation.
 * DomainInfo uses these values as lookup keys, and UNDEFINED_CODE backs its fallback constant.
 */
package com.fenvetro.tos.data;

/**
 * Known domain codes.
 */
public class DomainConstants {
  private DomainConstants() {
  }

  public static final String TOS_CODE = "tos";
  public static final String SYSTEM_CODE = "system";
  public static final String TDA_CODE = "tda";
  public static final String INVEST_CODE = "invest";
  public static final String TDW_CODE = "tdw";
  public static final String SG_CODE = "sg";

  public static final String SWIMADMIN_CODE = "swimadmin";
  public static final String HKASIA_CODE = "hkasia";

  public static final String UNDEFINED_CODE = "undefined";
}
