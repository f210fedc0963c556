/*
 * A preferences tab whose state lives entirely in a CompositePropertyManager: subclasses register
 * managers with addManager, and loading, change detection and saving are all delegated to the
 * composite. getProperties collects the values into a new map on each call and can throw
 * ParsePropertyException.
 */
package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.props.ParsePropertyException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ManagersTab extends BasePreferencesTab {
    private final CompositePropertyManager compositePropertyManager = new CompositePropertyManager();

    public ManagersTab(String name) {
        super(name);
    }

    /**
     * Returns its argument, so a manager can be registered and kept in one expression.
     */
    public <M extends PropertyManager> M addManager(M manager) {
        compositePropertyManager.add(manager);
        return manager;
    }

    @Override
    public void setProperties(Map<String, String> properties, Collection<AccountSummary> accountSummaries) {
        compositePropertyManager.setValue(properties, accountSummaries);
    }

    @Override
    public boolean isChanged(Map<String, String> properties) {
        return compositePropertyManager.isChanged(properties);
    }

    @Override
    public Map<String, String> getProperties() throws ParsePropertyException {
        Map<String, String> properties = new HashMap<>();
        compositePropertyManager.saveValue(properties);
        return properties;
    }

}
