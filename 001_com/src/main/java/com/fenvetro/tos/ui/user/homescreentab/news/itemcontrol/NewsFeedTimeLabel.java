/*
 * The label's text is set only when a time zone notification arrives. The server time itself is
 * ignored, so the label is empty until the first call.
 */
package com.fenvetro.tos.ui.user.homescreentab.news.itemcontrol;

import com.fenvetro.tos.newsfeed.util.NewsFeedUtil;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JLabel;

/**
 * Label showing a timestamp formatted in the current server time zone.
 */
public class NewsFeedTimeLabel extends JLabel {

    private final DateFormat dateFormat = NewsFeedUtil.createDateFormatter();
    protected final long timestamp;

    private TimeZone labelTimeZone;

    NewsFeedTimeLabel(long timestamp) {
        this.timestamp = timestamp;
    }

    public void processServerTimeChange(long serverTime, TimeZone timeZone) {
        checkAndUpdateTimeZone(timeZone);
    }

    private void checkAndUpdateTimeZone(TimeZone timeZone) {
        // labelTimeZone starts null and equals(null) is false, so the first call always sets the
        // text. Repeating the same zone does nothing.
        if (!timeZone.equals(labelTimeZone)) {
            labelTimeZone = timeZone;
            dateFormat.setTimeZone(timeZone);
            setText(getTimeText());
        }
    }

    /**
     * Protected, so subclasses can change the displayed text while keeping the zone handling.
     */
    protected String getTimeText() {
        return dateFormat.format(new Date(timestamp));
    }

}
