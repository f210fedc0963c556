/*
 * Boolean property key, default false, that reads and writes a desktop-standalone flag on a
 * ContextDescriptor.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;

public class DesktopStandaloneProperty extends PropertyKey<Boolean> {
    public static final DesktopStandaloneProperty DESKTOP_STANDALONE = new DesktopStandaloneProperty();

    public DesktopStandaloneProperty() {
        super(false);
    }

    public boolean isDesktopStandalone(ContextDescriptor cd) {
        return Boolean.TRUE.equals(getValue(cd));
    }

    public void setDesktopStandalone(ContextDescriptor cd, boolean value) {
        // False stores null rather than false, and reads treat null as not standalone.
        setValue(cd, value ? true : null);
    }
}
