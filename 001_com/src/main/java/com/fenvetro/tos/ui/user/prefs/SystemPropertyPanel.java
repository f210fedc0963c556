/*
 * Preferences panel that shows the generic preference items plus two combos controlling how
 * watchlists are synchronized. It also acts as the property manager that loads, compares and saves
 * that choice under the WATCHLIST_SYNC_METHOD key. The first combo offers keep-both (null),
 * production-only or demo-only. The second, shown only when keep-both is chosen, decides how
 * watchlists with the same name are handled. Both combos appear only if an item manages
 * SYNCHRONIZE_WATCHLISTS and its check box is ticked. Listeners on that check box and on the first
 * combo recompute visibility.
 */
package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.ServerInfo;
import com.fenvetro.tos.data.wlsync2.Method;
import com.fenvetro.tos.enums.Platform;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.BasicComboRenderer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerInfoHolder;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.prefs.impl.DefaultPropertyManager;
import com.fenvetro.tos.ui.user.prefs.impl.selectors.CheckBoxPropertySelector;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

@SuppressWarnings("serial")
public class SystemPropertyPanel extends SimpleUserPropertyPanel<PreferenceItem> implements PropertyManager {

    private static final String SYNCHRONIZATION_RESULTS =
        LocalizerHook.getString_u("userbase.prefs.SystemPropertyPanel.SynchronizationResults",
            "Synchronization results");

    private static final String WATCHLISTS_WITH_THE_SAME_NAME =
        LocalizerHook.getString_u("userbase.prefs.SystemPropertyPanel.WatchlistsWithTheSameName",
            "For watchlists with the same name");

    private static final String KEEP_BOTH_WATCHLISTS =
        LocalizerHook.getString_u("userbase.prefs.MethodBasicComboRenderer.KeepBothWatchlists",
            "Keep both Production and PaperMoney watchlists");

    private final JComboBox<Method> syncResultCombo;
    private final JComboBox<Method> syncMergeCombo;
    private final JLabel syncResultLabel;
    private final JLabel syncMergeLabel;
    /**
     * Manager of the SYNCHRONIZE_WATCHLISTS item, found in addContent. It stays null when no item
     * manages that property, which hides all sync controls.
     */
    private DefaultPropertyManager listSyncManager;
    private final ContextDescriptor cd;

    public SystemPropertyPanel(ContextDescriptor cd, Collection<PreferenceItem> managers) {
        super(managers);
        this.cd = cd;
        syncResultLabel = PreferencesPanelLayoutFillHelper.createPropertyNameLabel(SYNCHRONIZATION_RESULTS);
        // The null entry stands for keeping both lists and is drawn with the KEEP_BOTH_WATCHLISTS
        // text by the renderer.
        syncResultCombo = UIName.set(new JComboBox<>(
            new Method[] {null, Method.PROD_LISTS_ONLY, Method.DEMO_LISTS_ONLY}), "SystemPropertyPanel.1");
        syncMergeLabel = PreferencesPanelLayoutFillHelper.createPropertyNameLabel(WATCHLISTS_WITH_THE_SAME_NAME);
        syncMergeCombo = UIName.set(new JComboBox<>(new Method[] {Method.MERGE, Method.PROD, Method.DEMO}),
            "SystemPropertyPanel.2");
    }

    private static Method extractSynchronizationMethod(Map<String, String> properties) {
        // A missing value defaults to MERGE; a present value is looked up by its Method constant
        // name.
        String value = properties.get("WATCHLIST_SYNC_METHOD");
        return value == null ? Method.MERGE : Method.valueOf(value);
    }

    @Override
    protected void addContent(PreferencesPanelLayoutFillHelper fillHelper) {
        // Item controls come first, then the two sync rows, so the sync rows appear after all
        // items.
        super.addContent(fillHelper);
        syncResultCombo.addItemListener(new ComboItemListener());
        syncResultCombo.setSelectedItem(0);
        MethodBasicComboRenderer renderer = new MethodBasicComboRenderer();
        syncResultCombo.setRenderer(renderer);
        fillHelper.addProperty(syncResultLabel, new Component[] {syncResultCombo});
        syncMergeCombo.setRenderer(renderer);
        fillHelper.addProperty(syncMergeLabel, new Component[] {syncMergeCombo});
        // The sync manager is looked up only after the rows exist, so the check box listener and
        // the visibility pass below can rely on both combos.
        findListSyncManager(items);
        if (listSyncManager != null) {
            JCheckBox control = listSyncCheckBox();
            control.addItemListener(new SyncCheckListener());
            // On a connected demo platform the combos and the sync check box are disabled.
            if (isDemo()) {
                enableCombos(false);
                control.setEnabled(false);
            }
        }
        setVisibility();
    }

    private JCheckBox listSyncCheckBox() {
        // Assumes the manager's selector is a check box selector. This is reached only when
        // listSyncManager is non-null, which isResultControlsVisible checks first.
        return ((CheckBoxPropertySelector) listSyncManager.getSelector()).getControl();
    }

    private void enableCombos(boolean synchronizationStarted) {
        syncResultCombo.setEnabled(synchronizationStarted);
        syncMergeCombo.setEnabled(synchronizationStarted);
    }

    private void findListSyncManager(Collection<PreferenceItem> managers) {
        for (PreferenceItem m : managers) {
            if (!(m instanceof DefaultPropertyManager)) {
                continue;
            }
            DefaultPropertyManager manager = (DefaultPropertyManager) m;
            if (manager.getProperty() == UserProperty.SYNCHRONIZE_WATCHLISTS) {
                listSyncManager = manager;
                break;
            }
        }
    }

    private boolean isResultControlsVisible() {
        return isListSyncAllowed() && listSyncCheckBox().isSelected();
    }

    private boolean isMergeControlsVisible() {
        // The merge row needs the result row visible and keep-both (null) chosen in the first
        // combo.
        return isResultControlsVisible() && isMergeMethodSelected();
    }

    private boolean isMergeMethodSelected() {
        return syncResultCombo.getSelectedItem() == null;
    }

    private boolean isListSyncAllowed() {
        return listSyncManager != null;
    }

    /**
     * A non-null first-combo choice wins; otherwise the merge combo's choice is returned. Example:
     * first combo null and merge combo PROD gives PROD.
     */
    public Method getSynchronizationMethod() {
        if (syncResultCombo.getSelectedItem() != null) {
            return (Method) syncResultCombo.getSelectedItem();
        } else {
            return (Method) syncMergeCombo.getSelectedItem();
        }
    }

    public void setSynchronizationMethod(Method method) {
        // Only the two list-only methods belong in the first combo. Any other method resets the
        // first combo to index 0 (keep both) and goes into the merge combo, so
        // getSynchronizationMethod returns it unchanged.
        if (method == Method.DEMO_LISTS_ONLY || method == Method.PROD_LISTS_ONLY) {
            syncResultCombo.setSelectedItem(method);
        } else {
            syncResultCombo.setSelectedIndex(0);
            syncMergeCombo.setSelectedItem(method);
        }
    }

    @Override
    public void setValue(Map<String, String> properties, Collection<? extends AccountSummary> accountSummaries) {
        // The stored method, or MERGE when absent, is loaded into the combos before they are
        // enabled or disabled.
        setSynchronizationMethod(extractSynchronizationMethod(properties));
        boolean synchronizationIsOn = UserProperty.SYNCHRONIZE_WATCHLISTS.getValue(properties);
        enableCombos(!synchronizationIsOn);
    }

    @Override
    public void saveValue(Map<String, String> properties) {
        // The method is written only when the user's passport allows list synchronization;
        // otherwise the map is left untouched.
        if (isListSynchronizationAllowed()) {
            properties.put("WATCHLIST_SYNC_METHOD", getSynchronizationMethod().name());
        }
    }

    @Override
    public boolean isChanged(Map<String, String> originalProperties) {
        // Compares against the stored method, with an absent value counting as MERGE. A panel
        // still on MERGE therefore reports no change.
        Method method = extractSynchronizationMethod(originalProperties);
        Method synchronizationMethod = getSynchronizationMethod();
        return method != synchronizationMethod;
    }

    private static class MethodBasicComboRenderer extends BasicComboRenderer {
        @Override
        protected Object convert(Object value) {
            // Null renders as the keep-both text and a Method as its description; anything else
            // passes through.
            if (value == null) {
                return KEEP_BOTH_WATCHLISTS;
            } else if (value instanceof Method) {
                return ((Method) value).getDescription();
            } else {
                return value;
            }
        }
    }

    private class ComboItemListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            // Runs on both selection and deselection events of the first combo. The merge row
            // therefore ends up visible exactly when keep-both is selected and the result row is
            // visible.
            syncMergeLabel.setVisible(isMergeControlsVisible());
            syncMergeCombo.setVisible(isMergeControlsVisible());
        }

    }

    private void setVisibility() {
        syncResultLabel.setVisible(isResultControlsVisible());
        syncResultCombo.setVisible(isResultControlsVisible());
        syncMergeLabel.setVisible(isMergeControlsVisible());
        syncMergeCombo.setVisible(isMergeControlsVisible());
    }

    private boolean isDemo() {
        // When not connected, the panel is never treated as demo, so nothing is disabled.
        if (!SystemContext.ROOT.isConnected(cd)) {
            return false;
        }
        ServerInfo server = ServerInfoHolder.SERVER_INFO_KEY.getValue(cd);
        return server.getPlatform() == Platform.DEMO;
    }

    private boolean isListSynchronizationAllowed() {
        return UserPassportProperty.KEY.getValue(cd).isAllowed(FeaturePermission.LISTS_SYNCHRONIZATION);
    }

    private class SyncCheckListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            // Any check box change resets both combos to keep-both and MERGE before visibility is
            // recomputed.
            syncResultCombo.setSelectedItem(null);
            syncMergeCombo.setSelectedItem(Method.MERGE);
            setVisibility();
        }
    }
}
