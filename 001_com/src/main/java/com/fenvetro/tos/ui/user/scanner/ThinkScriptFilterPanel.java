/*
 * Builds one row of a scanner filter editor for study-based filters: a "Study" label, a drop-down
 * listing scripts grouped by folder, a parameters area, an aggregation and extended-hours control,
 * edit and warning controls, and a remove button. User actions are forwarded to
 * ThinkScriptFilterPanelModel, which reports back through the inner ModelListener. That listener
 * refreshes the drop-down text and replaces the parameters area with either an editable parameter
 * wizard or a one-line expression label. The enabled state of the edit button also serves as the
 * "show source" flag, which decides whether a script's body may be displayed and edited or only
 * shown as "name()". Error state from the model switches the row background and shows the warning
 * icon with the model's message.
 */
package com.fenvetro.tos.ui.user.scanner;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.scanner.PublicScript;
import com.fenvetro.tos.thinkscript.AlertExpression;
import com.fenvetro.tos.thinkscript.ExpressionParser;
import com.fenvetro.tos.thinkscript.ScriptBodyUtils;
import com.fenvetro.tos.thinkscript.ScriptDefinition;
import com.fenvetro.tos.thinkscript.ThinkScriptRequest;
import com.fenvetro.tos.thinkscript.gui.StudyHint;
import com.fenvetro.tos.thinkscript.scanner.StudyParametersWizard;
import com.fenvetro.tos.thinkscript.scanner.StudyParametersWizardPanel;
import com.fenvetro.tos.thinkscript.scanner.StudyParametersWizardPanelModel;
import com.fenvetro.tos.thinkscript.script.WebReferenceHintUtilities;
import com.fenvetro.tos.thinkscript.widgets.AggregationPeriodExtHrsPanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.seahorselaf.controls.combobox.DropDownButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseCompoundBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.alert.WizardCharting;
import com.fenvetro.tos.ui.user.centrals.PublicScriptAgent;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.techchart.laf.TosChartAggregationLookAndFeel;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.toschart.laf.AggregationLookAndFeel;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.util.Utilities;
import com.torbevel.tos.ui.user.techchart.TosConfigurationProvider;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import org.jetbrains.annotations.NotNull;

public class ThinkScriptFilterPanel {

    /**
     * Built once when the class loads, from the look and feel current at that moment, and shared
     * by the aggregation control and every filter dialog this class opens.
     */
    private static final AggregationLookAndFeel LAF = new TosChartAggregationLookAndFeel(LAFUtil.getCurrent());

    /**
     * Lower bound, in font-size units, for the width of a wizard field. For example, a longest
     * enum string of 5 still gives a width of 8 units, and one of 12 gives 12.
     */
    public static final int MIN_WIDTH = 8;
    public static final String STUDY = LocalizerHook.getString_u("userbase.scanner.ThinkScriptFilterPanel.Study", "Study");

    /**
     * Set as the content panel's color scheme by updateBackground while the model reports an
     * error; ScanPanels.BACKGROUND_GETTER is used otherwise.
     */
    private static final SimpleBackgroundPanelResourceGetter ERROR_BACKGROUND_GETTER =
        new SimpleBackgroundPanelResourceGetter(ColorKey.D_160, ColorKey.B_224);

    private final JLabel warningIcon = UIName.set(new JLabel(TosIconFactory.createColorWarningIcon()), "ThinkScriptFilterPanel.3");
    private final ContextDescriptor cd;
    private final Border rightBorder = new SeahorseEmptyBorder(0, 0, 0, 1);
    /**
     * 8 / 10f is float division, so the left inset is 0.8; written as 8 / 10 with integers it
     * would be 0.
     */
    private final SeahorseEmptyBorder leftmostBorder = new SeahorseEmptyBorder(0, 8 / 10f, 0, 0);
    private final DropDownButton studies;
    private final LAFAwarePanel parametersPanel;
    private final CustomPanel content;
    private final AggregationPeriodExtHrsPanel aggregationAndTho;
    /**
     * Not final because it is created inside createEditButtonsPanel during createContentPanel, so
     * it stays null until then. Its enabled state is the show-source flag read by isShowSource.
     */
    private JButton editButton;
    private final ThinkScriptFilterPanelModel model;

    /**
     * Order matters: studies, parametersPanel and aggregationAndTho must exist before
     * createContentPanel adds them. setShowSource only takes effect once editButton has been
     * created, and the listener is registered last so no callback reaches a field that is still
     * null.
     */
    ThinkScriptFilterPanel(@NotNull ThinkScriptFilterPanelModel model) {
        this.model = model;
        this.cd = model.getCd();
        studies = createStudies();
        parametersPanel = new LAFAwarePanel(new GridLayout(1, 1));
        aggregationAndTho = createAggregationAndThoControl();
        content = createContentPanel();

        setShowSource(true);
        model.addModelListener(new ModelListener());
    }

    /**
     * Lays out one row left to right: label, study drop-down, parameters, aggregation control,
     * edit/warning panel, remove button.
     */
    private CustomPanel createContentPanel() {
        CustomPanel contentPanel = UIName.set(new CustomPanel(new EnhancedGridBagLayout()), "ThinkScriptFilterPanel.8");
        contentPanel.setLayoutSizeSchemeGetter(ScanPanels.PANEL_SIZE_GETTER);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx = 0;
        gbc.gridy = 0;

        contentPanel.add(createLeftPanel(), gbc);
        gbc.gridx++;

        contentPanel.add(createCenterPanel(), gbc);
        gbc.gridx++;

        // Only the parameters column gets horizontal weight, so it absorbs any extra width. The
        // weight is reset to 0 so the columns that follow keep their preferred size.
        gbc.weightx = 1.0;
        contentPanel.add(parametersPanel, gbc);
        gbc.weightx = 0;
        gbc.gridx++;

        contentPanel.add(aggregationAndTho, gbc);
        gbc.gridx++;

        contentPanel.add(createEditButtonsPanel(), gbc);
        gbc.gridx++;

        // The remove button sits at the east end of the row and only tells the model to remove
        // this filter.
        gbc.anchor = GridBagConstraints.EAST;
        JButton removeBtn = (JButton) UIName.set(new IconButton(TosIconFactory.getRemoveIcon()), "ThinkScriptFilterPanel.1");
        removeBtn.addActionListener(e -> model.onRemoval());
        contentPanel.add(removeBtn, gbc);
        return contentPanel;
    }

    private JLabel createLeftPanel() {
        JLabel leftLabel = ScanPanels.createLeftLabel(STUDY);
        leftLabel.setBorder(new SeahorseCompoundBorder(leftmostBorder, rightBorder));
        return leftLabel;
    }

    private DropDownButton createStudies() {
        DropDownButton btn = UIName.set(new DropDownButton(), "ThinkScriptFilterPanel.11");
        btn.setPopupMenuFactory(this::prepareStudiesPopupMenu);
        // Fixes the drop-down's font size at 15 instead of taking it from the surrounding layout
        // scheme.
        btn.setLayoutSizeSchemeGetter(
            new FixedResourceGetter(
                new LayoutSizeSchemeImpl(
                    new FontSizeDimension(15f, null)
                )
            )
        );
        return btn;
    }

    /**
     * Used as a factory, so the menu is rebuilt from the model's current folder map every time the
     * drop-down opens. Each non-empty folder except the "topLevelScripts" key becomes a submenu.
     * Those top-level scripts are then appended directly, followed by a separator and the
     * custom-expression item.
     */
    private JPopupMenu prepareStudiesPopupMenu() {
        JMenu menu = UIName.set(new JMenu(), "ThinkScriptFilterPanel.4");
        Map<String, Set<ThinkScriptFilterPanelModel.ScriptFilterInfo>> folder2Scripts = model.getFolder2Scripts();
        for (Map.Entry<String, Set<ThinkScriptFilterPanelModel.ScriptFilterInfo>> folder2ScriptsEntry : folder2Scripts.entrySet()) {
            String folderName = folder2ScriptsEntry.getKey();
            Set<ThinkScriptFilterPanelModel.ScriptFilterInfo> scriptNames = folder2ScriptsEntry.getValue();
            if (folderName.equals("topLevelScripts") || scriptNames.isEmpty()) {
                continue;
            }
            JMenu subMenu = UIName.set(new JMenu(folderName), "ThinkScriptFilterPanel.2");
            addSubMenuItems(subMenu, scriptNames);
            menu.add(subMenu);
        }

        addSubMenuItems(menu, folder2Scripts.get("topLevelScripts"));
        menu.addSeparator();
        menu.add(createCustom());
        return menu.getPopupMenu();
    }

    private JPanel createCenterPanel() {
        JPanel center = UIName.set(new JPanel(new EnhancedGridBagLayout()), "ThinkScriptFilterPanel.14");
        center.add(studies, new GridBagConstraints());

        // This local border shadows the field of the same name, but it has the same one-unit right
        // inset.
        Border rightBorder = new SeahorseEmptyBorder(0, 0, 0, 1);
        center.setBorder(rightBorder);

        return center;
    }

    private JPanel createEditButtonsPanel() {
        // Opens the custom-expression dialog. Its enabled state is toggled by setShowSource, so a
        // closed script cannot be edited through it.
        editButton = (JButton) UIName.set(new IconButton(TosIconFactory.getEditIcon()), "ThinkScriptFilterPanel.9");
        editButton.addActionListener(e -> editCustom());

        JPanel panel = UIName.set(new JPanel(new EnhancedGridBagLayout()), "ThinkScriptFilterPanel.15");
        panel.setBorder(rightBorder);
        panel.add(editButton);
        panel.add(warningIcon);

        panel.setBorder(rightBorder);
        return panel;
    }

    public JPanel getContent() {
        return content;
    }

    private AggregationPeriodExtHrsPanel createAggregationAndThoControl() {
        // The aggregation listener changes only the period. The extended-hours listener also
        // revalidates the formula and reports the settings change.
        AggregationPeriodExtHrsPanel.Builder builder = new AggregationPeriodExtHrsPanel.Builder();
        builder.setRangeSelectionListener(this.model::setAggregationPeriodOnly);
        builder.setAggregationPeriod(model.getAggregationPeriod());
        builder.setExtendedSessionListener(withExtendedSession -> {
            // The model stores "trading hours only", the inverse of the checkbox. The checkbox is
            // then set back from model.isExtHrs(), so whatever the model ends up holding wins.
            model.setThoOnly(!withExtendedSession);
            // This lambda runs only on user interaction after build() has returned, by which time
            // aggregationAndTho has been assigned.
            aggregationAndTho.setExtHrsSelected(model.isExtHrs());
            model.validateModelFormula(studies.getText());
            model.onFilterSettingsChange();
        });

        // Intraday periods start as trading-hours-only with extended hours off; other periods
        // start with extended hours on. For example, an intraday period gives thoOnly true and
        // withExtended false.
        model.setThoOnly(model.getAggregationPeriod().isIntraday());
        builder.setWithExtended(!model.getAggregationPeriod().isIntraday());
        builder.setShowExtHrs(true);
        builder.setLaf(LAF);
        return builder.build();
    }

    private void addSubMenuItems(JMenu menu, Set<ThinkScriptFilterPanelModel.ScriptFilterInfo> scriptFilterInfos) {
        for (ThinkScriptFilterPanelModel.ScriptFilterInfo scriptFilterInfo : scriptFilterInfos) {
            menu.add(createMenuItem(scriptFilterInfo));
        }
    }

    private JMenuItem createMenuItem(ThinkScriptFilterPanelModel.ScriptFilterInfo scriptFilterInfo) {
        JMenuItem item = UIName.set(new JMenuItem(scriptFilterInfo.getStudyName()), "ThinkScriptFilterPanel.7");
        // Picking a script only calls select() on its info object; the panel is then updated
        // through ModelListener callbacks.
        item.addActionListener(event -> scriptFilterInfo.select());
        return item;
    }

    private JMenuItem createCustom() {
        JMenuItem custom = UIName.set(new JMenuItem(model.getCustomLabel()), "ThinkScriptFilterPanel.5");
        custom.addActionListener(event -> editCustom());
        // The custom item is disabled when the current script's source must not be shown.
        custom.setEnabled(isShowSource());
        return custom;
    }

    /**
     * Builds the expression to prefill the dialog. When source may be shown, the public script
     * body for the parsed study name is used, falling back to the raw formula. Otherwise the
     * closed form "name()" is used. If the user presses OK, the chosen period, hours flag and
     * formula are applied to the model.
     */
    private void editCustom() {
        AlertExpression publicScriptExpression = ExpressionParser.parse(ThinkScriptRequest.escape(model.getFormula()));
        String expression;
        if (isShowSource()) {
            String publicScriptBody = publicScriptExpression == null ? null : PublicScriptAgent.getPublicScriptBody(cd, publicScriptExpression.study,
                model.getScriptType());
            // Passes the full script body or formula through extractExpressionFromScriptBody, so
            // the dialog receives only the expression part.
            expression = ScriptBodyUtils.extractExpressionFromScriptBody(publicScriptBody == null ? model.getFormula() : publicScriptBody);
        } else {
            expression = getClosedRepresentation(publicScriptExpression.study);
        }

        ThinkScriptFilterDialog dialog = createDialog(expression);

        if (dialog.isOkPressed()) {
            ThinkScriptRequest result = dialog.getResult();
            String userInput = result.getFormula();
            // The dialog reports "with extended session", while the model wants "trading hours
            // only", hence the negation.
            model.setAggregationPeriodAndTho(result.getAggregationPeriod(), !result.withExtendedSession());
            // Entered after the period is set, so the custom filter is set up with the new
            // aggregation settings already in place.
            model.setupAsCustomStudyFilter(userInput);
        }
    }

    /**
     * The dialog's owner is the window containing this row, used as a Frame when it is one and
     * cast to Dialog otherwise. It starts with the model's period and the inverse of the
     * extended-hours checkbox. editCustom reads isOkPressed right after construction.
     */
    private ThinkScriptFilterDialog createDialog(String expression) {
        Window w = SwingUtilities.getWindowAncestor(content);
        if (w instanceof Frame) {
            return new ThinkScriptFilterDialog(cd, (Frame) w, ScriptBodyUtils.extractExpressionFromScriptBody(expression), LAF,
                model.getAggregationPeriod(), !aggregationAndTho.isExtHrsSelected());
        }

        return new ThinkScriptFilterDialog(cd, (Dialog) w, ScriptBodyUtils.extractExpressionFromScriptBody(expression), LAF,
            model.getAggregationPeriod(), !aggregationAndTho.isExtHrsSelected());
    }

    private void updateBackground(boolean withError) {
        // The cast is needed so both branches of the conditional share the ResourceGetter type.
        // repaint applies the new colors at once.
        content.setColorSchemeGetter(withError ? (ResourceGetter) ERROR_BACKGROUND_GETTER : ScanPanels.BACKGROUND_GETTER);
        content.repaint();
    }

    private void showUserDefinedWarningIfNeeded(Set<String> realReference) {
        WizardCharting.showUserDefinedWarningIfNeeded(cd, WizardCharting.FILTER, realReference, content);
    }

    /**
     * Each study-selection callback first copies the model's study name onto the drop-down, then
     * rebuilds the parameters area for that kind of study.
     */
    private final class ModelListener implements ThinkScriptFilterPanelModel.Listener {
        @Override
        public void predefinedStudySelected(String parameters, String plot, ScriptEssence essence) {
            studyFieldChanged();
            createWizardPanel(parameters, plot, essence);
        }

        @Override
        public void publicScriptStudySelected(String parameters, PublicScript publicScript) {
            studyFieldChanged();
            initWizardPanel(parameters, publicScript);
        }

        @Override
        public void customStudyFieldSelected(String customExpression) {
            studyFieldChanged();
            createCustomExpressionPanel(customExpression, true, null);
        }

        @Override
        public void validateUserDefinedStudies(Set<String> realReference) {
            showUserDefinedWarningIfNeeded(realReference);
        }

        /**
         * The tooltip is only updated when an error appears. While there is no error the icon is
         * hidden, so an old tooltip is never seen.
         */
        @Override
        public void withErrorChanged(boolean withError) {
            updateBackground(withError);
            warningIcon.setVisible(withError);
            if (withError) {
                warningIcon.setToolTipText(model.getErrorMessage());
            }
        }

        @Override
        public void aggregationAndExtHrsChanged() {
            // Pushes model values into the control after the model changes them, for example after
            // the dialog's OK in editCustom.
            aggregationAndTho.setAggregatePeriod(model.getAggregationPeriod());
            aggregationAndTho.setExtHrsSelected(model.isExtHrs());
        }

        private void studyFieldChanged() {
            studies.setText(model.getStudy());
        }
    }

    /**
     * A public script gets the parameter wizard only when its source may be shown and it has
     * parsed fields or a hint. If building the wizard leaves the study marked invalid, the row
     * falls back to the expression label.
     */
    private void initWizardPanel(String parameters, PublicScript publicScript) {
        List<StudyParametersWizard.IField> fieldList = new ArrayList<>();
        StudyParametersWizard.parseScript(publicScript.getBody(), fieldList);

        // Sets the edit button from this script's flag before either branch, so isShowSource
        // matches the selected script.
        setShowSource(publicScript.isShowSource());
        if (publicScript.isShowSource() && (!fieldList.isEmpty() || ScriptBodyUtils.findHint(publicScript.getBody()) != null)) {
            ScriptEssence essence = new ScriptEssence(publicScript.getName(), publicScript.getBody());
            createWizardPanel(parameters, null, essence);
            if (!model.isValidStudy()) {
                createCustomExpressionPanel(publicScript.getBody(), publicScript.isShowSource(), publicScript.getName());
            }
        } else {
            createCustomExpressionPanel(publicScript.getBody(), publicScript.isShowSource(), publicScript.getName());
        }
    }

    /**
     * Shows the expression read-only and clears any error. A visible source is cut to 100
     * characters with newlines turned into spaces so it fits on one row, and a null expression
     * becomes empty text. A closed script shows only "name()".
     */
    private void createCustomExpressionPanel(String customExpression, boolean showSource, String nameOfClosedStudy) {
        setShowSource(showSource);
        String text;
        if (showSource) {
            text = customExpression == null ? "" : Utilities.limitedString(ScriptBodyUtils.extractExpressionFromScriptBody(customExpression), 100).replace('\n', ' ');
        } else {
            text = getClosedRepresentation(nameOfClosedStudy);
        }
        JLabel customStudyLabel = UIName.set(new JLabel(text), "ThinkScriptFilterPanel.13");
        customStudyLabel.setBorder(new SeahorseEmptyBorder(0, 1, 0, 0));
        setParametersContent(customStudyLabel);
        model.setWithError(false);
        model.onFilterSettingsChange();
    }

    /**
     * On a wizard model error the study is marked invalid and the parameters area is left as it
     * was; initWizardPanel checks that flag to decide on its fallback. On success the study is
     * marked valid.
     */
    private void createWizardPanel(String parameters, String plot, ScriptEssence essence) {
        StudyParametersWizardPanelModel studyParametersModel = new StudyParametersWizardPanelModel(essence, parameters, plot);
        if (studyParametersModel.hasError()) {
            model.setValidStudy(false);
            return;
        }

        // Each parameter edit rebuilds the model formula from the study name, the new parameter
        // string and the plot suffix, then reports the change.
        StudyParametersWizardPanel.WizardListener listener = (params, plotSuffix) -> {
            model.setModelFormula(essence.getName(), params, plotSuffix);
            model.onFilterSettingsChange();
        };
        StudyParametersWizardPanel wizard = new StudyParametersWizardPanel(studyParametersModel, parametersPanel.getFont(),
            ChartLookAndFeel.getLookAndFeel(), listener) {
            // Left empty on purpose, so the wizard never forces a minimum height on the row.
            protected void ensureMinimumHeight(JPanel parametersPanel, JPanel wizardPanel, int minPanelHeight) {
            }

            @Override
            public String getThinkscriptReferenceUrl() {
                return TosConfigurationProvider.getThinkscriptReferenceUrl(cd);
            }

            // A help button is added only when the body has a hint or the definition has a web
            // reference. It links to a reference path built from the configured reference URL;
            // otherwise null means no button.
            @Override
            protected JButton createShowWebHintButton(JComponent parent, ScriptDefinition essence) {
                StudyHint hint = ScriptBodyUtils.findHint(studyParametersModel.getBody());
                if (hint != null || WebReferenceHintUtilities.containsWebReferenceHint(essence)) {
                    IconButton button = UIName.set(new IconButton(TosIconFactory.getHelpIcon()), "ThinkScriptFilterPanel.6");
                    String link = WebReferenceHintUtilities.composeScriptReferencePath(essence, getThinkscriptReferenceUrl());
                    button.addActionListener(new StudyHintButtonListener(cd, button, link));
                    return button;
                }
                return null;
            }
        };
        // The last argument is 3.5 font-size units converted to pixels for the current look and
        // feel of the content panel.
        JPanel wizardHeap = wizard.createPanel(parametersPanel, parametersPanel, LAFUtil.getCurrent(content).
            getFontSizeResolver().convertFontSizeToPixels(3.5f));
        setParametersContent(wizardHeap);
        // Switched to a left-aligned FlowLayout after placement so the wizard's parts line up in a
        // single row.
        wizardHeap.setLayout(new FlowLayout(FlowLayout.LEFT));

        // The change notice is skipped while the model is restoring saved state.
        if (!model.isStateRestored()) {
            model.onFilterSettingsChange();
        }
        model.setValidStudy(true);
    }

    /**
     * Replaces whatever the parameters area held (wizard or label) with one component, resizes any
     * wizard fields, then repaints the whole row.
     */
    private void setParametersContent(JComponent comp) {
        parametersPanel.removeAll();
        parametersPanel.add(comp);
        updatePrefferedSizes(comp);
        Util.trueRepaint(content);
    }

    /**
     * For example, "MyStudy" becomes "MyStudy()".
     */
    private static String getClosedRepresentation(String nameOfClosedStudy) {
        return nameOfClosedStudy + "()";
    }

    private void setShowSource(boolean showSource) {
        if (editButton != null) {
            editButton.setEnabled(showSource);
        }
    }

    /**
     * Before the edit button exists, source counts as shown.
     */
    private boolean isShowSource() {
        return editButton == null || editButton.isEnabled();
    }

    /**
     * Does nothing until a look and feel has been delivered to parametersPanel. Each wizard field
     * table gets a width of max(MIN_WIDTH, longest enum length) and a height of one button height,
     * both converted from font units to pixels, and its row height is set to match.
     */
    private void updatePrefferedSizes(JComponent wrapperPanel) {
        if (parametersPanel.getLaf() != null) {
            for (Component component : wrapperPanel.getComponents()) {
                if (component instanceof StudyParametersWizardPanel.FieldTable) {
                    StudyParametersWizardPanel.FieldTable field = (StudyParametersWizardPanel.FieldTable) component;
                    int width = LAFUtil.convertFontSizeToPixels(parametersPanel.getLaf(), Math.max(MIN_WIDTH, field.getLongestEnumStringLenght()));
                    int height = LAFUtil.convertFontSizeToPixels(parametersPanel.getLaf(), parametersPanel.getLaf().
                        getControlsSizeScheme().getButtonSizeScheme().getButtonHeight());
                    component.setPreferredSize(new Dimension(width, height));
                    field.setRowHeight(height);
                }
            }
        }
    }

    // Remembers the current LAF and re-applies the parameter sizes only when the LAF actually changes.
    private class LAFAwarePanel extends CustomPanel implements LAFAware {
        /**
         * Null until the first lookAndFeelUpdated call, and while null updatePrefferedSizes skips
         * resizing.
         */
        private SeahorseLookAndFeel laf;

        public SeahorseLookAndFeel getLaf() {
            return laf;
        }

        public LAFAwarePanel(GridLayout layout) {
            super(layout);
        }

        /**
         * The check uses reference comparison, so repeating the same look-and-feel instance does
         * nothing. Only a first child that is a JPanel (the wizard panel) is resized and
         * refreshed; a label child is left alone.
         */
        public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
            if (this.laf != laf) {
                this.laf = laf;
                if (getComponentCount() > 0 && getComponent(0) instanceof JPanel) {
                    JPanel wrapperPanel = (JPanel) getComponent(0);
                    updatePrefferedSizes(wrapperPanel);
                    LAFUtil.updateComponentTreeUI(wrapperPanel);
                }
            }
        }
    }
}
