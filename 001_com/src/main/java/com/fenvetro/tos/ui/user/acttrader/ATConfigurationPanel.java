/*
 * Builds the active trader bracket panel: an order setup area on top, then up to four stacked
 * setup components (an OCO stop setup plus three level setups), with a save-template button beside
 * them. Configuration arrives in three ways: through the context's CONFIGURATION_DESCRIPTOR
 * property (a level item, a template name or a preferences node), through
 * configure/loadConfiguration from stored layout preferences, and through the save button, which
 * stores the model into the template holder. An EventController marks a load in progress so that
 * descriptor changes fired by that load are not applied again. Each load ends by raising the
 * template-modified flag, whose listener shows or hides the save button.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.util.validator.EmptyTextValidator;
import com.fenvetro.tos.ui.seahorselaf.util.validator.TooLongTextValidator;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.textdialog.TextDialog;
import com.fenvetro.tos.ui.user.util.QuantityUpDownModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NonNls;

/**
 * The AT brackets panel.
 */
public class ATConfigurationPanel extends JPanel implements ConfigurableLayout {
    /**
     * Returned by getLayoutName.
     */
    @NonNls
    private static final String NAME = "ATConfigurationPanel";
    //Order of visual components is important
    private static final int PRIMARY_SETUP = 1;
    /**
     * Map key of the OCO stop setup; the TreeMap orders keys ascending, so key 0 puts this setup
     * before the primary setup (1) and levels 2 and 3 when they are added to the tables panel.
     */
    private static final int OCO_STOP_SETUP = 0;

    /**
     * Preferences key naming a LevelItem constant; loadConfigurationImpl prefers it over LEVELS
     * and falls back to SINGLE for names that are not constants.
     */
    @NonNls
    static final String TEMPLATE = "TEMPLATE";
    /**
     * Written by storeConfiguration; when present, loadConfiguration first resolves the template
     * with this name and then overlays the node itself.
     */
    private static final Node<String> CONFIGURATION_NAME = Node.ofString("CONFIGURATION_NAME");
    /**
     * Default 0 lands in the switch's default branch, giving SINGLE mode.
     */
    private static final Node<Integer> LEVELS = Node.ofInteger("LEVELS", 0);

    /**
     * Tooltip of the save button.
     */
    public static final String SAVE_CUSTOM_ORDER_TEMPLATE = LocalizerHook.getString_u(
            "userbase.acttrader.ATConfigurationPanel.SaveCustomOrderTemplate",
            "Save Custom Order Template"
    );
    /**
     * Prompt shown in the template name dialog.
     */
    public static final String INPUT_NAME_FOR_THIS_TEMPLATE = LocalizerHook.getString_u(
            "userbase.acttrader.ATConfigurationPanel.InputNameForThisTemplate",
            "Input name for this template"
    );
    /**
     * Confirmation text shown before an existing template is overwritten.
     */
    public static final String TEMPLATE_WARNING = LocalizerHook.getString_u(
            "userbase.acttrader.ATConfigurationPanel.TemplateWarning",
            "Template with the same name already exists. Do you really want to replace it?"
    );

    /**
     * Keys 0 to 3: 0 is the OCO stop setup, 1 the primary setup (level index 0), and 2 and 3 the
     * setups with level indexes 1 and 2.
     */
    private final Map<Integer, ActiveTraderOrderSetup> levelComponents = new TreeMap<>();

    private final ContextDescriptor cd;
    private final JPanel top;
    /**
     * Entered for the length of loadConfigurationImpl; applyConfiguration checks busy() so
     * descriptor changes made during a load are ignored.
     */
    private final EventController configuration = new EventController();
    /**
     * Used both by the too-long validator and as the dialog's text field limit.
     */
    private static final int MAX_TEMPLATE_NAME_LENGTH = 30;
    private final JButton save;

    /**
     * The model under ATConfigurationModel.KEY must already be set in cd, since the last step
     * reads its levels without a null check.
     */
    public ATConfigurationPanel(ContextDescriptor cd, JPanel parentOrderPanel) {
        super(new EnhancedGridBagLayout());
        this.cd = cd;

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.;

        top = UIName.set(new JPanel(new BorderLayout()), "ATConfigurationPanel.2");
        top.add(parentOrderPanel, BorderLayout.CENTER);
        add(top, gbc);
        levelComponents.put(OCO_STOP_SETUP, new ActiveTraderOCOStopSetup(cd));
        levelComponents.put(PRIMARY_SETUP, new ActiveTraderOrderSetup(cd, 0));
        // Keys 2 and 3 get level indexes 1 and 2.
        for (int levelIndex = 2; levelIndex <= 3; levelIndex++) {
            levelComponents.put(levelIndex, new ActiveTraderOrderSetup(cd, levelIndex - 1));
        }

        // Registered without an initial fire, so it reacts only to later descriptor changes.
        cd.addListener(ATConfigurationModel.CONFIGURATION_DESCRIPTOR, new PropertyListener() {
            @Override
            public void propertyFired(PropertyKey<?> key) {
                applyConfiguration(ATConfigurationModel.CONFIGURATION_DESCRIPTOR.getValue(cd));
            }
        });

        save = UIName.set(new IconButton(SeahorseIconsCache.getIcon(IconFontCharacter.SAVE_TEMPLATE)), "ATConfigurationPanel.1");
        save.setToolTipText(SAVE_CUSTOM_ORDER_TEMPLATE);
        save.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                TextDialog dialog = new TextDialog(cd, INPUT_NAME_FOR_THIS_TEMPLATE, "",
                    new TextDialog.TextDialogAction() {
                        @Override
                        public boolean applyText(String text, Component parent) {
                            if (text != null) {
                                // The name is trimmed before the overwrite check and before
                                // saving.
                                text = text.trim();
                                String name = ATConfigurationModel.CONFIGURATION_DESCRIPTOR.getValue(cd).toString();
                                // Saving under the name already selected skips the confirmation;
                                // only a different, existing name asks first.
                                if (!name.equals(text) &&
                                    BracketTemplateHolder.KEY.getValue(cd).isConfigurationExists(text)) {
                                    int result = Dialogs.showConfirm(save, TEMPLATE_WARNING, Dialogs.CONFIRM_TITLE,
                                        JOptionPane.YES_NO_OPTION);
                                    if (result != 0) {
                                        //only "YES" returns "zero" value
                                        return false;
                                    }
                                }
                                // Snapshot of the current model, stored under the entered name.
                                Preferences configuration = new LayoutPreferences();
                                storeConfigurationImpl(configuration);
                                BracketTemplateHolder.KEY.getValue(cd).addConfiguration(text, configuration);
                                //do it on the very end: it may reset the configuration
                                ATConfigurationModel.CONFIGURATION_DESCRIPTOR.setValue(cd, text);
                                // Hidden because the current state has just been saved.
                                save.setVisible(false);
                            }
                            // Returns false when the text is null or the user declined the
                            // overwrite.
                            return text != null;
                        }
                    }, false
                );
                dialog.addTextValidator(new EmptyTextValidator(TextDialog.NAME_IS_EMPTY));
                dialog.addTextValidator(new TooLongTextValidator(TextDialog.NAME_IS_TOO_LONG,
                    MAX_TEMPLATE_NAME_LENGTH));
                dialog.setMaxTextLength(MAX_TEMPLATE_NAME_LENGTH);
                dialog.show(save);
            }
        });
        // Fired on registration as well, so the button's visibility is set at once; with no model
        // the visibility is left unchanged.
        cd.addAndFireListener(ATConfigurationModel.TEMPLATE_MODIFICATED_KEY, key -> {
            ATConfigurationModel model = ATConfigurationModel.KEY.getValue(cd);
            if (model != null) {
                save.setVisible(model.isModified());
            }
        });

        JPanel tablesPanel = UIName.set(new JPanel(new EnhancedGridBagLayout()), "ATConfigurationPanel.6");
        // values() follows key order 0, 1, 2, 3, so the OCO setup is on top.
        for (ActiveTraderOrderSetup setup : levelComponents.values()) {
            tablesPanel.add(setup.getContent(), gbc);
        }
        JPanel saveButtonPanel = UIName.set(new JPanel(new BorderLayout()), "ATConfigurationPanel.3");
        saveButtonPanel.add(save, BorderLayout.NORTH);
        JPanel tablesAndSaveButton = UIName.set(new JPanel(new BorderLayout()), "ATConfigurationPanel.4");
        tablesAndSaveButton.add(tablesPanel, BorderLayout.CENTER);
        tablesAndSaveButton.add(saveButtonPanel, BorderLayout.EAST);
        add(tablesAndSaveButton, gbc);

        // Each quantity change makes the model redistribute the quantity across levels; it is also
        // fired once on registration and skipped while no model exists.
        cd.addAndFireListener(QuantityUpDownModel.QTY_VALUE_KEY, new PropertyListener() {
            @Override
            public void propertyFired(PropertyKey<?> key) {
                if (ATConfigurationModel.KEY.getValue(cd) == null) {
                    return;
                }
                ATConfigurationModel.KEY.getValue(cd).distributeQty();
            }
        });

        setLevels(ATConfigurationModel.KEY.getValue(cd).getLevels());
    }

    /**
     * Dispatches on the descriptor type. A LevelItem such as TWO_LEVELS becomes a preferences node
     * with TEMPLATE set to TWO_LEVELS; a String is looked up in the template holder; a Preferences
     * node is loaded as is. Events are not fired, so the descriptor is not set again; any other
     * type throws IllegalArgumentException.
     */
    private void applyConfiguration(Object configurationDescriptor) {
        if (!configuration.busy() && configurationDescriptor != null) {
            if (configurationDescriptor instanceof ATConfigurationModel.LevelItem) {
                Preferences preferences = new LayoutPreferences();
                preferences.put(TEMPLATE, ((ATConfigurationModel.LevelItem) configurationDescriptor).name());
                loadConfigurationImpl(preferences, false);
            } else if (configurationDescriptor instanceof String) {
                BracketTemplateHolder templateHolder = BracketTemplateHolder.KEY.getValue(cd);
                if (templateHolder != null) {
                    loadConfigurationImpl(templateHolder.getConfiguration((String) configurationDescriptor), false);
                }
            } else if (configurationDescriptor instanceof Preferences) {
                loadConfigurationImpl((Preferences) configurationDescriptor, false);
            } else {
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Adds a north row that reparents parentOrderPanel (Swing removes a component from its
     * previous container) and takes the CENTER slot of top.
     */
    public ATConfigurationPanel(ContextDescriptor cd, JComponent qty,
                                OrderSetupPanel.AutoSendCheckbox autoSend, JPanel tifPanel, JPanel parentOrderPanel) {
        this(cd, parentOrderPanel);
        top.add(createNorth(autoSend, tifPanel, qty, parentOrderPanel), BorderLayout.CENTER);
    }

    /**
     * Shows setups 1 through level and hides level + 1 through 3, e.g. level 2 shows keys 1 and 2
     * and hides 3; a level of 0 hides all three. The OCO setup follows isOCO, and the model is
     * then told the new levels.
     */
    private void setLevels(ATConfigurationModel.LevelItem levels) {
        ATConfigurationModel model = ATConfigurationModel.KEY.getValue(cd);
        for (int i = 1; i <= levels.level; i++) {
            levelComponents.get(i).getContent().setVisible(true);
        }
        for (int i = levels.level + 1; i <= 3; i++) {
            levelComponents.get(i).getContent().setVisible(false);
        }
        levelComponents.get(0).getContent().setVisible(levels.isOCO);
        model.setLevels(levels);
    }

    private static JPanel createNorth(JCheckBox autoSend, JPanel tifPanel, JComponent qty, JPanel parentOrderPanel) {
        // hidemode 3 makes hidden components take no space; pushx, right keeps the quantity
        // control at the right edge.
        JPanel panel = UIName.set(new JPanel(new MigLayout("insets 0 5, gap 5:20 0, hidemode 3")), "ATConfigurationPanel.5");
        panel.add(parentOrderPanel, "");
        panel.add(autoSend, "");
        panel.add(tifPanel, "");
        panel.add(qty, "pushx, right");
        return panel;
    }

    @Override
    public void configure(Preferences node) {
        loadConfiguration(node);
    }

    /**
     * With no model in the context the node is left unchanged.
     */
    private void storeConfigurationImpl(Preferences node) {
        ATConfigurationModel model = ATConfigurationModel.KEY.getValue(cd);
        if (model != null) {
            model.storeConfiguration(node);
        }
    }

    /**
     * Saves the descriptor as a name: a String as is, a LevelItem as its constant name, and
     * anything else (including null or a Preferences node) as SINGLE.
     */
    @Override
    public void storeConfiguration(Preferences node) {
        Object descriptor = ATConfigurationModel.CONFIGURATION_DESCRIPTOR.getValue(cd);
        if (descriptor instanceof String) {
            node.put(CONFIGURATION_NAME, (String) descriptor);
        } else if (descriptor instanceof ATConfigurationModel.LevelItem) {
            node.put(CONFIGURATION_NAME, ((ATConfigurationModel.LevelItem) descriptor).name());
        } else {
            node.put(CONFIGURATION_NAME, ATConfigurationModel.LevelItem.SINGLE.name());
        }
        storeConfigurationImpl(node);
    }

    /**
     * With no stored name the node is loaded directly with events. With a name, the template is
     * loaded first with events, so the descriptor is set, and then the node is overlaid without
     * events so its own values win.
     */
    public void loadConfiguration(Preferences node) {
        String configuration = node.get(CONFIGURATION_NAME);
        if (configuration == null) {
            loadConfigurationImpl(node, true);
        } else {
            loadConfigurationImpl(getConfigurationByName(configuration, node), true);
            loadConfigurationImpl(node, false);
        }
    }

    /**
     * Returns the stored template when templates are loaded and the name exists. Otherwise it
     * registers a listener that retries once loading finishes, and returns a placeholder with
     * TEMPLATE set to the name, which selects the matching LevelItem mode or SINGLE.
     */
    private Preferences getConfigurationByName(String name, Preferences node) {
        if (Boolean.TRUE.equals(BracketTemplateHolder.LOADED.getValue(cd)) &&
            BracketTemplateHolder.KEY.getValue(cd).isConfigurationExists(name)) {
            return BracketTemplateHolder.KEY.getValue(cd).getConfiguration(name);
        }
        // If templates are already loaded but the name is missing, this fires immediately, finds
        // nothing and removes itself.
        cd.addAndFireListener(BracketTemplateHolder.LOADED, templateLoadListener(name, node));
        Preferences preferences = new LayoutPreferences();
        preferences.put(TEMPLATE, name);
        return preferences;
    }

    /**
     * Once LOADED is true, it sets the descriptor to the template name if that template exists
     * (applyConfiguration then loads it) and overlays the saved node without events. It
     * unregisters after the first loaded event, whether or not the template was found.
     */
    private PropertyListener templateLoadListener(final String confName, final Preferences node) {
        return new PropertyListener() {
            @Override
            public void propertyFired(PropertyKey<?> key) {
                if (BracketTemplateHolder.LOADED.getValue(cd) != null &&
                    BracketTemplateHolder.LOADED.getValue(cd)) {
                    if (BracketTemplateHolder.KEY.getValue(cd).isConfigurationExists(confName)) {
                        ATConfigurationModel.CONFIGURATION_DESCRIPTOR.setValue(cd, confName);
                        loadConfigurationImpl(node, false);
                    }
                    cd.removeListener(BracketTemplateHolder.LOADED, this);
                }
            }
        };
    }

    /**
     * The OCO setup reads the "OCO_STOP" subnode, the primary setup reads the node itself, and
     * levels 2 and 3 read "_2" and "_3". The mode comes from TEMPLATE if present; otherwise it
     * comes from LEVELS and is forced to SINGLE when the model reports no brackets enabled.
     */
    private void loadConfigurationImpl(@NonNls Preferences node, boolean fireEvents) {
        configuration.enter();
        try {
            levelComponents.get(0).configure(node.node("OCO_STOP"));
            levelComponents.get(1).configure(node);

            for (int levelIndex = 2; levelIndex <= 3; levelIndex++) {
                levelComponents.get(levelIndex).configure(node.node("_" + levelIndex));
            }
            ATConfigurationModel.LevelItem type;
            String template = node.get(TEMPLATE, null);
            if (template != null) {
                try {
                    type = ATConfigurationModel.LevelItem.valueOf(template);
                } catch (IllegalArgumentException ignored) {
                    //unknown template names fall back to single mode
                    type = ATConfigurationModel.LevelItem.SINGLE;
                }
            } else {
                // Only 1, 2 and 3 map to level items; any other stored value gives SINGLE.
                int level = node.get(LEVELS);
                switch (level) {
                    case 1:
                        type = ATConfigurationModel.LevelItem.ONE_LEVEL;
                        break;
                    case 2:
                        type = ATConfigurationModel.LevelItem.TWO_LEVELS;
                        break;
                    case 3:
                        type = ATConfigurationModel.LevelItem.THREE_LEVELS;
                        break;
                    default:
                        type = ATConfigurationModel.LevelItem.SINGLE;
                        break;
                }
                //enable single mode. Because brackets are disabled.
                ATConfigurationModel model = ATConfigurationModel.KEY.getValue(cd);
                if (!model.anyBracketsEnabled()) {
                    type = ATConfigurationModel.LevelItem.SINGLE;
                }
            }
            setLevels(type);
            // The descriptor is set while the controller is still busy, so this panel's own
            // descriptor listener does not reload it; a NAME in the node takes precedence over the
            // level item.
            if (fireEvents) {
                String name = node.get(BracketTemplateHolder.NAME);
                if (name == null) {
                    ATConfigurationModel.CONFIGURATION_DESCRIPTOR.setValue(cd, type);
                } else {
                    ATConfigurationModel.CONFIGURATION_DESCRIPTOR.setValue(cd, name);
                }
            }
        } finally {
            // Runs even if loading throws; the modified flag is raised after leaving so the save
            // button's listener sees a finished load.
            configuration.leave();
            ATConfigurationModel.TEMPLATE_MODIFICATED_KEY.setValue(cd, true);
        }
    }

    @Override
    public String getLayoutName() {
        return NAME;
    }
}
