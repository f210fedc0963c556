/*
 * Abstract base for preference tab panels. Subclasses load a property map and account summaries,
 * report whether a map differs from their state, and return edited properties, which may fail with
 * ParsePropertyException. save and subscribeValidators do nothing by default.
 */
package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.props.ParsePropertyException;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ValidatorGroup;

import java.awt.Component;
import java.util.Collection;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;

abstract class BasePreferencesTab extends JPanel {

    protected BasePreferencesTab(String tabName) {
        this.tabName = tabName;
    }

    public String getTabName() {
        return tabName;
    }

    public abstract void setProperties(Map<String, String> properties, Collection<AccountSummary> accountSummaries);

    public abstract boolean isChanged(Map<String, String> properties);

    public abstract Map<String, String> getProperties() throws ParsePropertyException;

    public void save() {
    }

    public void subscribeValidators(ValidatorGroup validators) {
    }

    private final String tabName;

    /**
     * By default an empty named label fills the left button area, so callers always receive a
     * component.
     */
    public Component getLeftButtonPanel() {
        return UIName.set(new JLabel(), "BasePreferencesTab.1");
    }
}
