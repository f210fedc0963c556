// Stand-in for com.miginfocom.util.dates.TimeSpanList of MiG Calendar, the outside calendar
// component library that no registry serves.
package com.miginfocom.util.dates;

import java.util.ArrayList;

/**
 * A list of things that span time, such as the activity views a layout places.
 */
public class TimeSpanList extends ArrayList<Object> {
    private static final long serialVersionUID = 1L;
}
