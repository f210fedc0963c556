/*
 * Saves the set of open script tabs to layout preferences and restores it. storeConfiguration
 * joins the script names of all tabs in the tab model into one comma-separated string under a
 * single preference node. configure and loadConfiguration split that string and start editing each
 * name in stored order. switchFocusToScriptTab looks up a script by its current name in the global
 * open-tabs registry and, when a tab exists, brings its component to the front.
 */
package com.fenvetro.tos.ui.user.thinkscriptide;

import com.fenvetro.tos.thinkscript.gui.ScriptEditorConfigurationProvider;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLafOwner;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.facade.ScriptConfigurationProvider;
import com.fenvetro.toschart.ide.ThinkScriptIDEComponent;
import com.fenvetro.toschart.ide.ThinkScriptIDEOpenTabsRegistry;
import com.fenvetro.toschart.ide.ThinkScriptIdeClickStreamReporter;
import com.fenvetro.toschart.ide.ThinkScriptIdeTab;
import com.fenvetro.toschart.script.UserScriptsStorage;
import com.fenvetro.toschart.thinkscript.api.ChartSharingService;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

@SuppressWarnings("WeakerAccess")
public class ThinkScriptIDEToolsPanel extends ThinkScriptIDEComponent implements ConfigurableLayout {

    @NonNls
    private static final String LAYOUT_NAME = "ThinkScriptIDEToolsPanel";

    /**
     * The default is an empty string, so a preference set that lacks this key makes
     * loadConfiguration open nothing.
     */
    private static final Node<String> THINKSCRIPT_IDE_OPEN_TABS = Node.ofString("THINKSCRIPT_IDE_OPEN_TABS", "");
    /**
     * Names are joined and split on this separator, so a comma inside a script name yields
     * separate entries on load.
     */
    private static final String TAB_NAMES_SEPARATOR = ",";

    public ThinkScriptIDEToolsPanel(ThinkScriptLafOwner lafOwner,
                                    JPanel welcomePane,
                                    UserScriptsStorage userScriptsStorage,
                                    ScriptEditorConfigurationProvider editorConfigurationProvider,
                                    ScriptConfigurationProvider scriptConfigurationProvider,
                                    ChartSharingService sharingService,
                                    ThinkScriptIdeClickStreamReporter clickStreamReporter) {
        super(lafOwner, welcomePane, userScriptsStorage, editorConfigurationProvider, scriptConfigurationProvider, sharingService, clickStreamReporter);
    }

    private String getOpenTabsNames() {
        return thinkScriptIdeTabsModel.getAllTabs().stream().map(ThinkScriptIdeTab::getScriptName).collect(Collectors.joining(TAB_NAMES_SEPARATOR));
    }

    /**
     * Blank or whitespace-only values are skipped. Otherwise each piece is passed to
     * startElementEditing untrimmed and in order, so "A,B," opens "A" then "B", because
     * String.split drops trailing empty strings.
     */
    public void loadConfiguration(Preferences node) {
        String openTabNames = node.get(THINKSCRIPT_IDE_OPEN_TABS);
        if (!openTabNames.trim().isEmpty()) {
            String[] scriptsNames = openTabNames.split(TAB_NAMES_SEPARATOR);
            for (String script : scriptsNames) {
                startElementEditing(script);
            }
        }
    }

    /**
     * Removes every tab from the model by its script id rather than by name.
     */
    public void closeAllTabs() {
        List<ThinkScriptIdeTab> allTabs = thinkScriptIdeTabsModel.getAllTabs();
        for (ThinkScriptIdeTab tab : allTabs) {
            thinkScriptIdeTabsModel.deleteTab(tab.getScriptId());
        }
    }

    /**
     * Returns the registered tab after raising its component, or empty when no tab with the
     * script's current name is registered.
     */
    @Override
    protected Optional<ThinkScriptIdeTab> switchFocusToScriptTab(ScriptCode sc) {
        Optional<ThinkScriptIdeTab> alreadyOpen = ThinkScriptIDEOpenTabsRegistry.getInstance().findTab(sc.getCurrentName());
        if (alreadyOpen.isPresent()) {
            Util.toFront(alreadyOpen.get().getComponent());
            return alreadyOpen;
        } else return Optional.empty();
    }

    /**
     * Overwrites the stored list with the tabs that are open now; with no tabs the stored value
     * becomes an empty string.
     */
    @Override
    public void storeConfiguration(Preferences node) {
        node.put(THINKSCRIPT_IDE_OPEN_TABS, getOpenTabsNames());
    }

    @Override
    public void configure(Preferences node) {
        loadConfiguration(node);
    }

    @Override
    public String getLayoutName() {
        return LAYOUT_NAME;
    }

}
