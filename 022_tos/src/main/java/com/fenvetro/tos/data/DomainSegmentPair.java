/*
 * Pairs a DomainInfo with a UserSegment as an immutable, serializable value. The constructor
 * rejects nulls. Every resolve overload collapses a null or UNDEFINED domain to the shared
 * UNDEFINED pair and replaces a null segment with UserSegment.UNDEFINED. toInt packs a pair as
 * domainId * 10000 + segment int id, and fromInt splits such a number back and resolves it the
 * same way.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.UserSegment;

import java.io.Serializable;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class DomainSegmentPair implements Serializable {

  private static final long serialVersionUID = -34354745346631215L;

  private static final String EMPTY = "EMPTY";
  private static final String DELIMITER = "@";

  /**
   * For fromInt to return the same pair, a segment int id must lie between 0 and 9999; a larger
   * one would spill into the domain part.
   */
  private static final int DOMAIN_BASE = 10000;

  public static final DomainSegmentPair UNDEFINED = new DomainSegmentPair(DomainInfo.UNDEFINED,
      UserSegment.UNDEFINED);

  protected final DomainInfo domain;
  protected final UserSegment segment;

  public DomainSegmentPair(@NotNull DomainInfo domain, @NotNull UserSegment segment) {
    Objects.requireNonNull(domain);
    Objects.requireNonNull(segment);
    this.domain = domain;
    this.segment = segment;
  }

  @NotNull
  public static DomainSegmentPair resolve(String domain, String segment) {
    return resolve(DomainInfo.getDomainByCode(domain), UserSegment.parseString(segment));
  }

  @NotNull
  public static DomainSegmentPair resolve(int domainId, String segment) {
    return resolve(DomainInfo.getById(domainId), UserSegment.parseString(segment));
  }

  @NotNull
  public static DomainSegmentPair resolve(DomainInfo domain, UserSegment segment) {
    if (domain == null || domain == DomainInfo.UNDEFINED) {
      return UNDEFINED;
    }
    segment = segment == null ? UserSegment.UNDEFINED : segment;
    return new DomainSegmentPair(domain, segment);
  }

  @NotNull
  public static DomainSegmentPair fromInt(int id) {
    // Integer division takes the domain id and the remainder gives the segment id. For example,
    // 200003 yields domain 20 (TDA) and segment id 3.
    int domainId = id / DOMAIN_BASE;
    int segmentId = id - domainId * DOMAIN_BASE;

    return resolve(DomainInfo.getById(domainId), UserSegment.findByIntId(segmentId));
  }

  /**
   * @return non null value
   */
  @NotNull
  public DomainInfo getDomain() {
    return domain;
  }

  /**
   * @return non null value
   */
  @NotNull
  public UserSegment getSegment() {
    return segment;
  }

  public boolean isDefined() {
    // Only the UNDEFINED domain makes a pair undefined. A real domain with UserSegment.UNDEFINED
    // still counts as defined, because resolve never collapses that case.
    return !equals(UNDEFINED);
  }

  public int toInt() {
    return domain.getDomainId() * DOMAIN_BASE + segment.getIntId();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing exact classes means an instance of a subclass is never equal to a base-class pair
    // with the same domain and segment.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    DomainSegmentPair that = (DomainSegmentPair) o;

    return domain.equals(that.domain) && segment.equals(that.segment);
  }

  @Override
  public int hashCode() {
    int result = domain.hashCode();
    result = 31 * result + segment.hashCode();
    return result;
  }

  @Override
  public String toString() {
    if (equals(UNDEFINED)) {
      return EMPTY;
    }
    // Writes the segment id, then '@', then the domain code, for example "<segmentId>@tda" for
    // TDA.
    return segment.getId() + DELIMITER + domain.getCode();
  }
}
