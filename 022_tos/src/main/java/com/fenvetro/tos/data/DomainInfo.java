/*
 * Enumerates the known domains, each with a numeric id, a code from DomainConstants and a display
 * name. A static block runs once at class load, after every constant exists, and indexes all
 * constants except UNDEFINED by id and by code. getById and getDomainByCode read those maps and
 * return UNDEFINED for a missing or null key, so callers never get null.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.math.TosMath;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public enum DomainInfo {
  // List of preloaded/known domains. They must be unique
  SYSTEM(1, DomainConstants.SYSTEM_CODE, "System"),
  TOS(10, DomainConstants.TOS_CODE, "thinkorswim"),
  TDA(20, DomainConstants.TDA_CODE, "TD Ameritrade"),
  INVEST(30, DomainConstants.INVEST_CODE, "Investools"),
  TDW(40, DomainConstants.TDW_CODE, "TD Waterhouse"),
  SG(50, DomainConstants.SG_CODE, "Singapore"),
  SWIMADMIN(60, DomainConstants.SWIMADMIN_CODE, "TD Ameritrade Admin"),
  HKASIA(70, DomainConstants.HKASIA_CODE, "Asia"),
  UNDEFINED(-1, DomainConstants.UNDEFINED_CODE, "Undefined");

  /**
   * Both maps are filled only by the static block below and are never changed afterwards, so
   * lookups after class load only read them.
   */
  private static final Map<Integer, DomainInfo> INTERNAL_DOMAINS_BY_ID = new HashMap<>();
  private static final Map<String, DomainInfo> INTERNAL_DOMAINS_BY_CODE = new HashMap<>();

  public static final int ID_UNDEFINED = UNDEFINED.getDomainId();

  /**
   * Sorts null before any constant and compares display names, not codes, through TosMath.compare;
   * the same instance, or two nulls, compares as 0.
   */
  public static final Comparator<DomainInfo> NAME_COMPARATOR = (k1, k2) -> {
    if (k1 == k2) {
      return 0;
    }
    if (k1 == null) {
      return -1;
    }
    if (k2 == null) {
      return 1;
    }
    return TosMath.compare(k1.name, k2.name);
  };

  DomainInfo(int domainId, String code, String name) {
    this.domainId = domainId;
    this.code = code;
    this.name = name;
  }

  public int getDomainId() {
    return domainId;
  }

  public String getCode() {
    return code;
  }

  public String getName() {
    return name;
  }

  @NotNull
  public static DomainInfo getById(int domainId) {
    // An id that no constant uses returns UNDEFINED. For -1 this happens because UNDEFINED itself
    // is not indexed, not because a lookup hit.
    return INTERNAL_DOMAINS_BY_ID.getOrDefault(domainId, UNDEFINED);
  }

  @NotNull
  public static DomainInfo getDomainByCode(String domainCode) {
    if (domainCode == null) {
      return UNDEFINED;
    }

    return INTERNAL_DOMAINS_BY_CODE.getOrDefault(domainCode, UNDEFINED);
  }

  public static Collection<DomainInfo> getInternalDomains() {
    // The read-only view excludes UNDEFINED and follows HashMap iteration order rather than
    // declaration order.
    return Collections.unmodifiableCollection(INTERNAL_DOMAINS_BY_ID.values());
  }

  public static boolean isKnownDomain(String domainCode) {
    return getDomainByCode(domainCode) != UNDEFINED;
  }

  @Override
  public String toString() {
    return code + " [D#" + domainId + "]";
  }

  static {
    for (DomainInfo domainInfo : DomainInfo.values()) {
      if (domainInfo != UNDEFINED) {
        // Ids and codes must be unique because put silently overwrites. Two constants sharing id
        // 20 would leave only the later one reachable by that id.
        INTERNAL_DOMAINS_BY_ID.put(domainInfo.getDomainId(), domainInfo);
        INTERNAL_DOMAINS_BY_CODE.put(domainInfo.getCode(), domainInfo);
      }
    }
  }

  private final int domainId;

  private final String code;

  private final String name;
}
