/*
 * Extends the news feed time label for events. On each server time change, it lets the parent
 * update first, then rewrites the text, adding the time left until the event while the event is
 * still in the future.
 */
package com.fenvetro.tos.ui.user.homescreentab.news.itemcontrol;

import com.fenvetro.tos.ui.user.alert.dialog.time.TimeIntervalFormatter;

import java.util.TimeZone;

import org.jetbrains.annotations.NonNls;

public class EventNewsFeedTimeLabel extends NewsFeedTimeLabel {

    // one day in milliseconds
    private static final TimeIntervalFormatter FORMATTER = new TimeIntervalFormatter.Builder().setRoundThreshold(86400000L).build();

    @NonNls
    private static final String TEXT_TEMPLATE = "%s (%s)";

    public EventNewsFeedTimeLabel(long timestamp) {
        super(timestamp);
    }

    @Override
    public void processServerTimeChange(long serverTime, TimeZone zone) {
        super.processServerTimeChange(serverTime, zone);
        updateText(serverTime);
    }

    private void updateText(long serverTime) {
        final String text;
        long timeDiff = timestamp - serverTime;
        // Example: an event 2 hours ahead gives a timeDiff of 7200000, so the text becomes the
        // time text followed by the formatted interval in parentheses; at or after the event, only
        // the time text is shown.
        if (timeDiff > 0) {
            String timeTillEventText = FORMATTER.format(timeDiff);
            String timeText = getTimeText();
            text = String.format(TEXT_TEMPLATE, timeText, timeTillEventText);
        } else {
            text = getTimeText();
        }
        setText(text);
    }
}
