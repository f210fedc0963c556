/*
 * Shows the spread legs of the alert's order as a drop-down button whose popup holds an editable
 * order table. The constructor builds the table first, wraps it with its header in the popup
 * panel, and then listens on MarketAlertModel.CONTEXT_KEY, so the button's text, visibility and
 * enabled state follow the order node stored in the context. When the popup closes, the label is
 * rebuilt from the model's current order node, so edits made in the table show on the button. Each
 * change to the table's model also pushes the alert's symbol into the chart symbol context key.
 */
package com.fenvetro.tos.ui.user.alert.dialog.market;

import com.fenvetro.nodetable.ConfiguredEntityColumn;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.popup.FormPopupMenu;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.combobox.DropDownButton;
import com.fenvetro.tos.ui.user.columns.InstrumentColumn;
import com.fenvetro.tos.ui.user.columns.OrderEntityColumn;
import com.fenvetro.tos.ui.user.columns.OrderInstrumentDecorator;
import com.fenvetro.tos.ui.user.columns.order.OrderColumnCode;
import com.fenvetro.tos.ui.user.oeditor.EditorEntityAgent;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorModel;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorTable;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosDefaultEditingStrategy;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.util.DataFormatters;
import com.fenvetro.tos.util.OrderGroupMarker;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.jetbrains.annotations.NonNls;

/**
 ** Spread dropdown which shows specified orderData
 */
public class MarketAlertSpreadCombo extends JPanel {
    /**
     * Localized prefix; updateEntities appends the underlying symbol to it when no spread is
     * selected.
     */
    public static final String NO_DATA = LocalizerHook.getString_u("userbase.alert.dialog.market.MarketAlertSpreadCombo.NoData",
            "No data for this spread available on ");

    private final ContextDescriptor cd;
    private final MarketAlertModel alertModel;
    private final DropDownButton spreadCombo;
    /**
     * Created before the popup because createSpreadPopup reads this field to place the table and
     * its header.
     */
    private final OrderEditorTable spreadTable;

    public MarketAlertSpreadCombo(ContextDescriptor cd, MarketAlertModel alertModel) {
        super(new BorderLayout());
        this.cd = cd;
        this.alertModel = alertModel;
        // Must run before createSpreadPopup on the next line: the popup reads spreadTable, which
        // would still be null otherwise.
        spreadTable = createEditorTable(cd, alertModel.getEntityAgent(), new GroupMarketChangeListener());
        spreadCombo = new SpreadComboDropDownButton();
        JPopupMenu menu = UIName.set(new FormPopupMenu(createSpreadPopup()), "MarketAlertSpreadCombo.2");
        spreadCombo.setPopupMenu(menu);
        menu.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                // Reads the node from alertModel rather than from the context key, so the label
                // reflects whatever the table edits left in the model.
                spreadCombo.setText(getOrderDescription(alertModel.getOrderDataNode()));
            }

            public void popupMenuCanceled(PopupMenuEvent e) {}
        });
        add(spreadCombo, BorderLayout.CENTER);
        // Registered only after the button is built and added, because updateEntities sets the
        // button's text and visibility.
        cd.addAndFireListener(MarketAlertModel.CONTEXT_KEY, k -> updateEntities());
    }

    /**
     * Builds a table with the fixed OPTION_COLUMNS layout, editing limited to the codes in
     * EDITABLE_COLUMNS and no sorting model. Rows cannot be selected, and the group marker
     * listener resizes the order cap.
     */
    private OrderEditorTable createEditorTable(ContextDescriptor cd, EditorEntityAgent entityAgent,
            OrderEditorTable.GroupMarkerChangeListener listener)
    {
        TosColumnList columnList = TosColumnListFactory.createColumnList(Arrays.asList(OPTION_COLUMNS));
        OrderEditorModel optionEditorModel = new OrderEditorModel(cd, entityAgent, columnList);
        optionEditorModel.setEditingStrategy(new TosDefaultEditingStrategy<>(EDITABLE_COLUMNS));
        optionEditorModel.setSortingModel(null);
        // Each model change republishes the alert's current symbol to the chart, so the chart
        // follows edits to the spread legs.
        optionEditorModel.addChangeListener(() -> MarketAlertModel.CHART_SYMBOL_KEY.setValue(cd, alertModel.getSymbol()));
        OrderEditorTable spreadTable = UIName.set(new OrderEditorTable(cd, optionEditorModel, 1, 10), "MarketAlertSpreadCombo.1");
        spreadTable.setShowGrid(true);
        spreadTable.setRowSelectionAllowed(false);
        spreadTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        spreadTable.getTableHeader().setVisible(true);
        spreadTable.setGroupMarkerChangeListener(listener);
        return spreadTable;
    }


    /**
     * The header is added at NORTH by hand because the table is not inside a JScrollPane, which
     * would otherwise display the header.
     */
    private JPanel createSpreadPopup() {
        JPanel spreadPopup = UIName.set(new JPanel(), "MarketAlertSpreadCombo.3");
        spreadPopup.setLayout(new BorderLayout());
        spreadPopup.add(spreadTable.getTableHeader(), BorderLayout.NORTH);
        spreadPopup.add(spreadTable, BorderLayout.CENTER);
        return spreadPopup;
    }

    /**
     * Picks one of three states. With no node, or no spreads available, the button is hidden and
     * blank. If no spread is selected, it is shown disabled with NO_DATA plus the underlying
     * symbol. If a spread is selected, a STOCK or FUTURE spread hides the button, and any other
     * spread shows it enabled with the order description.
     */
    private void updateEntities() {
        OrderDataNode node = MarketAlertModel.CONTEXT_KEY.getValue(cd);
        if (node == null || !alertModel.areSpreadsAvailable()) {
            spreadCombo.setText("");
            spreadCombo.setVisible(false);
        } else if (node.getSpread() == Spread.STOCK || node.getSpread() == Spread.FUTURE ||
                !alertModel.isSpreadSelected())
        {
            // Checked first inside this branch: an unselected spread shows the disabled message
            // even when the node's spread is STOCK or FUTURE.
            if (!alertModel.isSpreadSelected()) {
                spreadCombo.setText(NO_DATA + alertModel.getUnderlyingSymbol());
                spreadCombo.setVisible(true);
                spreadCombo.setEnabled(false);
            } else {
                spreadCombo.setText("");
                spreadCombo.setVisible(false);
            }
        } else {
            spreadCombo.setText(getOrderDescription(node));
            spreadCombo.setVisible(true);
            spreadCombo.setEnabled(true);
        }
    }

    private String getOrderDescription(OrderDataNode node) {
        return DataFormatters.LOCALIZED.appendOrderDescriptionWithoutConditions(new StringBuilder(),
                node, true, true).toString();
    }

    /**
     * After a group marker change, the table is capped at 1 order for ALONE and 8 for any other
     * marker, then the same marker is applied again.
     */
    private class GroupMarketChangeListener implements OrderEditorTable.GroupMarkerChangeListener {
        public void groupMarkerChanged() {
            OrderGroupMarker mode = spreadTable.getGroupMarker();
            spreadTable.setMaximumOrdersCount(mode == OrderGroupMarker.ALONE ? 1 : 8);
            spreadTable.setGroupMarker(mode);
        }
    }

    /**
     * Sets the display order and width of each column. The instrument columns are wrapped with the
     * "I" decorator, matching the "I." prefix used for EXPIRATION, STRIKE and TYPE in
     * EDITABLE_COLUMNS.
     */
    private static final ConfiguredEntityColumn[] OPTION_COLUMNS = {
            new ConfiguredEntityColumn<>(OrderEntityColumn.SPREAD_COLUMN, false, false, 90),
            new ConfiguredEntityColumn<>(OrderEntityColumn.QTY_COLUMN, false, false, 60),
            new ConfiguredEntityColumn<>(new OrderInstrumentDecorator(InstrumentColumn.SYMBOL_SPC_COLUMN, "I"), false, false, 55),
            new ConfiguredEntityColumn<>(new OrderInstrumentDecorator(InstrumentColumn.EXPIRATION_COLUMN, "I"), false, false, 80),
            new ConfiguredEntityColumn<>(new OrderInstrumentDecorator(InstrumentColumn.STRIKE_COLUMN, "I"), false, false, 50),
            new ConfiguredEntityColumn<>(new OrderInstrumentDecorator(InstrumentColumn.TYPE_COLUMN, "I"), false, false, 60)
    };

    /**
     * A comma-separated list of column codes. It also names condition columns (operator,
     * threshold, price mode, offset, exchange) that this table does not display.
     */
    @NonNls
    private static final String EDITABLE_COLUMNS =
            OrderColumnCode.SPREAD + ",I.EXPIRATION,I.STRIKE,I.TYPE," +
            OrderColumnCode.OPERATOR + "," + OrderColumnCode.THRESHOLD + "," + OrderColumnCode.PRICE_MODE + "," +
            OrderColumnCode.OFFSET_VALUE + "," + OrderColumnCode.EXCHANGE;

    /**
     * A distinct type for the spread button, so it can be told apart from other drop-down buttons.
     */
    public static class SpreadComboDropDownButton extends DropDownButton {}
}
