/*
 * Supplies the Country that GdprFilter checks for GDPR protection.
 */
package com.fenvetro.tos.analytics.location;

public interface LocationProvider {
    Country requestCountry();
}
