/*
 * Caches a context's P/L display method and reads it again from the synced user properties
 * whenever the listener registered under SyncUserProperties.KEY fires. The instance getter returns
 * the cached value, or null if the listener has not yet run, while the static getter always reads
 * the property directly.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.tos.enums.PlDisplayMethod;
import com.fenvetro.tos.props.AccountUserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.SyncUserProperties;

public class PlDisplayMethodHolder {
    private PlDisplayMethod plDisplayMethod;

    public PlDisplayMethodHolder(ContextDescriptor cd) {
        cd.addAndFireListener(SyncUserProperties.KEY, __ -> plDisplayMethod = getMethod(cd));
    }

    public PlDisplayMethod getMethod() {
        return plDisplayMethod;
    }

    public static PlDisplayMethod getMethod(ContextDescriptor cd) {
        return PlDisplayMethod.findByKey(SyncUserProperties.get(cd, AccountUserProperty.PL_DISPLAY_METHOD));
    }
}
