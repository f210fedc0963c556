/*
 * Holds the TosMarginingContext of a context under one shared key and returns it unchanged, with
 * no default when nothing is stored.
 */
package com.fenvetro.tos.ui.user.pcontext;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.ui.net.ContextDescriptor;

public class MarginingContextProperty extends PropertyKey<com.fenvetro.tos.math.TosMarginingContext> {
    public static final MarginingContextProperty KEY = new MarginingContextProperty();

    public static TosMarginingContext getMarginingContext(ContextDescriptor cd) {
        return KEY.getValue(cd);
    }
}
