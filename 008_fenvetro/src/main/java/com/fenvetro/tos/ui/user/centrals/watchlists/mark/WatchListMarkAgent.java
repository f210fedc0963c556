/*
 * Keeps the marked symbols of one watch list in sync with user configuration storage of type
 * WATCH_LIST_MARK, where each entry's key is the watch list id as a string. The agent registers
 * itself as the listener of its UserConfigurationsAgent. A key-change notification for the current
 * id triggers a request for that entry, and the entries that come back are split on commas and
 * passed to the WatchListMarkListener. Writes join the symbol set with commas and then either
 * delete or save the entry. Requests and writes do nothing until setWatchListId is given a nonzero
 * id.
 */
package com.fenvetro.tos.ui.user.centrals.watchlists.mark;

import com.fenvetro.tos.enums.UserConfigurationEntry;
import com.fenvetro.tos.enums.UserConfigurationType;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.UserConfigurationListener;
import com.fenvetro.tos.ui.user.centrals.UserConfigurationsAgent;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Agent that updates watch list symbols mark.
 */
public class WatchListMarkAgent implements UserConfigurationListener {

    private static final char SYMBOL_SEPARATOR = ',';

    private final UserConfigurationsAgent uca;
    private WatchListMarkListener listener;
    private String watchListId;

    public WatchListMarkAgent(ContextDescriptor cd) {
        uca = new UserConfigurationsAgent(cd, UserConfigurationType.WATCH_LIST_MARK);
        uca.setListener(this);
    }

    public void setWatchListId(int watchListId) {
        // An id of 0 means no watch list, so the id is cleared and later requests and writes
        // become no-ops.
        if (watchListId == 0) {
            this.watchListId = null;
        } else {
            this.watchListId = String.valueOf(watchListId);
        }
    }

    public void requestWatchListSelection() {
        if (watchListId != null) {
            uca.requestConfiguration(watchListId);
        }
    }

    public void setWathchListMark(Set<String> markedSymbols) {
        if (watchListId != null) {
            // For example, {"AAPL","MSFT"} becomes "AAPL,MSFT" in iteration order. An empty set
            // gives an empty string, so the entry is deleted rather than stored empty.
            String marks = StringUtils.join(markedSymbols.iterator(), SYMBOL_SEPARATOR);
            uca.setListener(null);
            if (marks == null || marks.length() == 0) {
                uca.deleteConfiguration(watchListId);
            } else {
                uca.saveOrUpdateConfiguration(watchListId, marks);
            }
            uca.setListener(this);
        }
    }

    private void processWatchListMarkChange(String marks) {
        if (listener != null) {
            // A null value is treated as empty and gives an empty list. StringUtils.split drops
            // empty tokens, so "A,,B" yields [A, B].
            String values[] = StringUtils.split(marks == null ? "" : marks, SYMBOL_SEPARATOR);
            listener.watchListMarkUpdated(Arrays.asList(values));
        }
    }

    public void setListener(WatchListMarkListener listener) {
        this.listener = listener;
    }

    @Override
    public void onUserConfigurationKeys(UserConfigurationType configurationType, Set<String> configKeys) {
        // If our watchlist mark is changed we should ask for it immediately. If any other configuration elements added/changed just ignore it.
        if (watchListId != null && configKeys.contains(watchListId)) {
            uca.requestConfiguration(watchListId);
        }
    }

    @Override
    public void onUserConfiguration(List<UserConfigurationEntry> entries) {
        if (watchListId != null) {
            // Check if received mark and the watchlist via which we updating mark is the same
            for (UserConfigurationEntry uce : entries) {
                // Only entries whose key equals the current id are forwarded. If several entries
                // match, each is forwarded in turn.
                if (uce.getKey().equals(watchListId)) {
                    processWatchListMarkChange(uce.getValue());
                }
            }
        }
    }

    public boolean isWatchListSet() {
        return watchListId != null;
    }
}
