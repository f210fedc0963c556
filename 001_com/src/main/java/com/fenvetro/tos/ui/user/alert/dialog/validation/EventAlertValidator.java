/*
 * Holds the event alert settings entered in the editor. In isValid it combines three checks: a
 * change from the original, the user names and the activities. Each setter notifies the listener
 * so validity is re-evaluated.
 */
package com.fenvetro.tos.ui.user.alert.dialog.validation;

import com.fenvetro.tos.ui.user.alert.dialog.event.EventAlertOffset;
import com.fenvetro.tos.ui.user.alert.dialog.event.EventAlertSubtype;

/**
 * Validates Event Alert.
 * Valid if and only if:
 * <ul>
 *     <li>Usernames are not set or not empty</li>
 *     <li>At least one activity was selected, unless no subtype or any subtype is chosen</li>
 * </ul>
 */
public class EventAlertValidator extends TypedAlertValidator {

    private String userNames;
    private EventAlertSubtype eventAlertSubtype;
    private int activitiesCount;
    private EventAlertOffset offset;

    public void setUserNames(String userNames) {
        this.userNames = userNames;
        fireParameterChanged();
    }

    public boolean isUserNamesValid() {
        return isStringValid(userNames);
    }

    public void setEventAlertSubtype(EventAlertSubtype eventAlertSubtype) {
        this.eventAlertSubtype = eventAlertSubtype;
        fireParameterChanged();
    }

    public void setActivitiesCount(int activitiesCount) {
        this.activitiesCount = activitiesCount;
        fireParameterChanged();
    }

    public void setOffset(EventAlertOffset offset) {
        this.offset = offset;
        fireParameterChanged();
    }

    @Override
    protected boolean isEqualToOriginal() {
        // Only the offset is compared. A null offset never matches, so an unset offset keeps the
        // alert valid against its original.
        return original != null && offset != null && original.getOffset() == offset.getValue();
    }

    private boolean isActivitiesValid() {
        // For example, a chosen subtype other than ANY with an activity count of 0 fails.
        return eventAlertSubtype == null || eventAlertSubtype == EventAlertSubtype.ANY || activitiesCount > 0;
    }

    private static boolean isStringValid(String string) {
        // Null means the names are not set and passes. Only an empty string fails.
        return string == null || !string.isEmpty();
    }

    @Override
    protected void fillConditionsFromOriginal() {
        // Only the offset is restored from the original. The other fields keep what the setters
        // supplied.
        offset = EventAlertOffset.valueOf(original.getOffset());
    }

    @Override
    public boolean isValid() {
        return super.isValid() && isUserNamesValid() && isActivitiesValid();
    }
}
