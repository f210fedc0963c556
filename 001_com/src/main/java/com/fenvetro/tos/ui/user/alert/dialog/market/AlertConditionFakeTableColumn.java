/*
 * Defines five table columns for alert trigger conditions (operator, threshold, offset value,
 * exchange and price mode) as static constants of one OrderEntityColumn subclass, each registered
 * by name in a static map. setupTableColumn installs a renderer, an editor and a fixed width for
 * each column code. The widths come from static fields that lookAndFeelUpdated recomputes from
 * font-size units through the look and feel's resolver. Because these fields are shared, an update
 * on any instance changes the widths used by all five columns, and before any update they are
 * zero.
 */
package com.fenvetro.tos.ui.user.alert.dialog.market;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.ConditionOperator;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.user.columns.ColumnHelper;
import com.fenvetro.tos.ui.user.columns.IconCellEditor;
import com.fenvetro.tos.ui.user.columns.OffsetValueEditor;
import com.fenvetro.tos.ui.user.columns.OrderEntityColumn;
import com.fenvetro.tos.ui.user.columns.SwitchableIconRenderer;
import com.fenvetro.tos.ui.user.columns.order.OffsetValueRenderer;
import com.fenvetro.tos.ui.user.columns.order.OrderColumnCode;
import com.fenvetro.tos.ui.user.columns.order.OrderEntityColumnUtil;
import com.fenvetro.tos.ui.user.columns.order.OrderPriceRenderer;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Fake trigger options column
 */
public class AlertConditionFakeTableColumn extends OrderEntityColumn {

    private static final String OPERATOR_COLUMN3D_NAME = LocalizerHook.getString_u("userbase.alert.dialog.market.AlertConditionFakeTableColumn.OperatorColumn3dName", "Trigger");
    private static final String EXCHANGE_COLUMN3D_NAME = LocalizerHook.getString_u("userbase.alert.dialog.market.AlertConditionFakeTableColumn.ExchangeColumn3dName", "Exchange");

    /**
     * Widths are in font-size units, not pixels; lookAndFeelUpdated turns them into pixels.
     */
    private static final float OPERATOR_WIDTH_FS = 10f;
    private static final float THRESHOLD_WIDTH_FS = 8.5f;
    private static final float PRICE_MODE_WIDTH_FS = 3f;

    public static final float OFFSET_VALUE_WIDTH_FS = 11.5f;
    public static final float EXCHANGE_WIDTH_FS = 7f;

    public static final String THRESHOLD = LocalizerHook.getString_u("userbase.alert.dialog.market.AlertConditionFakeTableColumn.Threshold", "Threshold");

    // must be initialized before the columns below are registered
    private static final Map<String, TosEntityColumn> COLUMN_MAP = new HashMap<String, TosEntityColumn>();

    /**
     * Each constant is keyed in COLUMN_MAP by its code's toString, and none gets a comparator. The
     * threshold and price-mode columns have empty headers, the offset-value column carries the
     * Threshold header, and only price mode is not comparable.
     */
    public static final TosEntityColumn<OrderData> OPERATOR_COLUMN3D = addColumn(OPERATOR_COLUMN3D_NAME, OPERATOR_COLUMN3D_NAME, OrderColumnCode.OPERATOR, true, SwingConstants.CENTER, ColumnCategory.ORDER_BASIC);
    public static final TosEntityColumn<OrderData> THRESHOLD_COLUMN3D = addColumn("", "", OrderColumnCode.THRESHOLD, true, SwingConstants.RIGHT, ColumnCategory.BASIC);
    public static final TosEntityColumn<OrderData> OFFSET_VALUE_COLUMN3D = addColumn(THRESHOLD, "", OrderColumnCode.OFFSET_VALUE, true, SwingConstants.RIGHT, ColumnCategory.ORDER_BASIC);
    public static final TosEntityColumn<OrderData> EXCHANGE_COLUMN3D = addColumn(EXCHANGE_COLUMN3D_NAME, EXCHANGE_COLUMN3D_NAME, OrderColumnCode.EXCHANGE, true, SwingConstants.LEFT, ColumnCategory.ORDER_BASIC);
    public static final TosEntityColumn<OrderData> PRICE_MODE_COLUMN3D = addColumn("", "", OrderColumnCode.PRICE_MODE, false, SwingConstants.CENTER, ColumnCategory.ORDER_BASIC);


    /**
     * Pixel widths shared by every column, left at zero until lookAndFeelUpdated first runs.
     */
    private static int priceModeWidth;
    private static int operatorWidth;
    private static int thresholdWidth;
    private static int offsetValueWidth;
    private static int exchangeWidth;

    private AlertConditionFakeTableColumn(String header, String guiName, String name, OrderColumnCode node, boolean isComparable, Comparator<OrderData> cmp, int alignment, ColumnCategory category) {
        super(header, guiName, name, node, isComparable, cmp, alignment, category);
    }

    @Override
    public void setupTableColumn(TableColumn column, NodeTable<OrderData> table) {
        // Codes other than these five get no renderer, editor or fixed width.
        switch (getColumnCode()) {
            case OPERATOR:
                column.setCellRenderer(UIName.set(new DropDownButtonRenderer(), "AlertConditionFakeTableColumn.4"));

                // Operator choices are the localized messages of ConditionOperator.COMPARISON, in
                // that collection's iteration order. The combo box is then wrapped by the custom
                // operator editor.
                String[] operation = ConditionOperator.COMPARISON.stream().map(ConditionOperator::getLocalizedMessage).toArray(String[]::new);
                JComboBox<String> operationComboBox = UIName.set(new JComboBox<String>(operation), "AlertConditionFakeTableColumn.2");

                column.setCellEditor(OrderEntityColumnUtil.createCustomOperatorEditor(new DefaultCellEditor(operationComboBox)));

                ColumnHelper.fixColumnWidth(column, operatorWidth);
                break;
            case THRESHOLD:
                // The price renderer is wrapped in TresholdCellRenderer, and edits go through the
                // 3D price editor.
                column.setCellRenderer(new OrderEntityColumnUtil.TresholdCellRenderer(UIName.set(new OrderPriceRenderer(false), "AlertConditionFakeTableColumn.3")));
                column.setCellEditor(OrderEntityColumnUtil.create3DPriceEditor());
                ColumnHelper.fixColumnWidth(column, thresholdWidth);
                break;
            case PRICE_MODE:
                // The price mode is shown as an icon looked up in PRICE_MODE_2_ICON. It is edited
                // by stepping through PRICE_MODE_ENUM_MAPODE_TRANSITIONS, and the same threshold
                // wrapper and a small empty border are applied.
                SwitchableIconRenderer priceModeRenderer = (SwitchableIconRenderer) UIName.set(new SwitchableIconRenderer(OrderEntityColumnUtil.PRICE_MODE_2_ICON), "AlertConditionFakeTableColumn.7");
                priceModeRenderer.setBorder(new SeahorseEmptyBorder(0.1f));
                column.setCellRenderer(new OrderEntityColumnUtil.TresholdCellRenderer(priceModeRenderer));
                column.setCellEditor(new IconCellEditor<>(OrderEntityColumnUtil.PRICE_MODE_ENUM_MAPODE_TRANSITIONS));
                ColumnHelper.fixColumnWidth(column, priceModeWidth);
                break;
            case OFFSET_VALUE:
                OffsetValueRenderer offsetRenderer = UIName.set(new OffsetValueRenderer(false), "AlertConditionFakeTableColumn.6");
                offsetRenderer.setBorder(new SeahorseEmptyBorder(0.1f));
                column.setCellRenderer(new OrderEntityColumnUtil.TresholdCellRenderer(offsetRenderer));
                column.setCellEditor((TableCellEditor) UIName.set(new OffsetValueEditor(false), "AlertConditionFakeTableColumn.8"));
                ColumnHelper.fixColumnWidth(column, offsetValueWidth);
                break;
            case EXCHANGE:
                column.setCellRenderer(UIName.set(new DropDownButtonRenderer(), "AlertConditionFakeTableColumn.5"));
                // The exchange combo box starts empty; nothing here fills its items.
                column.setCellEditor(new DefaultCellEditor(UIName.set(new JComboBox(), "AlertConditionFakeTableColumn.1")));
                ColumnHelper.fixColumnWidth(column, exchangeWidth);
                break;
        }
    }

    @Override
    public String getToolTipText(ContextDescriptor cd, OrderData entity, int offset) {
        // No tooltip is shown for the offset value when the row is an OrderDataNode with a fixed
        // price; every other case falls through to the superclass.
        if (getColumnCode() == OrderColumnCode.OFFSET_VALUE && entity instanceof OrderDataNode) {
            OrderDataNode node = (OrderDataNode) entity;
            if (node.isPriceFixed())
                return null;
        }

        return super.getToolTipText(cd, entity, offset);
	}

    @Override
	public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
	    super.lookAndFeelUpdated(laf);
	    FontSizeResolver sizeResolver = laf.getFontSizeResolver();
	    // Each width is its font-size constant converted to pixels, for example 10 units for the
	    // operator and 8.5 for the threshold, at the current scale.
	    priceModeWidth = sizeResolver.convertFontSizeToPixels(PRICE_MODE_WIDTH_FS);
		operatorWidth = sizeResolver.convertFontSizeToPixels(OPERATOR_WIDTH_FS);
		thresholdWidth = sizeResolver.convertFontSizeToPixels(THRESHOLD_WIDTH_FS);
		offsetValueWidth = sizeResolver.convertFontSizeToPixels(OFFSET_VALUE_WIDTH_FS);
		exchangeWidth = sizeResolver.convertFontSizeToPixels(EXCHANGE_WIDTH_FS);
	}

    /**
     * Uses the code's toString as the column name and passes a null comparator.
     */
    private static TosEntityColumn addColumn(String header, String guiName, OrderColumnCode name, boolean isComparable, int alignment, ColumnCategory category) {
        return addColumn(new AlertConditionFakeTableColumn(header, guiName, name.toString(), name, isComparable, null, alignment, category));
    }

    /**
     * A column whose name is already in the map replaces the earlier entry; the column is returned
     * so it can initialize a constant directly.
     */
    protected static TosEntityColumn<OrderData> addColumn(TosEntityColumn<OrderData> col) {
        COLUMN_MAP.put(col.getName(), col);
        return col;
    }
}
