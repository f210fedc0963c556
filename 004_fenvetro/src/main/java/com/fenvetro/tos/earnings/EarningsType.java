/*
 * The two kinds of earnings figure, which Jackson reads and writes as "eps" and "revenue".
 */
package com.fenvetro.tos.earnings;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum EarningsType {
    @JsonProperty("eps")
    EPS,
    @JsonProperty("revenue")
    REVENUE
}
