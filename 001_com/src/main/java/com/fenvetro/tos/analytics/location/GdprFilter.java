/*
 * Caches the country from a LocationProvider and answers whether GDPR protection applies. The
 * country is fetched lazily on the first isProtected call and fetched again only after a
 * connection status change resets it to UNKNOWN. close detaches the listener that the constructor
 * registered.
 */
package com.fenvetro.tos.analytics.location;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;

public class GdprFilter implements PropertyListener, AutoCloseable {

    private final LocationProvider locationProvider;
    private final ContextDescriptor cd;

    private volatile Country currentCountry = Country.UNKNOWN;

    public GdprFilter(ContextDescriptor cd, LocationProvider locationProvider) {
        this.locationProvider = locationProvider;
        this.cd = cd;
        cd.addListener(ConnectionStatus.KEY, this);
    }

    public Country getCurrentCountryForUnitTest() {
        return currentCountry;
    }

    public boolean isProtected() {
        // UNRESOLVABLE is not UNKNOWN, so a failed lookup is kept and not retried until the
        // connection status next changes.
        if (currentCountry == Country.UNKNOWN) {
            currentCountry = locationProvider.requestCountry();
        }
        return currentCountry.isEuropeanUnion();
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // connection status changed, so the country is requested again on the next check
        currentCountry = Country.UNKNOWN;
    }

    @Override
    public void close() {
        cd.removeListener(ConnectionStatus.KEY, this);
    }
}
