/*
 * Holds the per-context choice of which summary cells PositionSummaryPanel shows and whether it
 * shows any, and passes every change on to the panel. Each instance is stored under KEY on its
 * ContextDescriptor, so the static menu factories and setEnabled find it through the context
 * rather than through a reference. Cell lists come from the defaults, from saved preferences or
 * from the list configurator dialog. updateConfig copies them into cellIds and queues a panel
 * rebuild, while setEnabled rebuilds at once. Preferences hold the list as ';'-joined CellId
 * values next to the enabled flag.
 */
package com.fenvetro.tos.ui.user.acttrader.psummary;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.ListConfigurator;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.acttrader.psummary.cells.CellId;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.tables.ItemContainer;
import com.fenvetro.tos.ui.user.util.DetachedFrame;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.jetbrains.annotations.NonNls;

public class PositionSummaryConfig implements ConfigurableLayout {
    /**
     * Saved visibility flag, declared with default true to match the initial value of enabled.
     */
    private static final Node<Boolean> ENABLED_KEY = Node.ofBoolean("ENABLED", true);
    private static final List<CellId> DEFAULT_ITEMS = Arrays.asList(CellId.POSITION_BREAKDOWN, CellId.NET_POSITION, CellId.AVERAGE_PRICE, CellId.PL_OPEN, CellId.PL_DAY);
    /**
     * Saved cell list, each element stored as a CellId enum value and joined with ';', with
     * DEFAULT_ITEMS declared as its default.
     */
    private static final Node<List<CellId>> CELL_IDS_KEY = Node.list(Node.ofEnum("CELL_IDS", CellId.class), DEFAULT_ITEMS, ";");
    /**
     * Every CellId in declaration order, serialized once, which the configurator receives as the
     * full set of cells on offer.
     */
    private static final String CONFIGURABLE_ITEMS = writeItems(Arrays.asList(CellId.values()));
    public static final PropertyKey<PositionSummaryConfig> KEY = new PropertyKey<>();

    private static final String POSITION_SUMMARY_PANEL_NAME = LocalizerHook.getString_u("userbase.psummary.PositionSummaryConfig.PositionSummaryPanelName", "Customize position summary panel");
    private static final String LOOKUP_TITLE = LocalizerHook.getString_u("userbase.psummary.PositionSummaryConfig.LookupTitle", "Lookup a Cell");
    private static final String POSITION_SUMMARY_CHECKBOX = LocalizerHook.getString_u("userbase.psummary.PositionSummaryConfig.PositionSummaryCheckbox", "Show position summary");
    private static final String HIDE_POSITION_SUMMARY_MENU_ITEM = LocalizerHook.getString_u("userbase.psummary.PositionSummaryConfig.HidePositionSummaryMenuItem", "Hide position summary");
    private static final String CONFIRMATION_DIALOG_TITLE = LocalizerHook.getString_u("userbase.psummary.PositionSummaryConfig.ConfirmationDialogTitle", "Confirmation");
    private static final String CONFIRMATION_DIALOG_MESSAGE = LocalizerHook.getString_u("userbase.psummary.PositionSummaryConfig.ConfirmationDialogMessage", "Are you sure you want to hide position summary panel?\n You can restore it by right-clicking the header of the ladder table below.");
    private static final String CUSTOMIZE_MENU_ITEM = LocalizerHook.getString_u("userbase.psummary.PositionSummaryConfig.CustomizeMenuItem", "Customize...");

    private final PositionSummaryPanel panel;
    /**
     * Current cell order. The list object is kept and refilled in place, and the queued refresh
     * reads it when it runs, so it sees the newest contents.
     */
    private final List<CellId> cellIds = new ArrayList<>(DEFAULT_ITEMS);
    private boolean enabled = true;

    protected PositionSummaryConfig(ContextDescriptor cd, PositionSummaryPanel panel) {
        this.panel = panel;
        // After these calls, static helpers such as setEnabled and invokeConfigurator find this
        // instance through KEY.getValue(cd).
        ConfigurationPoint.registerChildComponent(cd, this);
        cd.bind(KEY);
        KEY.setValue(cd, this);
        // Queues a first panel build with the defaults; preferences loaded afterwards replace
        // them.
        updateConfig(DEFAULT_ITEMS);
    }

    private static String writeItems(List<CellId> cells) {
        return ListConfigurator.write(cells);
    }

    private static List<CellId> readItems(String s) {
        return ListConfigurator.read(CellId.class, s);
    }

    /**
     * Opens the list configurator for the config bound to cd, starting from its current cells,
     * offering every CellId, and passing DEFAULT_ITEMS as the defaults. Expects a config under KEY
     * and a frame under DetachedFrame.KEY on cd.
     */
    public static void invokeConfigurator(final ContextDescriptor cd) {
        final PositionSummaryConfig config = KEY.getValue(cd);
        UIName.set(new ListConfigurator<CellId>((Frame) DetachedFrame.KEY.getValue(cd), POSITION_SUMMARY_PANEL_NAME, LOOKUP_TITLE) {
            @Override
            protected List<CellId> readItems(String string) {
                return PositionSummaryConfig.readItems(string);
            }

            @Override
            protected String writeItems(List<CellId> items) {
                return PositionSummaryConfig.writeItems(items);
            }

            @Override
            protected ItemContainer<CellId> createContainer(CellId item) {
                return new ItemContainer<CellId>(item, ColumnCategory.BASIC) {
                    @Override
                    public String getName() {
                        return item.getGuiName();
                    }
                };
            }

            // Rejects an item already present in the configurator's items, so a cell cannot be
            // listed twice.
            @Override
            protected boolean canAdd(CellId item) {
                return !items.contains(item);
            }

            @Override
            protected void onOkButton(String newConfig) {
                super.onOkButton(newConfig);
                config.updateConfig(readItems(newConfig));
            }
        }, "PositionSummaryConfig.2").configure(writeItems(config.getConfig()), CONFIGURABLE_ITEMS, writeItems(DEFAULT_ITEMS), config.panel);
    }

    private List<CellId> getConfig () {
        return cellIds;
    }

    /**
     * Copies the cells into the held list, so later changes to the caller's list don't reach the
     * panel. The rebuild is posted with Threads.invokeLater because processModelChanged checks
     * that it runs on the event dispatch thread. It reads enabled and cellIds when it runs, not
     * when it is queued.
     */
    private void updateConfig(List<CellId> cells) {
        cellIds.clear();
        cellIds.addAll(cells);
        Threads.invokeLater(() -> panel.processModelChanged(enabled, cellIds));
    }

    @Override
    public void configure(Preferences node) {
        loadConfiguration(node);
    }

    @Override
    public void storeConfiguration(Preferences node) {
        node.put(CELL_IDS_KEY, cellIds);
        node.put(ENABLED_KEY, enabled);
    }

    /**
     * Sets enabled before updateConfig so the rebuild it queues reflects the loaded flag. Unlike
     * setEnabled, this path defers the panel update.
     */
    public void loadConfiguration(Preferences node) {
        enabled = node.get(ENABLED_KEY);
        updateConfig(node.get(CELL_IDS_KEY));
    }

    @NonNls
    @Override
    public String getLayoutName() {
        return "POSITION_SUMMARY_PANEL";
    }

    /**
     * Applies the flag and rebuilds the panel immediately, without Threads.invokeLater, so callers
     * must be on the event dispatch thread, which processModelChanged checks. Does nothing when cd
     * has no config.
     */
    public static void setEnabled(ContextDescriptor cd, boolean enabled) {
        PositionSummaryConfig config = KEY.getValue(cd);
        if (config != null) {
            config.enabled = enabled;
            config.panel.processModelChanged(enabled, config.cellIds);
        }
    }

    public static JMenuItem createShowItem(final ContextDescriptor cd) {
        final JCheckBoxMenuItem jCheckBoxMenuItem = UIName.set(new JCheckBoxMenuItem(POSITION_SUMMARY_CHECKBOX), "PositionSummaryConfig.4");
        jCheckBoxMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                PositionSummaryConfig.setEnabled(cd, jCheckBoxMenuItem.isSelected());
            }
        });
        // Resets the check mark on every hierarchy change, such as being placed into a menu, so it
        // reflects the current flag. It is unchecked when no config is bound.
        jCheckBoxMenuItem.addHierarchyListener(new HierarchyListener() {
            @Override
            public void hierarchyChanged(HierarchyEvent e) {
                PositionSummaryConfig config = KEY.getValue(cd);
                jCheckBoxMenuItem.setSelected(config != null && config.enabled);
            }
        });
        return jCheckBoxMenuItem;
    }

    /**
     * Creates new item instances on each call, customize first and then hide. Callers that build
     * several menus need separate instances because a Swing component has only one parent.
     */
    public static List<JMenuItem> getCustomizeMenuItems(ContextDescriptor cd) {
        return Arrays.asList(createCustomizeItem(cd), createDisableItem(cd));
    }

    public static JMenuItem createDisableItem(final ContextDescriptor cd) {
        final JMenuItem jMenuItem = UIName.set(new JMenuItem(HIDE_POSITION_SUMMARY_MENU_ITEM), "PositionSummaryConfig.3");
        jMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Asks for confirmation. Only a YES result hides the panel; any other result
                // leaves it as it is.
                int result = Dialogs.showConfirm(jMenuItem.getComponent(),
                    CONFIRMATION_DIALOG_MESSAGE,
                        CONFIRMATION_DIALOG_TITLE,
                    JOptionPane.YES_NO_OPTION);
                if (result == JOptionPane.YES_OPTION) {
                    PositionSummaryConfig.setEnabled(cd, false);
                }
            }
        });
        return jMenuItem;
    }

    public static JMenuItem createCustomizeItem(final ContextDescriptor cd) {
        final JMenuItem jMenuItem = UIName.set(new JMenuItem(CUSTOMIZE_MENU_ITEM), "PositionSummaryConfig.1");
        jMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                PositionSummaryConfig.invokeConfigurator(cd);
            }
        });
        return jMenuItem;
    }
}
