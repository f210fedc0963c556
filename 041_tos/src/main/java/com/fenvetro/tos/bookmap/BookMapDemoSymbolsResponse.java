/*
 * Serializable holder for a list of dxFeed instrument profiles, exposed read-only; isEmpty and
 * getProfiles both read the same wrapped list.
 */
package com.fenvetro.tos.bookmap;

import com.dxfeed.ipf.InstrumentProfile;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class BookMapDemoSymbolsResponse implements Serializable {
    private static final long serialVersionUID = -2466476947551919500L;

    private final List<InstrumentProfile> profiles;

    public BookMapDemoSymbolsResponse(@NotNull List<InstrumentProfile> profiles) {
        // This wraps rather than copies, so later changes to the caller's list still show through
        // this view.
        this.profiles = Collections.unmodifiableList(profiles);
    }

    public boolean isEmpty() {
        return profiles.isEmpty();
    }

    @NotNull
    public List<InstrumentProfile> getProfiles() {
        return profiles;
    }
}
