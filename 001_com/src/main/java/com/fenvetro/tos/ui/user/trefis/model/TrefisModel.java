/*
 * Keeps the chart state for the symbol of one context. A symbol change clears the module, reports
 * LOADING and starts a background updater; setTrefisModule applies its result only if it comes
 * from the latest updater while the window is open. Saved user modifications are kept per symbol
 * in the modifications central. They are applied to each loaded module, mirrored as a set of
 * modified driver identifiers, and written back after user edits. Copy-on-write listener lists
 * relay module, state, driver-selection, formatter and overview-link events. Configuration keeps
 * the modifications and a formatter code under one child preferences node.
 */
package com.fenvetro.tos.ui.user.trefis.model;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.TrefisUserModificationsCentral;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.trefis.interactivechart.formatter.ValueFormatter;
import com.fenvetro.tos.ui.user.trefis.interactivechart.trefis.TrefisUtils;
import com.fenvetro.tos.ui.user.trefis.overview.OverviewType;
import com.insightguru.ameritrade.Driver;
import com.insightguru.ameritrade.Identifier;
import com.insightguru.ameritrade.SankeyNode;
import com.insightguru.ameritrade.TrefisModule;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NonNls;

/**
 * Represents model behind Trefis charts. Subscribes to {@link SymbolProperty} and
 * {@link TrefisUserModificationsCentral}. Reloads <code>TrefisModuleUpdater</code> when {@link SymbolProperty}
 * fired. Notifies <code>ModuleListener</code> when module loaded or saved. Notifies
 * <code>ValueFormatterListener</code> when changing visualized value formatter.
 */
public final class TrefisModel implements PropertyListener, Configurable {

    /**
     * Represents states in which can be <code>TrefisModel</code>.
     * After symbol selected and till module is loaded it is in {@link State#LOADING}.
     * After module is loaded it is in {@link State#READY}, or in {@link State#NO_DATA} if no module was loaded.
     */
    public enum State {
        NO_DATA(LocalizerHook.getString_u("userbase.trefis.model.Constants.NoDataAvailable", "No data available")),
        LOADING(LocalizerHook.getString_u("userbase.trefis.model.Constants.LoadingData", "Loading data...")),
        READY("");

        private final String text;

        private State(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    @NonNls
    private static final Logging log = Logging.getLogging(TrefisModel.class);
    @NonNls
    private static final String TREFIS_USER_MODIFICATIONS_NODE_KEY = "TrefisUserModifications";
    @NonNls
    private static final String TREFIS_FORMATTER_KEY = "TrefisValueFormatter";
    /**
     * Written only by storeConfigurationForSharing and read back by parseSymbol.
     */
    private static final Node<String> SYMBOL_KEY = Node.ofString("Symbol", "");
    /**
     * Set to true on shared configurations; loadConfiguration passes its value on to
     * userModifications.update.
     */
    private static final Node<Boolean> IS_SHARED_CONFIGURATION_KEY = Node.ofBoolean("IsSharedConfiguration");
    private static final ValueFormatter DEFAULT_FORMATTER = TrefisUtils.SANKEY_PERCENT_VALUE_FORMATTER;
    /**
     * storeConfiguration writes this code when the percent formatter is active and the absolute
     * code otherwise. loadConfiguration falls back to it when the key is absent.
     */
    private static final String DEFAULT_FORMATTER_CODE = "SANKEY_PERCENT_VALUE_FORMATTER";

    private final TrefisUserModificationsCentral userModifications;
    private final ContextDescriptor cd;
    /**
     * Copy-on-write lists let listeners be added or removed while a fire loop runs, because each
     * loop iterates over a snapshot.
     */
    private final List<ModuleListener> moduleListeners = new CopyOnWriteArrayList<ModuleListener>();
    private final List<TrefisModelStateListener> stateListeners = new CopyOnWriteArrayList<TrefisModelStateListener>();
    private final List<DriversSelectionListener> driversListeners = new CopyOnWriteArrayList<DriversSelectionListener>();
    private final List<ValueFormatterListener> formatterListeners = new CopyOnWriteArrayList<ValueFormatterListener>();
    private final List<OverviewLinkListener> overviewLinkListeners = new CopyOnWriteArrayList<OverviewLinkListener>();

    /**
     * Identifiers of drivers whose isUserModified was true at the last scan or update.
     * isModelModified and isNodeModified read only this set, never the drivers, so it is rebuilt
     * whenever the module or its saved data changes.
     */
    private final Set<Identifier> modifiedDrivers = new HashSet<Identifier>();

    private String symbol;
    private TrefisModule trefisModule;
    private ValueFormatter formatter = DEFAULT_FORMATTER;
    /**
     * Latest started updater. Results from any other instance are dropped. For example, if symbol
     * A and then B is selected and A's thread finishes last, its module is ignored because this
     * field already holds B's updater.
     */
    private volatile TrefisModuleUpdater actualTrefisModuleUpdater;
    /**
     * While true, setTrefisModule discards every updater result.
     */
    private boolean isWindowClosed;
    /**
     * Gate checked by fireTopDriversSelected; when false, selections are not forwarded to drivers
     * listeners.
     */
    private boolean shouldFireTopDriversSelected = true;

    /**
     * Both registrations route to propertyFired; userModifications is looked up first so it is set
     * before any firing.
     */
    public TrefisModel(ContextDescriptor cd) {
        this.cd = cd;
        userModifications = TrefisUserModificationsCentral.lookup(cd);
        cd.addAndFireListener(SymbolProperty.KEY, this);
        cd.addAndFireListener(TrefisUserModificationsCentral.KEY, this);
    }

    // ---------------- processing property fired ----------------

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // A repeat of the current symbol returns early, so loading is not restarted. The
        // comparison is case-sensitive and openModule upper-cases the stored symbol, so firing
        // "aapl" again after it loaded as "AAPL" starts a new load.
        if (SymbolProperty.KEY == key) {
            String newSymbol = (String)key.getValue(cd);
            if (symbol != null && symbol.equals(newSymbol)) {
                return;
            }
            symbol = newSymbol;
            // The old module and its modified set are dropped before LOADING is announced, so
            // getters and isModelModified reflect no module while loading.
            trefisModule = null;
            modifiedDrivers.clear();
            fireStateListeners(State.LOADING);
            // Replacing the field before start makes any earlier, still-running updater fail the
            // identity check in setTrefisModule.
            actualTrefisModuleUpdater = new TrefisModuleUpdater(this);
            actualTrefisModuleUpdater.start();
        } else if (TrefisUserModificationsCentral.KEY == key && symbol != null && trefisModule != null) {
            loadModule(symbol, trefisModule);
            findAllModifiedDrivers();
            fireModuleListeners();
        }
    }

    // ---------------- getter methods ----------------

    public String getSymbol() {
        return symbol;
    }

    public ContextDescriptor getContextDescriptor() {
        return cd;
    }

    // ---------------- methods processing notification between components ----------------

    public void setShouldFireTopDriversSelected(boolean shouldFireTopDriversSelected) {
        this.shouldFireTopDriversSelected = shouldFireTopDriversSelected;
    }

    /**
     * Calls when some sankey nodes are selected.
     * Notifies drivers selection listeners of the selected top drivers, unless firing is switched off.
     */
    public void fireTopDriversSelected(List<Driver> selectedTopDrivers) {
        if (shouldFireTopDriversSelected) {
            for (DriversSelectionListener driversListener : driversListeners) {
                driversListener.driversSelected(selectedTopDrivers);
            }
        }
    }

    /**
     * Calls when some nested overview link was changed.
     * Notifies overview link listeners of the new link.
     */
    public void fireOverviewLinkChanged(String link, OverviewType type) {
        for (OverviewLinkListener overviewListener : overviewLinkListeners) {
            overviewListener.overviewLinkChanged(link, type);
        }
    }

    /**
     * Calls when formatter of visualized values was changed.
     * Notifies formatter listeners when the formatter differs from the current one.
     */
    public void setFormatterSelected(ValueFormatter formatter) {
        // Null is rejected, and only a different instance (by identity) replaces the formatter and
        // notifies listeners.
        if (formatter == null) {
            throw new IllegalArgumentException("Formatter must not be null");
        }
        if (formatter != this.formatter) {
            this.formatter = formatter;
            fireFormatterListeners(formatter);
        }
    }

    // ---------------- methods processing resetting and updating by user ----------------

    public ValueFormatter getFormatter() {
        return formatter;
    }

    /**
     * Resets all driver modifications in module.
     */
    public void resetModule() {
        // Needs a loaded module; trefisModule is null while LOADING or after NO_DATA.
        trefisModule.resetAllModifications();
        modifiedDrivers.clear();
        fireModuleListenersAndSaveModifications();
    }

    /**
     * Resets driver modifications in the node and all its children.
     */
    public void resetNode(SankeyNode node) {
        // Only top drivers flagged as user-modified are reset and removed from the set; the
        // recursion then walks every descendant.
        for (Driver driver : node.getTopDrivers()) {
            if (driver.isUserModified()) {
                driver.resetDriverModification();
                modifiedDrivers.remove(driver.getDriverIdentifier());
            }
        }
        for (SankeyNode childNode : node.getChildren()) {
            resetNode(childNode);
        }
        // Runs at every recursion level. A node with two childless children therefore notifies and
        // saves three times: once per child, then once for itself.
        fireModuleListenersAndSaveModifications();
    }

    /**
     * Returns <code>true</code> if model is modified in some driver (any), and <code>false</code> or otherwise.
     */
    public boolean isModelModified() {
        return !modifiedDrivers.isEmpty();
    }

    /**
     * Returns <code>true</code> if any child driver is modified, and <code>false</code> or otherwise.
     */
    public boolean isNodeModified(SankeyNode node) {
        // Depth-first search that stops at the first identifier found in the modified set, own
        // drivers before children.
        for (Driver driver : node.getTopDrivers()) {
            if (modifiedDrivers.contains(driver.getDriverIdentifier())) {
                return true;
            }
        }
        for (SankeyNode childNode : node.getChildren()) {
            if (isNodeModified(childNode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calls when some driver was updated. Adds/removes driver from modified drivers list.
     */
    public void driverUpdated(Driver driver) {
        // The set follows the driver's current flag; adding an identifier already present or
        // removing an absent one changes nothing.
        if (driver.isUserModified()) {
            modifiedDrivers.add(driver.getDriverIdentifier());
        } else {
            modifiedDrivers.remove(driver.getDriverIdentifier());
        }
        fireModuleListenersAndSaveModifications();
    }

    // ---------------- adds/removes listeners ----------------

    public void addDriversSelectionListener(DriversSelectionListener listener) {
        driversListeners.add(listener);
    }

    public boolean removeDriversSelectionListener(DriversSelectionListener listener) {
        return driversListeners.remove(listener);
    }

    public void addFormatterListener(ValueFormatterListener listener) {
        formatterListeners.add(listener);
    }

    /**
     * Pushes the current formatter at once, so a new listener starts in sync without waiting for a
     * change.
     */
    public void addAndFireFormatterListener(ValueFormatterListener listener) {
        addFormatterListener(listener);
        listener.updateFormatter(formatter);
    }

    public boolean removeFormatterListener(ValueFormatterListener listener) {
        return formatterListeners.remove(listener);
    }

    public void addModuleListener(ModuleListener listener) {
        moduleListeners.add(listener);
    }

    public void addStateListener(TrefisModelStateListener listener) {
        stateListeners.add(listener);
    }

    /**
     * Passes the current module immediately; this is null before a load completes or when no data
     * was found.
     */
    public void addAndFireModuleListener(ModuleListener listener) {
        addModuleListener(listener);
        listener.moduleUpdated(trefisModule);
    }

    public boolean removeModuleListener(ModuleListener listener) {
        return moduleListeners.remove(listener);
    }

    public void addOverviewLinkListener(OverviewLinkListener listener) {
        overviewLinkListeners.add(listener);
    }

    public boolean removeOverviewLinkListener(OverviewLinkListener listener) {
        return overviewLinkListeners.remove(listener);
    }

    // ---------------- Configurable interface methods ----------------

    @Override
    public void storeConfiguration(Preferences node) {
        // The normal store keeps the saved modifications of every symbol.
        storeConfiguration(node, true);
    }

    /**
     * Sharing keeps only the current symbol's modifications. The symbol and the shared flag go on
     * the given node, while modifications and the formatter code go in its child.
     */
    public void storeConfigurationForSharing(Preferences node) {
        storeConfiguration(node, false);
        node.put(SYMBOL_KEY, getSymbol());
        node.put(IS_SHARED_CONFIGURATION_KEY, true);
    }

    private void storeConfiguration(Preferences node, boolean storeAllSymbols) {
        // The child is cleared first, so symbols no longer in the central do not linger from an
        // earlier store.
        node = node.node(TREFIS_USER_MODIFICATIONS_NODE_KEY);
        node.clear();
        for (Map.Entry<String, String> entry : userModifications.getEntrySet()) {
            // With a null current symbol, no key equals it, so sharing stores no modification
            // entries.
            if (!storeAllSymbols && !entry.getKey().equals(symbol)) {
                continue;
            }
            node.put(entry.getKey(), entry.getValue());
        }
        // Only two codes exist: any formatter other than the percent instance is saved as the
        // absolute code.
        String formatterCode = (formatter == TrefisUtils.SANKEY_PERCENT_VALUE_FORMATTER) ?
            DEFAULT_FORMATTER_CODE : "SANKEY_ABSOLUTE_VALUE_FORMATTER";
        node.put(TREFIS_FORMATTER_KEY, formatterCode);
    }

    @Override
    public void loadConfiguration(Preferences node) {
        Preferences modificationsNode = node.node(TREFIS_USER_MODIFICATIONS_NODE_KEY);
        userModifications.update(modificationsNode, node.get(IS_SHARED_CONFIGURATION_KEY));
        // Read from the modifications child, where storeConfiguration wrote it; if the lookup
        // yields null, setFormatterSelected throws.
        String formatterCode = modificationsNode.get(TREFIS_FORMATTER_KEY, DEFAULT_FORMATTER_CODE);
        setFormatterSelected(TrefisUtils.getSankeyFormatter(formatterCode));
    }

    public String parseSymbol(Preferences node) {
        return node.get(SYMBOL_KEY);
    }

    // ---------------- set, get, fire methods for TrefisModule ----------------

    void setTrefisModule(TrefisModule module, TrefisModuleUpdater moduleUpdater) {
        // Drops results from superseded updaters and results arriving after the window was closed.
        if (moduleUpdater != actualTrefisModuleUpdater || isWindowClosed) {
            return;
        }
        trefisModule = module;
        // notify changing model state by trefis module
        if (trefisModule == null) {
            fireStateListeners(State.NO_DATA);
        } else {
            // openModule upper-cases the symbol before reading saved data, so loading and the save
            // that follows use the same upper-case key.
            openModule(); // loads modifications
            findAllModifiedDrivers();
            // Listeners are notified and the module's serialization is stored under the symbol
            // straight after loading, even when nothing was saved before.
            fireModuleListenersAndSaveModifications();
            fireStateListeners(State.READY);
        }
        // Cleared after applying, so a later call carrying this same updater fails the identity
        // check.
        actualTrefisModuleUpdater = null;
    }

    /**
     * Sets up model window as closed. Results of <code>TrefisModuleUpdater</code> are ignored for a closed window.
     */
    public void setWindowClosed(boolean windowClosed) {
        isWindowClosed = windowClosed;
    }

    public String getPdfLink() {
        // Needs a loaded module, as trefisModule is null otherwise.
        return trefisModule.getPdfLink();
    }

    // ---------------- private helper methods ----------------

    private void openModule() {
        symbol = symbol.toUpperCase();
        loadModule(symbol, trefisModule);
    }

    private void fireModuleListeners() {
        for (ModuleListener listener : moduleListeners) {
            listener.moduleUpdated(trefisModule);
        }
    }

    /**
     * Listeners are notified before the save; saveModule serializes the module, so it must not be
     * null.
     */
    private void fireModuleListenersAndSaveModifications() {
        for (ModuleListener listener : moduleListeners) {
            listener.moduleUpdated(trefisModule);
        }
        saveModule(symbol, trefisModule);
    }

    private void findAllModifiedDrivers() {
        // The set is rebuilt from scratch; with no module it stays empty.
        modifiedDrivers.clear();
        if (trefisModule != null) {
            findAllModifiedDrivers(trefisModule.getTreeData(), modifiedDrivers);
        }
    }

    private void fireFormatterListeners(ValueFormatter formatter) {
        for (ValueFormatterListener formatterListener : formatterListeners) {
            formatterListener.updateFormatter(formatter);
        }
    }

    private void fireStateListeners(State newState) {
        for (TrefisModelStateListener listener : stateListeners) {
            listener.stateChanged(newState);
        }
    }

    private void saveModule(String symbol, TrefisModule module) {
        userModifications.put(symbol, module.serializeUserModel());
    }

    private void loadModule(String symbol, TrefisModule module) {
        String data = userModifications.get(symbol);
        // With no saved data the module is left as built. Data the module rejects with
        // IllegalArgumentException is logged, and loading goes on.
        if (data != null) {
            try {
                module.deserializeUserModel(data);
            } catch (IllegalArgumentException iae) {
                log.error("Unable to load saved string for " + symbol + ": (" + data + ")", iae);
            }
        }
    }

    /**
     * Post-order walk, children before the node's own top drivers; the order does not matter for
     * the resulting set.
     */
    private static void findAllModifiedDrivers(SankeyNode node, Set<Identifier> modifiedDrivers) {
        List<SankeyNode> nodeChildren = node.getChildren();
        for (SankeyNode nodeChild : nodeChildren) {
            findAllModifiedDrivers(nodeChild, modifiedDrivers);
        }
        List<Driver> nodeDrivers = node.getTopDrivers();
        for (Driver driver : nodeDrivers) {
            if (driver.isUserModified()) {
                modifiedDrivers.add(driver.getDriverIdentifier());
            }
        }
    }
}
