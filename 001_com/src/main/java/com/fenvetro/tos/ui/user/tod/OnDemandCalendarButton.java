/*
 * Drop-down button whose text shows the current OnDemand position as a date and time, and whose
 * popup is a date picker rebuilt on every use. It listens to two context keys. A user properties
 * change copies the server time zone into the formatter, and any other fired key reformats the
 * position into the button text.
 */
package com.fenvetro.tos.ui.user.tod;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatDropDownButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.actaccnt.ServerTimeManager;
import com.fenvetro.tos.ui.user.centrals.ondemand.OnDemandAgent;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class OnDemandCalendarButton extends FlatDropDownButton implements PropertyListener {

    private final ContextDescriptor cd;
    /**
     * The US locale and this pattern give an abbreviated month name, the day and a 24-hour time
     * with seconds. The zone is set later by timeZoneChanged.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("MMM, d HH:mm:ss", Locale.US);

    public OnDemandCalendarButton(ContextDescriptor cd) {
        super(SeahorseIconsCache.getIcon(IconFontCharacter.CALENDAR));
        this.cd = cd;
        cd.addAndFireListener(UserProperties.KEY, this);
        cd.addAndFireListener(ServerTimeManager.KEY, this);
    }

    @Override
    protected void beforeAction() {
        // A new popup is created before each opening, so the picker starts from the current
        // position and availability bounds.
        setPopupMenu(OnDemandDatePicker.createPopup(cd));
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == UserProperties.KEY) {
            timeZoneChanged();
        } else {
            update();
        }
    }

    private void update() {
        // The position is taken as epoch milliseconds and rendered in whatever zone the formatter
        // last received.
        Date date = new Date(OnDemandAgent.getPosition(cd));
        String dateString = dateFormat.format(date);
        setText(dateString);
    }

    private void timeZoneChanged() {
        TimeZone zone = ServerTimeManager.KEY.getTimeZone(cd);
        dateFormat.setTimeZone(zone);
    }
}
