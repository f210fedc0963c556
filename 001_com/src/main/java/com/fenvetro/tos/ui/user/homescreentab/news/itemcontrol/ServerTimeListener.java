/*
 * Callback for components that must react to a new server time and time zone.
 */
package com.fenvetro.tos.ui.user.homescreentab.news.itemcontrol;

import java.util.TimeZone;

public interface ServerTimeListener {
    void processServerTimeChange(long serverTime, TimeZone timeZone);

}
