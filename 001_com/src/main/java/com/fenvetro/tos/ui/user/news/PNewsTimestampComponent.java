/*
 * Shows "Updated" followed by a news-list time in the user's current time zone, and rebuilds that
 * text whenever a different timestamp is set or the context's time-zone setting changes. Both
 * paths end in update, which combines the stored epoch-millisecond value with the context's
 * current zone.
 */
package com.fenvetro.tos.ui.user.news;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.label.FlatLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.user.TimeZoneManager;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Objects;

public class PNewsTimestampComponent extends FlatLabel {

    private static final String UPDATED = LocalizerHook.getString_u(
            "userbase.news.PNewsTimestampComponent.Updated",
            "Updated %s"
    );
    /**
     * The pattern does not pad the month, day or hour, uses a two-digit year, and uses a 12-hour
     * clock with an AM/PM marker.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("M/d/yy h:mm a");
    private static final SimpleForegroundLabelResourceGetter COLOR_SCHEME =
            new SimpleForegroundLabelResourceGetter(ColorKey.D_126, ColorKey.B_208);

    private final ContextDescriptor cd;
    private Long timestamp;

    public PNewsTimestampComponent(ContextDescriptor cd) {
        this.cd = cd;
        setColorSchemeGetter(COLOR_SCHEME);
        // The listener is registered on this component's context, so a time-zone change refreshes
        // the text with no new call to setValue.
        cd.addAndFireListener(TimeZoneManager.CURRENT_TIMEZONE, key -> update());
    }

    public void setValue(Long timestamp) {
        // Objects.equals also treats two nulls as equal, so setting the same value or null twice
        // skips the redraw.
        if (Objects.equals(this.timestamp, timestamp))
            return;
        this.timestamp = timestamp;
        update();
    }

    private void update() {
        setText(constructText(timestamp, TimeZoneManager.getCurrentZoneId(cd)));
    }

    private String constructText(Long timestamp, ZoneId zoneId) {
        // A missing timestamp or zone passes null to setText instead of formatting.
        if (timestamp == null || zoneId == null)
            return null;
        ZonedDateTime dateTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(timestamp), zoneId);
        return String.format(UPDATED, dateTime.format(DATE_TIME_FORMATTER));
    }
}
