/*
 * Renders one arrow's conditions as a group box with a spinner per boundary, an add-condition
 * button and an enable toggle, all reading and writing through a ConditionPanelModel. Each user
 * action updates the model first, then runs the change listener, then calls updateFromModel, which
 * throws away every condition row and builds it again from the model's list. Spinners write
 * straight into the condition objects they were built from, so rows must be rebuilt whenever the
 * model's record is replaced. The add menu and add button allow at most one condition of each
 * type.
 */
package com.fenvetro.tos.ui.user.phasescores.datapointcustomization;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.label.FormPlaceholder;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.controls.panel.OperableGroupBox;
import com.fenvetro.tos.ui.seahorselaf.controls.SeahorseBox;
import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.seahorselaf.controls.button.PrimaryIconButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.CustomSpinner;
import com.fenvetro.tos.ui.seahorselaf.controls.label.KeyLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseBorderLayout;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorsePopupUtil;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresCondition;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresConditionType;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

class DatapointRecordConditionPanel extends OperableGroupBox {
    private static final String INTERVAL_FIELD = LocalizerHook.getString_u(
        "userbase.phasescores.datapointcustomization.DatapointRecordConditionPanel.IntervalField",
        "Interval field");
    private static final String LOWER_THAN_FIELD = LocalizerHook.getString_u(
        "userbase.phasescores.datapointcustomization.DatapointRecordConditionPanel.LowerThanField",
        "Lower than field");
    private static final String HIGHER_THAN_FIELD = LocalizerHook.getString_u(
        "userbase.phasescores.datapointcustomization.DatapointRecordConditionPanel.HigherThanField",
        "Higher than field");
    private static final String FROM_LABEL = LocalizerHook.getString_u(
        "userbase.phasescores.datapointcustomization.DatapointRecordConditionPanel.FromLabel",
        "From:");
    private static final String TO_LABEL = LocalizerHook.getString_u(
        "userbase.phasescores.datapointcustomization.DatapointRecordConditionPanel.ToLabel",
        "To:");
    private static final String HIGHER_THAN_LABEL = LocalizerHook.getString_u(
        "userbase.phasescores.datapointcustomization.DatapointRecordConditionPanel.HigherThanLabel",
        "Higher than:");
    private static final String LOWER_THAN_LABEL = LocalizerHook.getString_u(
        "userbase.phasescores.datapointcustomization.DatapointRecordConditionPanel.LowerThanLabel",
        "Lower than:"
    );
    private static final String ADD_CONDITION = LocalizerHook.getString_u(
        "userbase.phasescores.datapointcustomization.DatapointRecordConditionPanel.AddCondition",
        "Add condition"
    );
    private static final String NO_CONDITIONS_ADDED = LocalizerHook.getString_u(
        "userbase.phasescores.datapointcustomization.DatapointRecordConditionPanel.NoConditionsAdded",
        "No condition(s) added");

    /**
     * Shared by every instance; sets the size scheme of the content area that holds the condition
     * rows and the add button.
     */
    private static final SimpleLayoutSizeSchemeGetter CONTENT_SIZE_SCHEME_GETTER =
        new SimpleLayoutSizeSchemeGetter(16.8f, 19.3f);

    private final ConditionPanelModel model;
    private final Runnable changeListener;
    private JPanel conditions;
    private JButton addConditionButton;


    public DatapointRecordConditionPanel(ConditionPanelModel model, Runnable changeListener) {
        super(model.getHeader(), null);
        this.model = model;
        this.changeListener = changeListener;

        // Content must exist before updateFromModel, which fills the conditions container and
        // toggles addConditionButton; both stay null until createContent runs.
        setContent(createContent());
        updateFromModel();
        // Set after the first updateFromModel(), so showing the record's own state reports no
        // change while the dialog is still being built.
        setEnabledListener(enabled -> {
            model.setArrowEnabled(enabled);
            changeListener.run();
        });
    }

    private JPanel createContent() {
        CustomPanel content = new CustomPanel(new BorderLayout());
        content.add(conditions = new JPanel(), BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.add(createAddConditionButton(), BorderLayout.WEST);
        content.add(buttonPanel, BorderLayout.SOUTH);
        content.setLayoutSizeSchemeGetter(CONTENT_SIZE_SCHEME_GETTER);
        return content;
    }

    private JButton createAddConditionButton() {
        addConditionButton = new PrimaryIconButton(IconFontCharacter.MEDIUM_ADD, ADD_CONDITION);
        // The menu is rebuilt on each click so it lists only the types still missing at that
        // moment.
        addConditionButton.addActionListener(e -> SeahorsePopupUtil.popup(createAddConditionPopupMenu(), addConditionButton));
        return addConditionButton;
    }

    private JPopupMenu createAddConditionPopupMenu() {
        JPopupMenu popupMenu = new JPopupMenu();
        for (PhaseScoresConditionType conditionType: PhaseScoresConditionType.values()) {
            // Only absent types are offered; with a HIGHER_THAN condition already in the list, the
            // menu holds the remaining types but not that one.
            if (!hasConditionOfType(conditionType)) {
                popupMenu.add(createAddConditionMenuItem(conditionType));
            }
        }
        return popupMenu;
    }

    private JMenuItem createAddConditionMenuItem(PhaseScoresConditionType type) {
        JMenuItem item = new JMenuItem(getMenuItemName(type));
        item.addActionListener(e -> {
            // Model first, then the listener so the changed flag sees the new condition, then the
            // rebuild so its row appears.
            model.addCondition(createCondition(type));
            changeListener.run();
            updateFromModel();
        });
        return item;
    }

    /**
     * Only the boundaries a type uses are set, both to 0.0: HIGHER_THAN gets just from, LOWER_THAN
     * just to, and FROM_TO both, giving the interval 0.0 to 0.0.
     */
    private PhaseScoresCondition createCondition(PhaseScoresConditionType type) {
        PhaseScoresCondition condition = new PhaseScoresCondition(type);
        if (type != PhaseScoresConditionType.HIGHER_THAN) {
            condition.setTo(0.0);
        }
        if (type != PhaseScoresConditionType.LOWER_THAN) {
            condition.setFrom(0.0);
        }
        return condition;
    }

    private String getMenuItemName(PhaseScoresConditionType type) {
        switch (type) {
            case HIGHER_THAN: return HIGHER_THAN_FIELD;
            case LOWER_THAN: return LOWER_THAN_FIELD;
            case FROM_TO: return INTERVAL_FIELD;
            // A type with no case here makes building the add menu throw, so a new enum value
            // needs its own menu text here.
            default: throw new IllegalStateException("Unsupported type");
        }
    }

    public void updateFromModel() {
        recreateConditions();
        // Runs on construction and after each add, remove, successful save and restore, syncing
        // rows, enabled state and button with the current record.
        setGroupEnabled(model.isArrowEnabled());
        // As each type may appear once, the button turns off when the list holds as many
        // conditions as there are types; with three types and three conditions, 3 < 3 fails and it
        // is disabled.
        addConditionButton.setEnabled(model.getConditions().size() < PhaseScoresConditionType.values().length);
    }

    private void recreateConditions() {
        conditions.removeAll();
        if (model.getConditions().isEmpty()) {
            // An empty list shows a centered placeholder instead of rows.
            conditions.setLayout(new BorderLayout());
            conditions.add(new FormPlaceholder(NO_CONDITIONS_ADDED), BorderLayout.CENTER);
        } else {
            conditions.setLayout(new SeahorseVerticalLineLayout(1.5f, VerticalLineLayout.VAlign.TOP, VerticalLineLayout.HAlign.ALL));
            for (PhaseScoresCondition condition: model.getConditions()) {
                conditions.add(createSpinnerPanel(condition), 0f);
            }
        }
        // Swing does not lay out or repaint a container by itself after children are removed and
        // added.
        conditions.revalidate();
        conditions.repaint();
    }

    private JPanel createSpinnerPanel(PhaseScoresCondition condition) {
        PhaseScoresConditionType type = condition.getType();
        // An interval gets two spinners but only the to side carries a remove button, so one click
        // removes the whole condition.
        if (type == PhaseScoresConditionType.FROM_TO) {
            JPanel fromPanel = createNamedSpinnerPanel(condition, BoundaryType.FROM, FROM_LABEL, false);
            JPanel toPanel = createNamedSpinnerPanel(condition, BoundaryType.TO, TO_LABEL, true);
            JPanel panel = new JPanel(new SeahorseBorderLayout(1.0f, 0.0f));
            panel.add(fromPanel, BorderLayout.WEST);
            panel.add(toPanel, BorderLayout.CENTER);
            return panel;
        } else if (type == PhaseScoresConditionType.HIGHER_THAN) {
            // A lower bound lives in from and an upper bound in to, matching the fields
            // createCondition sets.
            return createNamedSpinnerPanel(condition, BoundaryType.FROM, HIGHER_THAN_LABEL, true);
        } else {
            return createNamedSpinnerPanel(condition, BoundaryType.TO, LOWER_THAN_LABEL, true);
        }
    }

    /**
     * Lays out the label, a small gap, then a last row with the spinner and, if requested, a
     * remove button anchored east.
     */
    private JPanel createNamedSpinnerPanel(PhaseScoresCondition condition, BoundaryType boundary, String label, boolean addRemoveButton) {
        CustomPanel panel = new CustomPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weighty = 0;
        gbc.weightx = 1;
        panel.add(new KeyLabel(label), gbc);

        panel.add(SeahorseBox.createVerticalStrut(0.4f), gbc);

        // spinner and optional remove button share the last row
        gbc.gridheight = GridBagConstraints.REMAINDER;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        panel.add(createSpinner(condition, boundary), gbc);
        if (addRemoveButton) {
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.anchor = GridBagConstraints.EAST;
            panel.add(createRemoveButton(condition), gbc);
        }
        return panel;
    }

    private JSpinner createSpinner(PhaseScoresCondition condition, BoundaryType boundary) {
        // Starts from whichever boundary it edits; for a fresh LOWER_THAN condition that is to,
        // 0.0.
        double value = boundary == BoundaryType.FROM ? condition.getFrom() : condition.getTo();
        // Effectively unbounded both ways with a step of 1, so an arrow click moves 0.0 to 1.0.
        SpinnerNumberModel spinnerModel = new SpinnerNumberModel(value, -Double.MAX_VALUE, Double.MAX_VALUE, 1);
        CustomSpinner<?, ?> spinner = new CustomSpinner<>(spinnerModel);
        spinner.setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(7f, null));
        spinner.addChangeListener(e -> {
            // once saved, the record has been handed over and is no longer edited
            if (model.isSaved()) {
                return;
            }
            if (boundary == BoundaryType.FROM) {
                // The cast holds because the model was built from a double, so its values are
                // Double; the write goes straight into the condition object of the model's current
                // record.
                condition.setFrom((double) spinner.getValue());
            } else {
                condition.setTo((double) spinner.getValue());
            }
            // Runs after the write so the changed flag compares the updated record.
            changeListener.run();
        });
        return spinner;
    }

    private JButton createRemoveButton(PhaseScoresCondition condition) {
        CustomButton removeButton = new IconButton(IconFontCharacter.CLOSE);
        removeButton.addActionListener(e -> removeCondition(condition));
        return removeButton;
    }

    /**
     * Compares by type only, which is what keeps each type to a single condition.
     */
    boolean hasConditionOfType(PhaseScoresConditionType type) {
        return model.getConditions().stream().map(PhaseScoresCondition::getType)
            .anyMatch(conditionType -> conditionType == type);
    }

    /**
     * Same order as adding: model, listener, then rebuild so the removed row disappears.
     */
    private void removeCondition(PhaseScoresCondition condition) {
        model.removeCondition(condition);
        changeListener.run();
        updateFromModel();
    }

    /**
     * Selects which field of a condition a spinner reads and writes.
     */
    private enum BoundaryType {
        FROM,
        TO
    }
}
