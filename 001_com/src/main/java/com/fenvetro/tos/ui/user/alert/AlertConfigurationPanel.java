/*
 * Base class for the alert configuration panels of a script wizard. It builds two single-row
 * tables over one order data node: one holds the trigger operator, and the other holds the
 * threshold, plus price mode and offset when the wizard config lets price mode be edited. The
 * constructor takes the node from the wizard config, builds both tables, hands the threshold table
 * to the wizard, sizes the rows and calls the subclass's createPanel. Only after that does it
 * build a script collection that joins predefined and user scripts. Subclasses supply the panel,
 * request, validation and reactions to aggregation and RTH changes.
 */
package com.fenvetro.tos.ui.user.alert;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.nodetable.SingleEntryTableHelper;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.ThinkScriptRequest;
import com.fenvetro.tos.thinkscript.data.ScriptSource;
import com.fenvetro.tos.thinkscript.gui.EditorSettings;
import com.fenvetro.tos.thinkscript.gui.ScriptCollectionWithUserScripts;
import com.fenvetro.tos.thinkscript.script.ScriptCollection;
import com.fenvetro.tos.thinkscript.script.ScriptCollectionImpl;
import com.fenvetro.tos.thinkscript.studies.StudiesGroups;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.CustomSpinner;
import com.fenvetro.tos.ui.user.columns.OrderEntityColumn;
import com.fenvetro.tos.ui.user.columns.order.OrderColumnCode;
import com.fenvetro.tos.ui.user.tables.CdNodeTable;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.NonNls;

public abstract class AlertConfigurationPanel {
    protected static final String TRIGGER_IF = LocalizerHook.getString_u("userbase.alert.AlertConfigurationPanel.TriggerIf", "Trigger If:  ");
    public static final String AGGREGATION = LocalizerHook.getString_u("userbase.alert.AlertConfigurationPanel.Aggregation", "Aggregation:");

    /**
     * Operator, threshold and offset are always editable; the price mode column is added only when
     * the config allows it.
     */
    private static final String ALERT_EDIT_COLUMNS = OrderColumnCode.OPERATOR + "," + OrderColumnCode.THRESHOLD + "," + OrderColumnCode.OFFSET_VALUE;
    private static final String EDIT_PRICE_MODE = "," + OrderColumnCode.PRICE_MODE;

    @NonNls
    private static final String TRIGGER_IF_COLUMNS = OrderColumnCode.OPERATOR + ":90:F:F";
    @NonNls
    private static final String THRESHOLD_COLUMNS = OrderColumnCode.THRESHOLD + ":90:F:F";
    /**
     * The value starts with a comma so it can be appended straight onto THRESHOLD_COLUMNS.
     */
    @NonNls
    private static final String THRESHOLD_COLUMNS_PRICE_MODE = ",PRICE_MODE:10:F:F," + OrderColumnCode.OFFSET_VALUE + ":90:F:F";
    /**
     * The threshold table's preferred width is set to ten times its preferred height.
     */
    private static final int THRESHOLD_RATIO = 10;

    private final AlertScriptWizard wizard;
    private final NodeTable<OrderDataNode> triggerIf;
    private final NodeTable<OrderDataNode> threshold;
    private final OrderDataNode dataNode;
    protected final ScriptCollection scriptCollection;

    protected AlertScriptWizard getWizard() {
        return wizard;
    }

    public abstract JPanel getPanel();
    public abstract String getSubscriptionString();
    public abstract void onShow();
    public abstract ThinkScriptRequest getRequest();
    public abstract boolean isInValidState();
    public abstract void updateStudy();

    protected abstract void createPanel();
    protected abstract void onAggregationPeriodChange(ChartRange chartRange, ChartAggregationPeriod period);
    protected abstract void onRTHChange(boolean rthOnly);

    protected abstract ScriptSource getUserScripts();
    protected abstract StudiesGroups getPredefinedScripts();

    /**
     * The table is built over all order columns with the given visible list, and it is bound to
     * dataNode, so dataNode must be set first. The factory ignores the helper's tableCd and uses
     * the wizard's cd.
     */
    private NodeTable<OrderDataNode> createTable(String visibleList) {
        ContextDescriptor cd = getWizard().getCd();
        AlertScriptWizard.Config config = getWizard().getConfig();
        String editableList = ALERT_EDIT_COLUMNS + (config.isPriceModeEditable ? EDIT_PRICE_MODE : "");
        return new SingleEntryTableHelper<OrderDataNode>() {
            @Override
            public NodeTable<OrderDataNode> createTable(ContextDescriptor tableCd, NodeTableModel<OrderDataNode> model) {
                return new AlertNodeTable<>(cd, model);
            }
        }.prepareTable(cd, OrderEntityColumn.getColumns(), visibleList, editableList, dataNode);
    }

    protected AlertConfigurationPanel(AlertScriptWizard wizard) {
        this.wizard = wizard;
        // This must come before both createTable calls, since the tables bind to this node.
        dataNode = new OrderDataNode(getWizard().getConfig().getOrderDataNode());
        triggerIf = createTable(TRIGGER_IF_COLUMNS);
        triggerIf.setBackground(UIManager.getColor("ComboBox.background"));
        // Column 0 is the operator. When editing it stops, the wizard redoes the threshold and
        // then refreshes its buttons; cancelling does nothing.
        triggerIf.getColumnModel().getColumn(0).getCellEditor().addCellEditorListener(new CellEditorListener() {
            @Override
            public void editingStopped(ChangeEvent e) {
                AlertConfigurationPanel.this.getWizard().doThreshold();
                AlertConfigurationPanel.this.getWizard().updateButtonsState();
            }

            @Override
            public void editingCanceled(ChangeEvent e) {}
        });

        threshold = createTable(THRESHOLD_COLUMNS + (getWizard().getConfig().isPriceModeEditable ?
                THRESHOLD_COLUMNS_PRICE_MODE : ""));
        getWizard().setThreshold(threshold);

        // A throwaway combo box measures the row height, so the trigger row is as tall as a combo
        // box showing this text.
        @NonNls String atOrAbove = "AT OR ABOVE";
        JComboBox mock = UIName.set(new JComboBox(new DefaultComboBoxModel(new String[] {atOrAbove})),
            "AlertConfigurationPanel.1");
        int height = mock.getPreferredSize().height;
        triggerIf.setRowHeight(height);
        triggerIf.setRowMargin(0);
        threshold.setRowMargin(0);
        // The threshold height is read after its row margin is cleared, and the width is then
        // derived from it.
        height = threshold.getPreferredSize().height;
        threshold.setPreferredSize(new Dimension(height * THRESHOLD_RATIO, height));
        // The subclass's createPanel and script getters run from this constructor before subclass
        // field initializers, and createPanel also runs before scriptCollection is assigned.
        createPanel();
        scriptCollection = new ScriptCollectionWithUserScripts(
                new ScriptCollectionImpl(getPredefinedScripts()),
                getUserScripts()
        );
    }

    protected NodeTable<OrderDataNode> getTriggerIf() {
        return triggerIf;
    }

    public NodeTable<OrderDataNode> getThreshold() {
        return threshold;
    }

    /**
     * By default the settings are returned unchanged.
     */
    public EditorSettings saveSettings(EditorSettings editorSettings) {
        return editorSettings;
    }

    protected OrderDataNode getDataNode() {
        return dataNode;
    }

    /**
     * Once the superclass has prepared a renderer or editor, a CustomSpinner has its color scheme
     * getter set to null; any other component is returned as it is.
     */
    private static class AlertNodeTable <T> extends CdNodeTable<T> {
        private AlertNodeTable(ContextDescriptor cd, NodeTableModel<T> orderDataNodeNodeTableModel) {
            super(cd, orderDataNodeNodeTableModel);
        }

        @Override
        public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
            return destroyColorScheme(super.prepareRenderer(renderer, row, column));
        }

        @Override
        public Component prepareEditor(TableCellEditor editor, int row, int column) {
            return destroyColorScheme(super.prepareEditor(editor, row, column));
        }

        private Component destroyColorScheme(Component component) {
            if (component instanceof CustomSpinner) {
                ((CustomSpinner)component).setColorSchemeGetter(null);
            }
            return component;
        }
    }
}
