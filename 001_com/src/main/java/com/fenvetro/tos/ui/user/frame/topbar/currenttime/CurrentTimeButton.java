/*
 * Shows the server date and time in two labels inside a drop-down button, backed by a
 * CurrentTimeModel that does the formatting. Each ServerTimeManager.KEY event recolours both
 * labels, has the model rebuild its strings, and copies them into the labels. A UserProperties.KEY
 * event makes the model reload its time zone and hides the popup. The popup menu is not kept: a
 * new TimeZoneAlertsPopupMenu is built just before each action, and the button is told to drop the
 * menu after the action.
 */
package com.fenvetro.tos.ui.user.frame.topbar.currenttime;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.common.FlatDropDownPanelButton;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.ColoredCustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.KeyLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.ValueLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.actaccnt.ServerTimeManager;
import com.fenvetro.tos.ui.user.actaccnt.gadget.TimeZoneAlertsPopupMenu;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;

import javax.swing.JPopupMenu;

/** Drop-down button showing the current server date and time. */
public class CurrentTimeButton extends FlatDropDownPanelButton implements PropertyListener {

    private final CurrentTimeModel model;
    private final KeyLabel dateLabel;
    private final ValueLabel timeLabel;

    public CurrentTimeButton(final ContextDescriptor cd) {
        this(cd, new CurrentTimeModel(cd));
    }

    public CurrentTimeButton(final ContextDescriptor cd, final CurrentTimeModel model) {
        this.model = model;
        this.dateLabel = UIName.set(new KeyLabel(), "CurrentTimeButton.1");
        this.timeLabel = UIName.set(new ValueLabel(), "CurrentTimeButton.3");
        add(dateLabel);
        add(timeLabel);

        // Builds a fresh menu for every opening instead of one in the constructor, so it is made
        // from the context's state at that moment.
        setBeforeAction(() -> {
            JPopupMenu popupMenu = UIName.set(new TimeZoneAlertsPopupMenu(cd), "CurrentTimeButton.2");
            setPopupMenu(popupMenu);
        });
        setRemoveMenuAfterAction(true);

        // The listeners are only registered, not fired, so both labels stay blank until the first
        // server-time event arrives.
        cd.addListener(ServerTimeManager.KEY, this);
        cd.addListener((PropertyKey) UserProperties.KEY, this);
    }

    @Override
    public void propertyFired(final PropertyKey<?> key) {
        if (key == ServerTimeManager.KEY) {
            // The colour and the strings both depend on the model's countdown flag, so one event
            // keeps the red state and the countdown text in step.
            updateForegroundColor();
            model.updateStringsFromServerTime();
            dateLabel.setText(model.getDateString());
            timeLabel.setText(model.getTimeString());
        } else if (key == UserProperties.KEY) {
            model.updateTimeZone();
            // Closes any open popup after the zone changes; the next opening builds a new menu.
            setPopupMenuVisible(false);
        }
    }

    private void updateForegroundColor() {
        final boolean countdown = model.isServerTimeCountdownActive();
        // The cast gives both branches of the conditional a common ResourceGetter type, so either
        // getter can be passed.
        dateLabel.setColorSchemeGetter(countdown ? (ResourceGetter) ColoredCustomLabel.RED : KeyLabel.KEY_COLOR_SCHEME_GETTER);
        timeLabel.setColorSchemeGetter(
                countdown ? (ResourceGetter) ColoredCustomLabel.RED : (ResourceGetter) ValueLabel.VALUE_COLOR_SCHEME_GETTER);
    }

}
