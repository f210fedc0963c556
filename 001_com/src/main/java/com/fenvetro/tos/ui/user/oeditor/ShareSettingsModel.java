/*
 * Holds the order editor's sharing choices (sharing on, share on my trade, notes) and notifies
 * listeners after each actual change. Initial values come from user properties, and sharing starts
 * on only when OrderSharing allows it for the context.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.sharedconfiguration.OrderSharing;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

class ShareSettingsModel {

    /** WARNING: always use setters, do not change values directly **/
    public boolean sharingOn;
    public boolean shareOnMyTrade;
    public String notes;

    /**
     * Copy-on-write lets a listener add or remove itself while an event is being delivered,
     * because each fire walks a snapshot of the list.
     */
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * The setters here run with an empty listener list, so no one is notified. The list field is
     * initialized before the constructor body runs, so it is not null. Booleans start false and
     * notes stays null.
     */
    public ShareSettingsModel(ContextDescriptor cd) {
        setSharingOn(OrderSharing.isAllowed(cd) && UserProperties.get(cd, UserProperty.SHARE_ORDER_BY_DEFAULT));
        setShareOnMyTrade(UserProperties.get(cd, UserProperty.SHARE_ORDER_ON_MY_TRADE));
    }

    public boolean isSharingOn() {
        return sharingOn;
    }

    /**
     * Fires only on a real change, which also ends the toggle-to-model-to-toggle round trip in
     * ShareSettingsPanel.
     */
    public void setSharingOn(boolean sharingOn) {
        if (this.sharingOn != sharingOn) {
            this.sharingOn = sharingOn;
            fireStateChanged();
        }
    }

    public boolean isShareOnMyTrade() {
        return shareOnMyTrade;
    }

    public void setShareOnMyTrade(boolean shareOnMyTrade) {
        if (this.shareOnMyTrade != shareOnMyTrade) {
            this.shareOnMyTrade = shareOnMyTrade;
            fireStateChanged();
        }
    }

    public String getNotes() {
        return notes;
    }

    /**
     * Null-safe comparison: null to null is no change, while null to an empty string is a change
     * and fires.
     */
    public void setNotes(String notes) {
        if (!Objects.equals(notes, this.notes)) {
            this.notes = notes;
            fireStateChanged();
        }
    }

    public interface ChangeListener {
        void stateChanged();
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    protected void fireStateChanged() {
        listeners.forEach(ShareSettingsModel.ChangeListener::stateChanged);
    }
}
