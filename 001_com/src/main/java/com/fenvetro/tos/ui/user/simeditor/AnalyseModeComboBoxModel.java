/*
 * Combo box model that lists the analysis modes and keeps UNIFORM_STRESS_TEST present only while
 * the user passport grants its permission. It registers itself on the context for passport
 * changes, then adds or removes that mode and fires the matching list events. The selection starts
 * at SINGLE_SYMBOL and changes only through setSelectedItem.
 */
package com.fenvetro.tos.ui.user.simeditor;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalyseMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

import org.jetbrains.annotations.TestOnly;

/**
 * The data model for combobox for analysis mode.
 */
public class AnalyseModeComboBoxModel extends AbstractListModel<AnalyseMode>
    implements PropertyListener, ComboBoxModel<AnalyseMode>
{
    private static final long serialVersionUID = 6997830255941762635L;
    private final ContextDescriptor cd;

    /**
     * Starts in enum declaration order because EnumSet iterates that way; a re-added stress-test
     * mode goes to the end.
     */
    private List<AnalyseMode> items;
    private AnalyseMode selectedItem;

    public AnalyseModeComboBoxModel(final ContextDescriptor cd) {
        this.cd = cd;
        // The listener is registered before the list is built. Later passport changes then go
        // through propertyFired.
        cd.addListener(UserPassportProperty.KEY, this);
        initAvailableModes();
    }

    private void initAvailableModes() {
        Set<AnalyseMode> modes = EnumSet.allOf(AnalyseMode.class);
        if (!isAllowedUniformStressTestPermission()) {
            modes.remove(AnalyseMode.UNIFORM_STRESS_TEST);
        }
        items = new ArrayList<AnalyseMode>(modes);
        // SINGLE_SYMBOL is selected whatever the permission check returned.
        selectedItem = AnalyseMode.SINGLE_SYMBOL;
    }

    private boolean isAllowedUniformStressTestPermission() {
        UserPassport passport = UserPassportProperty.lookup(cd);
        return passport.isAllowed(FeaturePermission.UNIFORM_STRESS_MODE_ON_ANALYZE);
    }

    @Override
    public Object getSelectedItem() {
        return selectedItem;
    }

    @Override
    public void setSelectedItem(Object anItem) {
        // Updates when the current selection is set and differs from anItem, or when nothing is
        // selected and anItem is an AnalyseMode. Setting an equal value fires nothing. The -1, -1
        // range is the Swing signal for a selection change.
        if (selectedItem != null && !selectedItem.equals(anItem) ||
            selectedItem == null && anItem instanceof AnalyseMode)
        {
            selectedItem =  (AnalyseMode) anItem;
            fireContentsChanged(this, -1, -1);
        }
    }

    @Override
    public int getSize() {
        return items.size();
    }

    @Override
    public AnalyseMode getElementAt(int index) {
        return items.get(index);
    }

    /**
     * Returns a read-only view; later permission changes still show through it.
     */
    @TestOnly
    public List<AnalyseMode> getItems() {
        return Collections.unmodifiableList(items);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Events of other keys are ignored. The list changes only when the permission and the
        // presence of the mode disagree, so repeated events with no change fire nothing.
        if (key == UserPassportProperty.KEY) {
            if (!isAllowedUniformStressTestPermission()) {
                if (items.contains(AnalyseMode.UNIFORM_STRESS_TEST)) {
                    items.remove(AnalyseMode.UNIFORM_STRESS_TEST);
                    fireIntervalRemoved(this, items.size(), items.size());
                }
            } else {
                if (!items.contains(AnalyseMode.UNIFORM_STRESS_TEST)) {
                    // Appended, so the event covers the new last index, which is size minus 1.
                    items.add(AnalyseMode.UNIFORM_STRESS_TEST);
                    fireIntervalAdded(this, items.size() - 1, items.size() - 1);
                }
            }
        }
    }
}
