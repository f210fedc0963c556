/*
 * Validates the watch-list part of an alert being edited. Each setter stores the event type, watch
 * list id or new name and then fires a parameter-changed notification. Comparison with the
 * original alert and refilling from it use only the id and the event type. Validity adds a name
 * check only when the id is 0, which this class treats as a new watch list.
 */
package com.fenvetro.tos.ui.user.alert.dialog.validation;

import com.fenvetro.tos.enums.WatchListEventType;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListAgent;

public class WatchListAlertValidator extends TypedAlertValidator {

    private final ContextDescriptor cd;
    WatchListEventType eventType;
    int watchListId;
    String newWatchListName;

    public WatchListAlertValidator(ContextDescriptor cd) {
        this.cd = cd;
    }

    public void setWatchListEventType(WatchListEventType eventType) {
        this.eventType = eventType;
        fireParameterChanged();
    }

    public void setWatchListId(int watchListId) {
        this.watchListId = watchListId;
        fireParameterChanged();
    }

    public void setWatchListName(String newWatchListName) {
        this.newWatchListName = newWatchListName;
        fireParameterChanged();
    }

    @Override
    protected boolean isEqualToOriginal() {
        // The event type and the watch list id are compared with the original.
        return original != null && eventType == original.getWatchListEventType()
            && watchListId == original.getWatchListId();
    }

    /**
     * Copies only id and event type from the original, so a name typed earlier stays as it was.
     */
    @Override
    protected void fillConditionsFromOriginal() {
        watchListId = original.getWatchListId();
        eventType = original.getWatchListEventType();
    }

    public boolean isWatchListNameEmpty() {
        return newWatchListName == null || newWatchListName.isEmpty();
    }

    public boolean isWatchListNameIsTooLong() {
        // The limit of 50 characters is the same one EditScanQueryDialog sets for its name field.
        return newWatchListName != null && newWatchListName.length() > 50;
    }

    public boolean isWatchListNameValid() {
        // Checks run cheapest first: a 51-character name fails on length, and the agent lookup
        // with id 0 is only reached for a non-empty name of at most 50 characters.
        return !isWatchListNameEmpty() && !isWatchListNameIsTooLong() && WatchListAgent.isCanSetName(cd, 0 ,newWatchListName);
    }

    public boolean isNewWatchList() {
        return watchListId == 0;
    }

    /**
     * A nonzero id passes on the base checks alone, while id 0 also needs a valid name.
     */
    @Override
    public boolean isValid() {
        return super.isValid()
            && (!isNewWatchList() || isWatchListNameValid());
    }
}
