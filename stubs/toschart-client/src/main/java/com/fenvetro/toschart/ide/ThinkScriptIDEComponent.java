// Stand-in for the chart engine (com.fenvetro.toschart): the thinkScript editor.
package com.fenvetro.toschart.ide;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.gui.ScriptEditorConfigurationProvider;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLaf;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLafOwner;
import com.fenvetro.tos.thinkscript.util.PatternWizardUtils;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.facade.ScriptConfigurationProvider;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.script.UserScriptsStorage;
import com.fenvetro.toschart.thinkscript.api.ChartSharingService;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

/**
 * The thinkScript editor component, with the dialog that asks what to do with unsaved scripts.
 * The stand-in shows the welcome pane while no script is open, else one tab with a plain text
 * editor per user script; saving a tab stores its code in the user's scripts.
 */
public class ThinkScriptIDEComponent extends JPanel {
    private static final int SAVE = 0;
    private static final int DISCARD = 1;
    private static final String SAVE_BUTTON =
        LocalizerHook.getString_u("toschart.ide.ThinkScriptIDEComponent.SaveButton", "Save");
    private static final String DONT_SAVE_BUTTON =
        LocalizerHook.getString_u("toschart.ide.ThinkScriptIDEComponent.DontSaveButton", "Don't Save");
    private static final String WELCOME_CARD = "welcome";
    private static final String TABS_CARD = "tabs";

    /**
     * The tabs open in this editor.
     */
    protected final ThinkScriptIdeTabsModel thinkScriptIdeTabsModel = new ThinkScriptIdeTabsModel(this::removeTab);

    private final CardLayout cards = new CardLayout();
    private final JTabbedPane tabbedPane = new JTabbedPane();
    private final UserScriptsStorage userScriptsStorage;
    private ThinkScriptLafOwner lafOwner;

    public ThinkScriptIDEComponent(ThinkScriptLafOwner lafOwner, JPanel welcomePane, UserScriptsStorage userScriptsStorage,
                                   ScriptEditorConfigurationProvider editorConfigurationProvider,
                                   ScriptConfigurationProvider scriptConfigurationProvider,
                                   ChartSharingService sharingService,
                                   ThinkScriptIdeClickStreamReporter clickStreamReporter) {
        this.lafOwner = lafOwner;
        this.userScriptsStorage = userScriptsStorage;
        setLayout(cards);
        add(welcomePane, WELCOME_CARD);
        add(tabbedPane, TABS_CARD);
        cards.show(this, WELCOME_CARD);
    }

    /**
     * Opens the user script of the name in a tab, or brings its open tab to front; a name with no
     * user script opens nothing.
     */
    public void startElementEditing(String scriptName) {
        Optional<ScriptCode> script = userScriptsStorage.findUserScriptByName(scriptName);
        if (!script.isPresent() || switchFocusToScriptTab(script.get()).isPresent()) {
            return;
        }
        EditorTab tab = new EditorTab(script.get());
        thinkScriptIdeTabsModel.addTab(tab);
        ThinkScriptIDEOpenTabsRegistry.getInstance().addTab(tab);
        tabbedPane.addTab(tab.getScriptName(), tab.getComponent());
        tabbedPane.setSelectedComponent(tab.getComponent());
        cards.show(this, TABS_CARD);
    }

    /**
     * Selects this editor's tab of the script, if one is open, and returns it.
     */
    protected Optional<ThinkScriptIdeTab> switchFocusToScriptTab(ScriptCode sc) {
        for (ThinkScriptIdeTab tab : thinkScriptIdeTabsModel.getAllTabs()) {
            if (tab.getScriptId().equals(sc.getId())) {
                tabbedPane.setSelectedComponent(tab.getComponent());
                return Optional.of(tab);
            }
        }
        return Optional.empty();
    }

    /**
     * Closes every tab without saving.
     */
    public void reset() {
        for (ThinkScriptIdeTab tab : thinkScriptIdeTabsModel.getAllTabs()) {
            thinkScriptIdeTabsModel.deleteTab(tab.getScriptId());
        }
    }

    /**
     * Draws the open and later tabs with the new look.
     */
    public void updateLaf(ThinkScriptLafOwner lafOwner) {
        this.lafOwner = lafOwner;
        for (ThinkScriptIdeTab tab : thinkScriptIdeTabsModel.getAllTabs()) {
            ((EditorTab) tab).applyLaf();
        }
    }

    private void removeTab(ThinkScriptIdeTab tab) {
        ThinkScriptIDEOpenTabsRegistry.getInstance().removeTab(tab);
        tabbedPane.remove(tab.getComponent());
        if (tabbedPane.getTabCount() == 0) {
            cards.show(this, WELCOME_CARD);
        }
    }

    /**
     * One user script in a text editor; the script's code as last saved is kept to tell whether
     * the editor holds changes.
     */
    private class EditorTab implements ThinkScriptIdeTab {
        private final JTextArea textArea;
        private final JScrollPane component;
        private ScriptCode script;

        EditorTab(ScriptCode script) {
            this.script = script;
            this.textArea = new JTextArea(script.getBody());
            this.component = new JScrollPane(textArea);
            applyLaf();
        }

        void applyLaf() {
            ThinkScriptLaf laf = lafOwner == null ? null : lafOwner.getThinkScriptLaf();
            if (laf == null) {
                return;
            }
            Font font = laf.getControlsFont();
            if (font != null) {
                textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, font.getSize()));
            }
            if (laf.getThinkScriptColor("default") != null) {
                textArea.setForeground(laf.getThinkScriptColor("default"));
            }
            if (laf.getSelectionBackground() != null) {
                textArea.setSelectionColor(laf.getSelectionBackground());
            }
        }

        @Override
        public boolean isCurrentScriptStateSaved() {
            return textArea.getText().equals(script.getBody());
        }

        @Override
        public void save() {
            String body = textArea.getText();
            ScriptEssence essence = script.getEssence();
            script = new ScriptCode(script.getCurrentName(), new ScriptEssence(essence.getName(), body, essence.takeScriptType()));
            userScriptsStorage.saveScript(script, PatternWizardUtils.isUserCandlestick(body));
        }

        @Override
        public String getScriptId() {
            return script.getId();
        }

        @Override
        public String getScriptName() {
            return script.getCurrentName();
        }

        @Override
        public JComponent getComponent() {
            return component;
        }
    }

    /**
     * Asks whether to save the unsaved tabs before closing, with Save, Don't Save and Cancel.
     */
    public static boolean saveChangesDialog(Component parent, String title, String text,
                                            Collection<ThinkScriptIdeTab> unsavedTabs) {
        return saveChangesDialog(parent, title, text, new Object[] {SAVE_BUTTON, DONT_SAVE_BUTTON, StringConstants.CANCEL_BUTTON},
            unsavedTabs, new JComponent[0]);
    }

    /**
     * Shows the text and the extra components with the three buttons, in the order save, discard,
     * cancel. Save saves every tab given; discard leaves them. Returns true when the user saved and
     * all the tabs are saved now, or discarded; false when the user cancelled or closed the dialog.
     */
    public static boolean saveChangesDialog(Component parent, String title, String text, Object[] buttons,
                                            Collection<ThinkScriptIdeTab> unsavedTabs, JComponent[] components) {
        List<Object> message = new ArrayList<>();
        message.add(text);
        message.addAll(Arrays.asList(components));
        int choice = JOptionPane.showOptionDialog(parent, message.toArray(), title,
            JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, buttons, buttons[SAVE]);
        if (choice == SAVE) {
            unsavedTabs.forEach(ThinkScriptIdeTab::save);
            return unsavedTabs.stream().allMatch(ThinkScriptIdeTab::isCurrentScriptStateSaved);
        }
        return choice == DISCARD;
    }
}
