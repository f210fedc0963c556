/*
 * Read-only snapshot of the watch list groups that WatchListAgent.getAllWatchLists builds: one
 * unmodifiable list per source, plus the industry list. The getters return these same wrapped
 * lists, so callers cannot modify them.
 */
package com.fenvetro.tos.ui.user.centrals.watchlists;

import com.fenvetro.tos.gics.GICSList;
import com.fenvetro.tos.qdext.scanner.WatchList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WatchListsWrapper {

    private final List<WatchList> publicLists;
    private final List<WatchList> personalLists;
    private final List<WatchList> localLists;
    private final List<WatchList> mtWatchLists;
    private final GICSList allIndustry;
    private final List<WatchList> socialMediaLists;

    public WatchListsWrapper(List<WatchList> publicLists, List<WatchList> personalLists, List<WatchList> localLists, List<WatchList> mtWatchLists, GICSList allIndustry, List<WatchList> socialMediaLists) {
        // The first four lists are copied before wrapping, so later changes to the caller's lists
        // do not show through.
        this.publicLists = Collections.unmodifiableList(new ArrayList<>(publicLists));
        this.personalLists = Collections.unmodifiableList(new ArrayList<>(personalLists));
        this.localLists = Collections.unmodifiableList(new ArrayList<>(localLists));
        this.mtWatchLists = Collections.unmodifiableList(new ArrayList<>(mtWatchLists));
        // May be null, since getAllWatchLists passes null when no industry list is available.
        this.allIndustry = allIndustry;
        // Wrapped without a copy, so this view follows any later changes to the list that was
        // passed in.
        this.socialMediaLists = Collections.unmodifiableList(socialMediaLists);
    }

    public List<WatchList> getPublicLists() {
        return publicLists;
    }

    public List<WatchList> getPersonalLists() {
        return personalLists;
    }

    public List<WatchList> getLocalLists() {
        return localLists;
    }

    public List<WatchList> getMtWatchLists() {
        return mtWatchLists;
    }

    public GICSList getAllIndustryList() {
        return allIndustry;
    }

    public List<WatchList> getSocialMediaLists() {
        return socialMediaLists;
    }
}
