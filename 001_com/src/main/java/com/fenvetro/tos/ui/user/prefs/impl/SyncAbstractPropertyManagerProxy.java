/*
 * Wraps a DefaultPropertyManager so that its value is loaded from and saved to the sync user
 * properties of a ContextDescriptor, not the property map the caller passes. The constructor
 * registers the proxy as a listener for SyncUserProperties.KEY. Each firing reloads the wrapped
 * manager from all sync values and the account summaries held in the context. saveValue lets the
 * wrapped manager write into a private map, then copies its entry for the wrapped property's key
 * into the sync properties.
 */
package com.fenvetro.tos.ui.user.prefs.impl;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.props.ParsePropertyException;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.AccountSummaryMapProperty;
import com.fenvetro.tos.ui.user.pcontext.SyncUserProperties;
import com.fenvetro.tos.ui.user.prefs.PreferenceItem;
import com.fenvetro.tos.ui.user.prefs.PreferencesPanelLayoutFillHelper;
import com.fenvetro.tos.ui.user.prefs.PropertyManager;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The class used to synchronize a property manager for one of the sync preferences explicitly.
 */
public class SyncAbstractPropertyManagerProxy implements PropertyListener, PreferenceItem, PropertyManager {
    private final DefaultPropertyManager pm;
    private final ContextDescriptor cd;
    private final String propertyKey;
    /**
     * Scratch map reused on every save; only the entry under propertyKey is read back after the
     * wrapped manager writes into it.
     */
    private final Map<String, String> propertyValue;

    public SyncAbstractPropertyManagerProxy(ContextDescriptor cd, DefaultPropertyManager pm) {
        this.pm = pm;
        this.cd = cd;
        propertyKey = pm.getProperty().getKey();
        propertyValue = new HashMap<>(1);
        cd.addAndFireListener((PropertyKey) SyncUserProperties.KEY, this);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Keys are compared by identity; events for any other key are ignored.
        if (key == SyncUserProperties.KEY) {
            // An empty map is enough here because setValue below ignores its map argument.
            setValue(Collections.emptyMap(), AccountSummaryMapProperty.KEY.getValue(cd).getSummaries().values());
        }
    }

    @Override
    public void setValue(Map<String, String> propertyMap, Collection<? extends AccountSummary> accounts) {
        // The caller's map is ignored; values always come from the sync properties of cd.
        pm.setValue(SyncUserProperties.KEY.getAll(cd), accounts);
    }

    @Override
    public boolean isChanged(Map<String, String> propertyMap) {
        // Always reports unchanged, whatever the map holds.
        return false;
    }

    @Override
    public void saveValue(Map<String, String> propertyMap) throws ParsePropertyException {
        pm.saveValue(propertyValue);
        SyncUserProperties.KEY.add(cd, propertyKey, propertyValue.get(propertyKey));
    }

    @Override
    public void addControlsToPanel(PreferencesPanelLayoutFillHelper fillHelper) {
        pm.addControlsToPanel(fillHelper);
    }
}
