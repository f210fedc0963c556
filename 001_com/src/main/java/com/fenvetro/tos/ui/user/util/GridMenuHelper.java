/*
 * Builds the popup-menu entries for saving, loading, deleting and sharing named layouts of a plain
 * or flexible grid, and handles their clicks. Each generated menu item carries a GridCommand and
 * reports back to actionPerformed, which confirms the action if needed and then calls one of two
 * configuration agents. The first agent sends its results to the caller's listener. The second is
 * used only for sharing and reports to a SavedGridConfigurationListener. The current layout name
 * lives in currentGridName and in the shownGridName label. Saving, deleting, clearing and
 * restoring from Preferences keep the two in step. A static helper separately builds the
 * symbol-loading, clearing and sorting items for a SymbolsContainer.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.config.SharedConfigType;
import com.fenvetro.tos.enums.UserConfigurationType;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.props.AbstractProperty;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.util.validator.EmptyTextValidator;
import com.fenvetro.tos.ui.seahorselaf.util.validator.TooLongTextValidator;
import com.fenvetro.tos.ui.sharedconfiguration.ShareConfigMenuItemBuilder;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigStringBuilder;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigTypeHelper;
import com.fenvetro.tos.ui.sharedconfiguration.UserStudiesChecker;
import com.fenvetro.tos.ui.sharedconfiguration.configbuilder.SharedConfigBuilder;
import com.fenvetro.tos.ui.user.centrals.SingleUserConfigurationListener;
import com.fenvetro.tos.ui.user.centrals.UserConfigurationsAgent;
import com.fenvetro.tos.ui.user.centrals.config.BaseSharedConfigCentral;
import com.fenvetro.tos.ui.user.config.LayoutConfigurationManager;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.textdialog.TextDialog;
import com.fenvetro.tos.ui.user.util.cataloguer.Cataloguer;
import com.fenvetro.tos.ui.user.util.cataloguer.SimpleCataloguer;
import com.fenvetro.tos.ui.user.util.screenshot.ScreenshotBuilder;
import com.fenvetro.tos.ui.user.util.text.Actions;
import com.fenvetro.tos.ui.user.watchlist.SimpleWatchListConfigurator;
import com.fenvetro.tos.ui.user.watchlist.WatchListMenuConstructor;
import com.fenvetro.tos.ui.user.watchlist.WatchListMenuMode;
import com.fenvetro.tos.util.WLSubMenuGroup;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * A helper that provides actions for grid configurations management.
 */
public class GridMenuHelper implements SharedConfigStringBuilder, ActionListener {

    /**
     * Grid configuration types this class targets
     */
    private static final Set<UserConfigurationType> SUPPORTED_TYPES =
            EnumSet.of(UserConfigurationType.GRID_SET, UserConfigurationType.FLEX_GRID_SET);

    /**
     * Dialog title per supported type, filled in the static block below. That block runs after
     * GRID_TITLE and FLEXIBLE_GRID_TITTLE are initialized because static initializers run in
     * textual order.
     */
    private static final Map<UserConfigurationType, String> GRID_TITLES;
    private static final String GRID_TITLE =
            LocalizerHook.getString_u("userbase.util.GridMenuHelper.GridTitle", "Grid");
    private static final String FLEXIBLE_GRID_TITTLE =
            LocalizerHook.getString_u("userbase.util.GridMenuHelper.FlexibleGridTittle", "Flexible Grid");

    /**
     * Lower-case nouns are substituted into sentence templates such as SAVE_GRID_AS_MSG, giving
     * for example "Save flexible grid as...".
     */
    private static final String GRID_NAME =
            LocalizerHook.getString_u("userbase.util.GridMenuHelper.GridName", "grid");
    private static final String FLEXIBLE_GRID_NAME =
            LocalizerHook.getString_u("userbase.util.GridMenuHelper.FlexibleGridName", "flexible grid");

    private static final String SAVE_LAYOUT_AS =
            LocalizerHook.getString_u("userbase.util.GridMenuHelper.SaveLayoutAs", "Save layout as");

    /**
     * Label of the checkbox that confirm() shows next to every confirmation message.
     */
    private static final String DON_T_PROMPT_AGAIN =
            LocalizerHook.getString_u("userbase.util.GridMenuHelper.DonTPromptAgain", "Don't prompt again");
    private static final String CONFIRM =
            LocalizerHook.getString_u("userbase.util.GridMenuHelper.Confirm", "Confirm");


    private static final String LOAD_SYMBOLS_TO_CELLS =
            LocalizerHook.getString_u("userbase.util.GridMenuHelper.LoadSymbolsToCells", "Load symbols to cells");


    private static final String CLEAR_SYMBOLS =
            LocalizerHook.getString_u("userbase.util.GridMenuHelper.ClearSymbols", "Clear symbols");
    private static final String REORDER_CELLS_ALPHABETICALLY =
            LocalizerHook.getString_u("userbase.util.GridMenuHelper.ReorderCellsAlphabetically",
                    "Reorder cells alphabetically");

    private static final String SHARE_MENU_ITEM =
            LocalizerHook.getString_u("userbase.util.GridMenuHelper.ShareMenuItem", "Share");

    // Not translated because not displayed
    private static final String CURRENT_GRID_NAME = "CURRENT_GRID_NAME";

    // Populate these maps with data for supported types.
    static {
        // The constructor accepts only the types in SUPPORTED_TYPES, and this map holds exactly
        // those two keys, so GRID_TITLES.get(type) never yields null.
        GRID_TITLES = new EnumMap<>(UserConfigurationType.class);
        GRID_TITLES.put(UserConfigurationType.GRID_SET, GRID_TITLE);
        GRID_TITLES.put(UserConfigurationType.FLEX_GRID_SET, FLEXIBLE_GRID_TITTLE);
    }

    /**
     * Lower-case name per type, used in menu text, dialog prompts, validator messages and
     * confirmation texts.
     */
    private static final Map<UserConfigurationType, String> GRID_NAMES;

    static {
        GRID_NAMES = new EnumMap<>(UserConfigurationType.class);
        GRID_NAMES.put(UserConfigurationType.GRID_SET, GRID_NAME);
        GRID_NAMES.put(UserConfigurationType.FLEX_GRID_SET, FLEXIBLE_GRID_NAME);
    }

    /**
     * Maps each "don't prompt" property to its confirmation template. It is filled in a later
     * static block so that the message constants declared in between are already initialized;
     * putting them in here would store nulls.
     */
    private static final Map<AbstractProperty.Bool, String> CONFIRMATION_TEXTS;
    /**
     * Public label showing the current layout name; it is kept hidden while its text is empty.
     */
    public JLabel shownGridName;

    static {
        CONFIRMATION_TEXTS = new HashMap<>();
    }

    /**
     * Each template takes the lower-case grid name and is capitalized by confirm(), e.g. "%s
     * layout with such name..." with "grid" becomes "Grid layout with such name...".
     */
    private static final String GRID_DELETE_CONFIRMATION_MSG =
            LocalizerHook.getString_u("userbase.util.GridMenuHelper.GridDeleteConfirmationMsg",
                    "Selected %s configuration will be deleted.\n" +
                            "Are you sure you want to delete configuration?");
    private static final String GRID_LOAD_CONFIRMATION_MSG =
            LocalizerHook.getString_u("userbase.util.GridMenuHelper.GridLoadConfirmationMsg",
                    "Current %s layout will be reloaded.\n" +
                            "Are you sure you want to load configuration?");
    private static final String GRID_OVERWRITE_CONFIRMATION_MSG =
            LocalizerHook.getString_u("userbase.util.GridMenuHelper.GridOverwriteConfirmationMsg",
                    "%s layout with such name already exists. Rewrite it?");

    static {
        CONFIRMATION_TEXTS.put(UserProperty.GRID_DONT_PROMPT_DELETE, GRID_DELETE_CONFIRMATION_MSG);
        CONFIRMATION_TEXTS.put(UserProperty.GRID_DONT_PROMPT_LOAD, GRID_LOAD_CONFIRMATION_MSG);
        CONFIRMATION_TEXTS.put(UserProperty.GRID_DONT_PROMPT_OVERWRITE, GRID_OVERWRITE_CONFIRMATION_MSG);
    }

    private static final String SAVE_GRID_AS_MSG =
            LocalizerHook.getString_u("userbase.util.GridMenuHelper.SaveGridAsMsg", "Save %s as...");
    private static final String ENTER_GRID_NAME_MSG =
            LocalizerHook.getString_u("userbase.util.GridMenuHelper.EnterGridNameMsg", "Enter %s name");
    private static final String SAVE_GRID_LAYOUT_MSG =
            LocalizerHook.getString_u("userbase.util.GridMenuHelper.SaveGridLayoutMsg", "Save %s Layout");
    private static final String GRID_NAME_TO_LONG_MSG =
            LocalizerHook.getString_u("userbase.util.GridMenuHelper.GridNameToLongMsg", "%s name is too long");

    /**
     * Command stored in each SpecialMenuItem this class creates; actionPerformed switches on it.
     */
    public enum GridCommand {
        SAVE,
        DELETE,
        LOAD,
        SHARE
    }

    /**
     * Context from which user properties, the layout type, the detached frame and the
     * shared-config central are looked up.
     */
    protected final ContextDescriptor cd;
    protected final UserConfigurationType type;

    /**
     * Agent for saving, loading and deleting; loaded configurations go to the caller's listener.
     */
    private final UserConfigurationsAgent userConfigurationsAgent;
    /**
     * Separate agent with the same context and type whose listener is a
     * SavedGridConfigurationListener, so SHARE requests are delivered there instead of to the
     * caller's listener.
     */
    private final UserConfigurationsAgent userConfigurationsAgentForSharing;
    private final SingleUserConfigurationListener userConfigurationListener;
    private final ScreenshotBuilder gridScreenshotBuilder;

    private final UserStudiesChecker userStudiesChecker;
    /**
     * Null when no layout name is known; set to "" after the current layout is deleted.
     */
    private String currentGridName;

    /**
     * @param cd                       TOS ContextDescriptor.
     * @param type                     Layout configuration type; must be one of SUPPORTED_TYPES.
     * @param userConfigurationListener Configuration listener; it is called after configuration data is requested.
     *                                 Also set on the user configurations agent in order to handle load, save and delete events.
     * @param gridScreenshotBuilder    Screenshot builder; used for sharing layouts.
     * @param userStudiesChecker       Checker of user studies; used for sharing layouts.
     */
    public GridMenuHelper(ContextDescriptor cd, UserConfigurationType type,
                          SingleUserConfigurationListener userConfigurationListener,
                          ScreenshotBuilder gridScreenshotBuilder,
                          UserStudiesChecker userStudiesChecker) {
        // Rejecting other types here guarantees that every GRID_NAMES and GRID_TITLES lookup below
        // finds an entry.
        if (!SUPPORTED_TYPES.contains(type)) {
            String message = String.format("Unsupported grid configuration type %1$s. Expected one of [%2$s]",
                    type, SUPPORTED_TYPES);
            throw new IllegalArgumentException(message);
        }

        this.cd = cd;
        this.type = type;

        this.userConfigurationListener = userConfigurationListener;

        this.gridScreenshotBuilder = gridScreenshotBuilder;
        this.userStudiesChecker = userStudiesChecker;

        this.userConfigurationsAgent = new UserConfigurationsAgent(this.cd, this.type);
        this.userConfigurationsAgent.setListener(userConfigurationListener);

        this.userConfigurationsAgentForSharing = new UserConfigurationsAgent(this.cd, this.type);
        this.userConfigurationsAgentForSharing.setListener(new SavedGridConfigurationListener(cd));

        // The label starts empty and hidden, matching the null currentGridName.
        this.shownGridName = UIName.set(new JLabel(""), "GridMenuHelper.9");
        this.shownGridName.setBorder(new SeahorseEmptyBorder(0.0f, 0.3f, 0.0f, 0.3f));
        this.shownGridName.setVisible(false);
    }

    public JLabel getNamedField() {
        return shownGridName;
    }

    /**
     * Fills provided grid menu with named layout operations:
     * - save current layout with provided name.
     * - delete particular layout.
     * - load particular layout.
     * - share particular layout, if sharing is available.
     *
     * @param menu Handled menu to fill with layout operations.
     */
    public void fillGridMenu(JPopupMenu menu) {
        // The same cataloguer, built only when saved names exist, is processed up to three times,
        // filling the Load entries, the Delete submenu and the Share submenu with one item per
        // name.
        Cataloguer cataloguer = null;

        Set<String> savedGridNames = getCustomGridNames();

        if (!savedGridNames.isEmpty()) {
            cataloguer = new SimpleCataloguer(20, 20);
            cataloguer.init(new ArrayList<>(savedGridNames));
        }

        boolean hasSavedGridNames = cataloguer != null;
        if (hasSavedGridNames) {
            cataloguer.process(new TosConfigurationProcessor<>(menu, this, GridCommand.LOAD));
        }

        // A separator is added only when something precedes it, which may be caller-added items or
        // the load entries above.
        if (menu.getSubElements().length > 0) {
            menu.addSeparator();
        }

        JMenuItem customizationItem = createCustomizationItem();
        if (customizationItem != null) {
            menu.add(customizationItem);
            menu.addSeparator();
        }

        menu.add((JMenuItem) UIName.set(
                new SpecialMenuItem<>(String.format(SAVE_GRID_AS_MSG, GRID_NAMES.get(type)), this, GridCommand.SAVE),
                "GridMenuHelper.2"));


        // Null when no shared-config type exists for this layout type; in that case the Share
        // submenu for saved layouts is left out too.
        JMenuItem shareConfigMenuItem = createShareConfigMenuItem();
        if (shareConfigMenuItem != null) {
            menu.add(shareConfigMenuItem);
        }

        menu.addSeparator();

        final JMenu shareSavedMenu;

        if (shareConfigMenuItem != null) {
            shareSavedMenu = UIName.set(new JMenu(SHARE_MENU_ITEM), "GridMenuHelper.7");
            menu.add(shareSavedMenu);
        } else {
            shareSavedMenu = null;
        }

        JMenu deleteMenu = UIName.set(new JMenu(Actions.DELETE), "GridMenuHelper.1");
        menu.add(deleteMenu);

        // With no saved names, the Delete submenu (and Share submenu, if present) is still shown
        // but disabled.
        if (hasSavedGridNames) {
            cataloguer.process(new TosConfigurationProcessor<>(deleteMenu, this, GridCommand.DELETE));
            if (shareSavedMenu != null) {
                cataloguer.process(new TosConfigurationProcessor<>(shareSavedMenu, this, GridCommand.SHARE));
            }
        } else {
            deleteMenu.setEnabled(false);

            if (shareSavedMenu != null) {
                shareSavedMenu.setEnabled(false);
            }
        }
    }

    /**
     * Updates a grid configuration in the database.
     *
     * @param configKey  the name of grid
     * @param preferences the preferences to save
     */
    public void updateGridConfiguration(String configKey, Preferences preferences) {
        // Unlike the save dialog, this overwrites without confirmation and leaves currentGridName
        // unchanged.
        String configuration = LayoutConfigurationManager.exportAsString(preferences);
        userConfigurationsAgent.saveOrUpdateConfiguration(configKey, configuration);
    }

    /**
     * Creates an optional customization menu item; returns null by default.
     * Subclasses may override this method to provide the menu item.
     */
    protected JMenuItem createCustomizationItem() {
        return null;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only SpecialMenuItem sources are handled. The unchecked cast assumes they were built
        // with GridCommand, and for LOAD, DELETE and SHARE the item text is used as the
        // configuration key.
        if (e.getSource() instanceof SpecialMenuItem) {
            SpecialMenuItem<GridCommand> item = (SpecialMenuItem<GridCommand>) e.getSource();

            switch (item.getCommand()) {
                case SAVE:
                    // The layout is exported when Save is clicked, before the dialog opens. The
                    // dialog is prefilled with the current name, or with "Enter grid name" when it
                    // is null; after a delete the name is "", so the field starts empty.
                    String configurationString = buildConfigurationString();

                    // Prepare dialog
                    showSaveDialog(item, currentGridName == null ?
                            String.format(ENTER_GRID_NAME_MSG, GRID_NAMES.get(type)) :
                            currentGridName, configurationString);
                    break;

                case LOAD:
                    // Confirmed unless GRID_DONT_PROMPT_LOAD is set; the loaded configuration is
                    // delivered to the caller's listener.
                    if (confirm(item, UserProperty.GRID_DONT_PROMPT_LOAD)) {
                        userConfigurationsAgent.requestConfiguration(item.getText());
                    }
                    break;

                case DELETE:
                    if (confirm(item, UserProperty.GRID_DONT_PROMPT_DELETE)) {
                        userConfigurationsAgent.deleteConfiguration(item.getText());

                        // Deleting the layout that is currently shown empties the name and hides
                        // the label.
                        if (item.getText().equals(currentGridName)) {
                            setCurrentGridName("");
                        }
                    }
                    break;
                case SHARE:
                    // Sharing asks for no confirmation; the configuration goes to the sharing
                    // agent's listener.
                    userConfigurationsAgentForSharing.requestConfiguration(item.getText());
                    break;
            }
        }
    }

    public String getCurrentGridName() {
        return currentGridName;
    }

    /**
     * Null is shown as empty text. The label is visible exactly when its text is non-empty, so ""
     * hides it.
     */
    public void setCurrentGridName(String currentGridName) {
        this.currentGridName = currentGridName;
        this.shownGridName.setText(currentGridName != null ? currentGridName : "");
        this.shownGridName.setVisible(!this.shownGridName.getText().isEmpty());
    }

    /**
     * Clears the current grid name, disabling label visibility
     */
    public void clearNames() {
        // Unlike setCurrentGridName(""), this leaves the name null, so the next Save dialog shows
        // the "Enter ... name" prompt.
        shownGridName.setText("");
        shownGridName.setVisible(false);
        currentGridName = null;
    }

    /**
     * Saves the current grid name in the provided node for the specific configuration
     * This name will be restored when the same configuration is reloaded.
     */
    public void saveGridNameForConfiguration(Preferences node) {
        // A null or empty name writes nothing, so the node keeps whatever it already held under
        // CURRENT_GRID_NAME.
        if (currentGridName != null && !currentGridName.isEmpty()) {
            node.put(CURRENT_GRID_NAME, currentGridName);
        }
    }

    /**
     * Restores the grid name from the provided configuration node.
     * If there's no grid name associated with the configuration, leaves as is.
     */
    public void setGridNameFromConfiguration(Preferences node) {
        // A missing or empty entry leaves the current name untouched; callers that want it cleared
        // must call clearNames first.
        String configName = node.get(CURRENT_GRID_NAME, null);

        if (configName != null && !configName.isEmpty()) {
            setCurrentGridName(configName);
        }
    }

    @Override
    public String buildConfigurationString() {
        // Exports whatever the caller's listener reports as the live layout; this is used by Save
        // and by the SharedConfigBuilder, which receives this object as its string builder.
        return LayoutConfigurationManager.exportAsString(userConfigurationListener.getConfiguration());
    }

    private JMenuItem createShareConfigMenuItem() {
        // Sharing is offered only when the layout type stored in the context maps to a
        // shared-config type.
        SharedConfigType sharedConfigType =
                SharedConfigTypeHelper.getSharedConfigType(LayoutType.KEY.getValue(cd));

        if (sharedConfigType == null) {
            return null;
        }

        SharedConfigBuilder builder =
                new SharedConfigBuilder(sharedConfigType, this, gridScreenshotBuilder, userStudiesChecker);
        return ShareConfigMenuItemBuilder.buildMenuItem(cd, builder, null, GRID_NAMES.get(type), true);
    }

    private Set<String> getCustomGridNames() {
        // A null key set from the agent is turned into an empty set, so callers can test isEmpty()
        // safely.
        Set<String> configurationKeys = userConfigurationsAgent.getKeys();
        if (configurationKeys == null) {
            return Collections.emptySet();
        }
        return configurationKeys;
    }

    private void showSaveDialog(Component parent, String layoutName, String value) {
        // The set of names is read once when the dialog opens; it serves both the overwrite check
        // and the TextDialog.
        final Set<String> customGridNames = getCustomGridNames();

        final String title = String.format(SAVE_GRID_LAYOUT_MSG, GRID_TITLES.get(type));

        TextDialog.TextDialogAction action = (text, component) -> {
            // The name is trimmed before any check, so "  A " is saved as "A"; a blank name is
            // rejected.
            text = text.trim();
            if (text.isEmpty()) {
                return false;
            }
            // A new name is saved at once...
            if ((!text.equals(currentGridName) &&
                    !customGridNames.contains(text)) ||
                    // ...otherwise overwriting must be confirmed by user
                    confirm(component, UserProperty.GRID_DONT_PROMPT_OVERWRITE)) {

                // Reached for a new name, or for an overwrite the user confirmed. For example,
                // with current name "A" and saved {A, B}, typing "C" saves at once, while "A" or
                // "B" first asks unless GRID_DONT_PROMPT_OVERWRITE is set.
                String sharedLink = null;
                // If the grid sits in a detached frame that received a shared link, the link is
                // saved together with the configuration; otherwise the plain save is used.
                DetachedFrame fromFrame = DetachedFrame.KEY.getValue(cd);

                if (fromFrame != null) {
                    BaseSharedConfigCentral bscc = BaseSharedConfigCentral.lookup(cd);

                    if (bscc != null) {
                        sharedLink = bscc.getReceivedFrame(fromFrame.getFrameIndex()).orElse(null);
                    }
                }

                if (sharedLink == null) {
                    userConfigurationsAgent.saveOrUpdateConfiguration(text, value);
                } else {
                    try {
                        userConfigurationsAgent.saveOrUpdateConfiguration(text, sharedLink, value);
                    } catch (IOException e) {
                        // do nothing
                    }
                }

                // The fields are set directly instead of through setCurrentGridName; the trimmed
                // text is non-empty here, so forcing the label visible gives the same result.
                currentGridName = text;
                shownGridName.setText(currentGridName);
                shownGridName.setVisible(true);
                return true;
            }
            return false;
        };


        // The prefilled text comes from actionPerformed, and the existing names are handed to the
        // dialog together with the save action.
        TextDialog textDialog = new TextDialog(cd, title, layoutName, customGridNames, action);

        String gridName = GRID_NAMES.get(type);

        // One limit feeds both the too-long validator and the field's maximum length, so a name is
        // at most 80 characters.
        int length = 80;

        textDialog.addTextValidator(new EmptyTextValidator(String.format(ENTER_GRID_NAME_MSG, gridName)));
        textDialog.addTextValidator(new TooLongTextValidator(String.format(GRID_NAME_TO_LONG_MSG, gridName), length));
        textDialog.setMaxTextLength(length);
        textDialog.setNameHint(SAVE_LAYOUT_AS);
        textDialog.show(parent);
    }

    private boolean confirm(Component parent, AbstractProperty.Bool promptProperty) {
        // A true property means "don't prompt", so the action counts as confirmed without showing
        // a dialog.
        if (UserProperties.get(cd, promptProperty)) {
            return true;
        }


        JCheckBox dontPrompt = UIName.set(new JCheckBox(DON_T_PROMPT_AGAIN), "GridMenuHelper.5");

        // The message and the checkbox are passed together as the dialog's message content.
        Object[] options = {
                capitalizeFirstChar(String.format(CONFIRMATION_TEXTS.get(promptProperty), GRID_NAMES.get(type))),
                dontPrompt};

        // Show dialog
        int result = Dialogs
                .showConfirm(SwingUtilities.windowForComponent(parent), options, CONFIRM, JOptionPane.OK_CANCEL_OPTION);

        // The checkbox state is stored whether OK or Cancel was pressed; once true, later calls
        // for this property return true with no dialog.
        UserProperties.set(cd, promptProperty, dontPrompt.isSelected());

        // JOptionPane.YES_OPTION and OK_OPTION are both 0, so this is true when OK was chosen.
        return result == JOptionPane.YES_OPTION;
    }

    private static String capitalizeFirstChar(String s) {
        // Null, empty and already-capitalized strings are returned as they are; only the first
        // character ever changes.
        if (s == null || s.isEmpty() || Character.isUpperCase(s.charAt(0))) {
            return s;
        } else {
            StringBuilder sb = new StringBuilder(s);
            sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
            return sb.toString();
        }
    }

    /**
     * Creates a list of menu items for managing symbols fo a symbols container.
     *
     * @param cd        the ContextDescriptor
     * @param container the symbols container
     * @param owner     the owner component
     * @return the list of menu items
     */
    public static List<JMenuItem> createSymbolsMenuItems(ContextDescriptor cd, SymbolsContainer container, Component owner) {
        // Watch list handling
        JMenu loadSymbols = UIName.set(new JMenu(LOAD_SYMBOLS_TO_CELLS), "GridMenuHelper.3");

        // Limits the watch-list submenu to these five groups.
        Set<WLSubMenuGroup> subMenus = EnumSet.of(WLSubMenuGroup.PUBLIC_AND_DYNAMIC, WLSubMenuGroup.SIMPLE_AND_INDUSTRIES,
                WLSubMenuGroup.MIDNIGHT_TRADER, WLSubMenuGroup.LOCAL, WLSubMenuGroup.SOCIAL_MEDIA);

        // Choosing a watch list loads its symbols into the container. Importing opens a
        // SimpleWatchListConfigurator and loads its symbols only when importSymbols reports
        // success.
        WatchListMenuConstructor.createWatchListMenu(cd, loadSymbols.getPopupMenu(),
                new WatchListMenuConstructor.WatchListMenuListener(cd, null, owner, null) {
                    @Override
                    public void selectWatchList(int watchListId) {
                        container.loadSymbolsFromWatchList(watchListId);
                    }

                    @Override
                    public void importSymbols(int watchListId) {
                        SimpleWatchListConfigurator configurator =
                                UIName.set(new SimpleWatchListConfigurator(this.cd),
                                        "GridMenuHelper.4");

                        if (configurator.importSymbols(owner)) {
                            container.loadSymbols(configurator.getSymbols());
                        }
                    }
                }, 0, true, subMenus, WatchListMenuMode.SIMPLE);


        // Clearing symbols.
        JMenuItem clear = UIName.set(new JMenuItem(CLEAR_SYMBOLS), "GridMenuHelper.8");

        // Clearing and reordering call the container directly, with no confirmation.
        clear.addActionListener(e -> container.clearSymbols());

        // Reorder symbols.
        JMenuItem reorder = UIName.set(new JMenuItem(REORDER_CELLS_ALPHABETICALLY), "GridMenuHelper.6");

        reorder.addActionListener(e -> container.sortAlphabetically());

        // Arrays.asList returns a fixed-size list, so callers cannot add or remove items from it.
        return Arrays.asList(new JMenuItem[]{loadSymbols, clear, reorder});
    }
}
