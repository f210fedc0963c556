/*
 * Publishes the user's chosen time zone under CURRENT_TIMEZONE on a context descriptor and
 * recomputes it whenever the user-properties listener runs. Static getters read the value back.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.util.Timing;

import java.time.ZoneId;
import java.util.TimeZone;

public class TimeZoneManager {

    public static final PropertyKey<TimeZone> CURRENT_TIMEZONE = new PropertyKey<>();

    private final ContextDescriptor cd;

    public TimeZoneManager(ContextDescriptor cd) {
        this.cd = cd;
        cd.bind(CURRENT_TIMEZONE);
        // Each run maps the LOCALIZED_TIME_ZONE flag to a zone: true gives Timing.LOCAL's zone and
        // false gives Timing.EST's.
        cd.addAndFireListener(UserProperties.KEY, (key) -> {
            CURRENT_TIMEZONE.setValue(cd, getTimeZone());
        });
    }

    private TimeZone getTimeZone() {
        Timing timing = UserProperties.get(cd, UserProperty.LOCALIZED_TIME_ZONE) ? Timing.LOCAL : Timing.EST;
        return timing.getTimeZone();
    }

    public static TimeZone getCurrentTimeZone(ContextDescriptor cd) {
        return CURRENT_TIMEZONE.getValue(cd);
    }

    public static ZoneId getCurrentZoneId(ContextDescriptor cd) {
        TimeZone tz = getCurrentTimeZone(cd);
        // Returns null when no zone has been set on cd, instead of trying to convert.
        return tz != null ? tz.toZoneId() : null;
    }
}
