/*
 * A DefaultDateArea that carries a ContextDescriptor, fixed at construction and exposed through
 * getContextDescriptor.
 */
package com.fenvetro.tos.ui.user.calendar;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.miginfocom.calendar.datearea.DefaultDateArea;

public class DefaultDateAreaWithCD extends DefaultDateArea{

    private final ContextDescriptor cd;

    public DefaultDateAreaWithCD(ContextDescriptor cd) {
        this.cd = cd;
    }

    public ContextDescriptor getContextDescriptor() {
        return cd;
    }
}
