/*
 * Names the five profile kinds a chart profile can report.
 */
package com.fenvetro.tos.thinkscript.data.profile;

public enum ChartProfileType {
    REGULAR,
    VOLUME,
    MONKEY_PROFILE_EXPANDED,
    MONKEY_PROFILE_WITH_VOLUME,
    MONKEY_PROFILE
}
