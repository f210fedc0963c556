package com.fenvetro.tos.thinkscript.scanner;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.IdentifierUtils;
import com.fenvetro.tos.thinkscript.InspectorParameter;
import com.fenvetro.tos.thinkscript.PlotSelector;
import com.fenvetro.tos.thinkscript.ScriptDefinition;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.data.InputsHelper;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLaf;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLafOwner;
import com.fenvetro.tos.thinkscript.parameter.ScriptParameterValue;
import com.fenvetro.tos.thinkscript.widgets.StudyInputPanelEdit;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

/**
 * A row of the study's inputs, each an editable one-cell field, followed by the plot to read
 * when the study has several, and the button of the study's help. Each accepted change is told
 * to the listener as the call's new parameters, only those that differ from the defaults, and
 * the plot suffix.
 */
public abstract class StudyParametersWizardPanel {
    private static final String PLOT = LocalizerHook.getString_u(
        "toschart.thinkscript.scanner.StudyParametersWizardPanel.Plot", "Plot");

    /**
     * Told the parameters of the study call, as written between its brackets, and the plot
     * suffix that follows the call.
     */
    @FunctionalInterface
    public interface WizardListener {
        void parametersChanged(String parameters, String plotSuffix);
    }

    private final StudyParametersWizardPanelModel model;
    private final Font font;
    private final ThinkScriptLafOwner lafOwner;
    private final WizardListener listener;
    private final PlotSelector plots = new PlotSelector();
    private boolean plotsShown;

    public StudyParametersWizardPanel(StudyParametersWizardPanelModel model, Font font, ThinkScriptLafOwner lafOwner,
                                      WizardListener listener) {
        this.model = model;
        this.font = font;
        this.lafOwner = lafOwner;
        this.listener = listener;
    }

    /**
     * The address of the thinkScript reference, for the help of the study.
     */
    public abstract String getThinkscriptReferenceUrl();

    /**
     * The button that shows the help of the study, or null for none; by default there is none.
     */
    protected JButton createShowWebHintButton(JComponent parent, ScriptDefinition essence) {
        return null;
    }

    /**
     * Makes the wizard panel at least minPanelHeight pixels high.
     */
    protected void ensureMinimumHeight(JPanel parametersPanel, JPanel wizardPanel, int minPanelHeight) {
        Dimension size = wizardPanel.getPreferredSize();
        if (size.height < minPanelHeight) {
            wizardPanel.setPreferredSize(new Dimension(size.width, minPanelHeight));
        }
    }

    /**
     * Builds the wizard panel for the model's study; the model must have no error. Building tells
     * the listener nothing.
     */
    public JPanel createPanel(JComponent parent, JPanel parametersPanel, int minPanelHeight) {
        JPanel wizardPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        ScriptPublicApi instance = model.getInstance();
        for (String inputName : instance.takeMetaInfo().getOrderedInputNames()) {
            wizardPanel.add(withFont(new JLabel(IdentifierUtils.convertInputNameToReadableName(inputName))));
            wizardPanel.add(withFont(new FieldTable(instance, inputName)));
        }
        if (instance.providePlots().size() > 1) {
            plots.loadPossiblePlots(instance);
            String initialPlot = model.getInitialExpression().plot;
            if (initialPlot != null) {
                plots.setSelectedPlot(initialPlot);
            }
            plotsShown = true;
            JComponent plotControl = withFont(plots.getControl());
            ((JComboBox<?>) plotControl).addActionListener(e -> fireParametersChanged());
            wizardPanel.add(withFont(new JLabel(PLOT)));
            wizardPanel.add(plotControl);
        }
        JButton hintButton = createShowWebHintButton(parent, model.getScriptDefinition());
        if (hintButton != null) {
            wizardPanel.add(hintButton);
        }
        ensureMinimumHeight(parametersPanel, wizardPanel, minPanelHeight);
        return wizardPanel;
    }

    private void fireParametersChanged() {
        String parameters = InputsHelper.copyProperties(model.getInstance(), model.createDefaultInstance());
        String plotSuffix = plotsShown ? plots.appendPlot("") : PlotSelector.createPlotSuffix(model.getInitialExpression().plot);
        listener.parametersChanged(parameters, plotSuffix);
    }

    private <C extends JComponent> C withFont(C component) {
        if (font != null) {
            component.setFont(font);
        }
        return component;
    }

    /**
     * One input of the study as a one-cell table: a list of the choices for inputs that have
     * them, a text field otherwise. A value that does not fit the input is dropped and the old
     * one kept.
     */
    public class FieldTable extends JTable {
        private final String[] choices;
        private final ValueModel valueModel;

        FieldTable(ScriptPublicApi instance, String inputName) {
            this.choices = StudyInputPanelEdit.getChoices(instance, inputName);
            this.valueModel = new ValueModel(instance, inputName);
            setModel(valueModel);
            setTableHeader(null);
            setDefaultEditor(Object.class, choices != null
                ? new DefaultCellEditor(new JComboBox<>(choices)) : new DefaultCellEditor(new JTextField()));
            ThinkScriptLaf laf = lafOwner == null ? null : lafOwner.getThinkScriptLaf();
            if (laf != null && laf.getSelectionBackground() != null) {
                setSelectionBackground(laf.getSelectionBackground());
            }
        }

        /**
         * The length of the longest choice, or of the value for inputs without choices.
         */
        public int getLongestEnumStringLenght() {
            if (choices == null) {
                return valueModel.getValueAt(0, 0).toString().length();
            }
            int longest = 0;
            for (String choice : choices) {
                longest = Math.max(longest, choice.length());
            }
            return longest;
        }
    }

    private class ValueModel extends AbstractTableModel {
        private final ScriptPublicApi instance;
        private final String inputName;

        ValueModel(ScriptPublicApi instance, String inputName) {
            this.instance = instance;
            this.inputName = inputName;
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public int getColumnCount() {
            return 1;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            return instance.getInputValue(inputName).getStringRepresentation();
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return true;
        }

        @Override
        public void setValueAt(Object value, int rowIndex, int columnIndex) {
            if (value == null) {
                return;
            }
            ScriptParameterValue<?> parameterValue;
            try {
                parameterValue = StudyInputPanelEdit.parseValue(instance, inputName, value.toString());
            } catch (InspectorParameter.InvalidFormulaException e) {
                return;
            }
            InputsHelper.setValue(instance, inputName, parameterValue);
            fireTableCellUpdated(rowIndex, columnIndex);
            fireParametersChanged();
        }
    }
}
