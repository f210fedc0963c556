// Stand-in for com.miginfocom.util.dates.DateChangeListener of MiG Calendar, the outside calendar
// component library that no registry serves.
package com.miginfocom.util.dates;

import java.util.EventListener;

/**
 * Told when a date area's selected or visible range changes.
 */
public interface DateChangeListener extends EventListener {

    void dateRangeChanged(DateChangeEvent e);
}
