// Stand-in for the chart engine (com.fenvetro.toschart): the thinkScript editor.
package com.fenvetro.toschart.ide;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.PredefinedScriptCollection;
import com.fenvetro.tos.thinkscript.ThinkScriptCompilingHelper;
import com.fenvetro.tos.thinkscript.exceptions.ScriptingException;
import com.fenvetro.tos.thinkscript.gui.ScriptCollectionWithUserScripts;
import com.fenvetro.tos.thinkscript.gui.ScriptEditorConfigurationProvider;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLaf;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLafOwner;
import com.fenvetro.tos.thinkscript.script.ScriptType;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.util.PatternWizardUtils;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.facade.ScriptConfigurationProvider;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.script.UserScriptsStorage;
import com.fenvetro.toschart.thinkscript.api.ChartSharingService;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

/**
 * The thinkScript editor component, with the dialog that asks what to do with unsaved scripts.
 * The stand-in lists the user's scripts in a pane on the left, under a "+" button that creates a new
 * one; it shows the welcome pane while no script is open, else one tab with a plain text editor per
 * user script. A tab's Save compiles its code: the errors are shown under the editor, and code that
 * compiles is stored in the user's scripts.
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

    private static final String NEW_SCRIPT_NAME = "NewScript";
    private static final String NEW_SCRIPT_BODY = "plot Data = close;";

    private final CardLayout cards = new CardLayout();
    private final JPanel center = new JPanel(cards);
    private final JTabbedPane tabbedPane = new JTabbedPane();
    private final DefaultListModel<String> scriptNames = new DefaultListModel<>();
    private final UserScriptsStorage userScriptsStorage;
    private ThinkScriptLafOwner lafOwner;

    public ThinkScriptIDEComponent(ThinkScriptLafOwner lafOwner, JPanel welcomePane, UserScriptsStorage userScriptsStorage,
                                   ScriptEditorConfigurationProvider editorConfigurationProvider,
                                   ScriptConfigurationProvider scriptConfigurationProvider,
                                   ChartSharingService sharingService,
                                   ThinkScriptIdeClickStreamReporter clickStreamReporter) {
        this.lafOwner = lafOwner;
        this.userScriptsStorage = userScriptsStorage;
        setLayout(new BorderLayout());
        center.add(welcomePane, WELCOME_CARD);
        center.add(tabbedPane, TABS_CARD);
        cards.show(center, WELCOME_CARD);
        add(center, BorderLayout.CENTER);

        JList<String> list = new JList<>(scriptNames);
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (list.getSelectedValue() != null) {
                    startElementEditing(list.getSelectedValue());
                }
            }
        });
        JButton newScript = new JButton("+");
        newScript.addActionListener(e -> createScript());
        JPanel scripts = new JPanel(new BorderLayout());
        scripts.add(newScript, BorderLayout.NORTH);
        scripts.add(new JScrollPane(list), BorderLayout.CENTER);
        scripts.setPreferredSize(new Dimension(200, 0));
        add(scripts, BorderLayout.WEST);
        refreshScripts();
    }

    /**
     * Lists the user's scripts anew.
     */
    public void refreshScripts() {
        scriptNames.clear();
        userScriptsStorage.getUserScriptsNames().forEach(scriptNames::addElement);
    }

    /**
     * Creates a new user script with a name no script has and opens it.
     */
    public void createScript() {
        int number = 1;
        while (userScriptsStorage.containsName(NEW_SCRIPT_NAME + number)) {
            number++;
        }
        ScriptCode script = ScriptCode.generateNewId(NEW_SCRIPT_NAME + number, NEW_SCRIPT_BODY, ScriptType.STUDY);
        userScriptsStorage.saveScript(script, false);
        refreshScripts();
        startElementEditing(script.getCurrentName());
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
        cards.show(center, TABS_CARD);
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
            cards.show(center, WELCOME_CARD);
        }
    }

    /**
     * One user script in a text editor; the script's code as last saved is kept to tell whether
     * the editor holds changes.
     */
    private class EditorTab implements ThinkScriptIdeTab {
        private final JTextArea textArea;
        private final JTextArea errorsArea = new JTextArea(4, 60);
        private final JPanel component = new JPanel(new BorderLayout());
        private ScriptCode script;

        EditorTab(ScriptCode script) {
            this.script = script;
            this.textArea = new JTextArea(script.getBody());
            errorsArea.setEditable(false);
            errorsArea.setLineWrap(true);
            JButton saveButton = new JButton(SAVE_BUTTON);
            saveButton.addActionListener(e -> save());
            JPanel south = new JPanel(new BorderLayout());
            south.add(new JScrollPane(errorsArea), BorderLayout.CENTER);
            south.add(saveButton, BorderLayout.EAST);
            component.add(new JScrollPane(textArea), BorderLayout.CENTER);
            component.add(south, BorderLayout.SOUTH);
            applyLaf();
        }

        /**
         * The errors the last save found in the code, empty when it compiled.
         */
        String getErrors() {
            return errorsArea.getText();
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

        /**
         * Compiles the code and stores it when it compiles; else shows its errors and keeps the code
         * stored before.
         */
        @Override
        public void save() {
            String body = textArea.getText();
            GenerationResult generated = ThinkScriptCompilingHelper.getClass(script.getCurrentName(), body,
                ThinkScriptCompilingHelper.SCRIPT_COLUMNS_STRATEGY,
                new ScriptCollectionWithUserScripts(PredefinedScriptCollection.PREDEFINED_SCRIPT_COLLECTION,
                    userScriptsStorage.toUserStudiesScriptSource()));
            if (generated.hasErrors()) {
                StringBuilder text = new StringBuilder();
                for (ScriptingException error : generated.getErrors().values()) {
                    Token[] tokens = error.getTokens();
                    if (text.length() > 0) {
                        text.append('\n');
                    }
                    text.append(error.getMessage());
                    if (tokens != null && tokens.length > 0 && tokens[0] != null) {
                        text.append(" at ").append(tokens[0].getBeginLine()).append(':').append(tokens[0].getBeginColumn());
                    }
                }
                errorsArea.setText(text.toString());
                return;
            }
            errorsArea.setText("");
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
