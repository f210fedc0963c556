/*
 * Builds the editors, renderers and color-scheme wiring for order and alert tables built on
 * NodeTable. The sign of the row's quantity drives coloring: positive gets the green or buy
 * scheme, negative gets red or sell, and zero or an error state gets grayed. Each combo-box editor
 * owns one combo that it clears and refills from the row's entity every time editing starts, so a
 * single component serves all rows. The price editors subscribe a change listener when editing
 * starts and remove it on stop or cancel; while subscribed, each spinner change goes to
 * OrderEntityColumn.onPriceChange with the row captured at start. The static maps are filled once
 * at class load and give an icon and a toggle target per price mode.
 */
package com.fenvetro.tos.ui.user.columns.order;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.nodetable.renderers.NodeTableCellRenderer;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.enums.ConditionOperator;
import com.fenvetro.tos.enums.OrderSpecialInstruction;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.PositionEffect;
import com.fenvetro.tos.enums.PriceLink;
import com.fenvetro.tos.enums.StopType;
import com.fenvetro.tos.enums.TaxLotMethod;
import com.fenvetro.tos.enums.UiOrderHelper;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.BasicComboRenderer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.combobox.SeahorseComboBoxDefaults;
import com.fenvetro.tos.ui.seahorselaf.commonui.spinner.SeahorseSpinnerUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.table.SeahorseTableDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTipController;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.ErrorBalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.CustomSpinner;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.SpinnerModeInterface;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.TableCellComboBox;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.TableCellWithSpinner;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.TwoStageCellEditor;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseTableFocusBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.ColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.SpinnerColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.alert.AlertSoundModel;
import com.fenvetro.tos.ui.user.alert.dialog.validation.AlertEditorValidator;
import com.fenvetro.tos.ui.user.alert.dialog.validation.PriceAlertValidator;
import com.fenvetro.tos.ui.user.columns.LinkedQuantityMode;
import com.fenvetro.tos.ui.user.columns.OrderEntityColumn;
import com.fenvetro.tos.ui.user.columns.PriceUpDownEditor;
import com.fenvetro.tos.ui.user.columns.SpinnerTextFieldInputTracker;
import com.fenvetro.tos.ui.user.columns.SpinnerTextFieldInputTrackerFocusAware;
import com.fenvetro.tos.ui.user.columns.SwitchableCheckBoxRenderer;
import com.fenvetro.tos.ui.user.columns.SwitchableUpDownRenderer;
import com.fenvetro.tos.ui.user.datepicker.DatePickerSpinner;
import com.fenvetro.tos.ui.user.oeditor.SplittedPriceEditor;
import com.fenvetro.tos.ui.user.oeditor.SplittedPriceRenderer;
import com.fenvetro.tos.ui.user.oeditor.color.BrightOrderTableColorScheme;
import com.fenvetro.tos.ui.user.oeditor.color.DarkOrderTableColorScheme;
import com.fenvetro.tos.ui.user.oeditor.color.RowGrayingProvider;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.tables.CdNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.util.CDUtil;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.OrderPriceMode;
import com.fenvetro.tos.ui.user.util.OrderPriceModeIcons;
import com.fenvetro.tos.ui.user.util.PriceUpDownControl;
import com.fenvetro.tos.ui.user.util.PriceUpDownModel;
import com.fenvetro.tos.ui.user.util.legacy.DropDownWithSpinner;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.AbstractUpDownSpinnerModel;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelectorComboBox;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelectorPredictiveTextField;
import com.fenvetro.tos.util.OrderEditingHelper;
import com.fenvetro.tos.util.OrderEditingHelperProvider;
import com.fenvetro.tos.util.OrderEditingModel;
import com.fenvetro.tos.util.format.OrderFormatter;
import com.fenvetro.tos.util.format.OrderFormatterFactory;
import com.fenvetro.util.OsType;
import com.fenvetro.util.OsTypeProvider;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.EnumMap;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.NonNls;

public class OrderEntityColumnUtil {
    /**
     * Gives, for every OrderPriceMode, the mode returned by its getOpposite(), so toggling a mode
     * is a single lookup. Filled in the static block below.
     */
    public static final Map<OrderPriceMode, OrderPriceMode> PRICE_MODE_ENUM_MAPODE_TRANSITIONS =
        new EnumMap<OrderPriceMode, OrderPriceMode>(OrderPriceMode.class);
    /**
     * Icon for every OrderPriceMode value, taken from OrderPriceModeIcons in the static block.
     */
    public static final Map<OrderPriceMode, Icon> PRICE_MODE_2_ICON =
        new EnumMap<OrderPriceMode, Icon>(OrderPriceMode.class);
    /**
     * Holds icons only for LOCKED and UNLOCKED, so looking up any other mode here yields null.
     */
    public static final Map<OrderPriceMode, Icon> VOL_ADJ_MODE_2_ICON =
        new EnumMap<OrderPriceMode, Icon>(OrderPriceMode.class);
    /**
     * Toggle targets restricted to LOCKED and UNLOCKED, the same subset as VOL_ADJ_MODE_2_ICON.
     */
    public static final Map<OrderPriceMode, OrderPriceMode> VOL_ADJ_MODE_TRANSITIONS =
        new EnumMap<OrderPriceMode, OrderPriceMode>(OrderPriceMode.class);

    static {
        // Runs once when the class loads. Each mode gets an entry in PRICE_MODE_2_ICON and
        // PRICE_MODE_ENUM_MAPODE_TRANSITIONS, so those two maps cover the whole enum.
        for (OrderPriceMode mode : OrderPriceMode.values()) {
            PRICE_MODE_2_ICON.put(mode, OrderPriceModeIcons.getIcon(mode));
            PRICE_MODE_ENUM_MAPODE_TRANSITIONS.put(mode, mode.getOpposite());
            // Only these two modes go into the volume-adjust maps, which keeps those maps to a
            // two-state lock toggle.
            if (mode == OrderPriceMode.LOCKED || mode == OrderPriceMode.UNLOCKED) {
                VOL_ADJ_MODE_2_ICON.put(mode, OrderPriceModeIcons.getIcon(mode));
                VOL_ADJ_MODE_TRANSITIONS.put(mode, mode.getOpposite());
            }
        }
    }

    /**
     * Private constructor, since only the static members and nested classes are used.
     */
    private OrderEntityColumnUtil() {}

    /**
     * Installs a getter that builds a dark or bright order color scheme from the current
     * look-and-feel's palette, selection scheme and focus scheme. Only the bright scheme receives
     * the row-graying provider. The table serves as that provider only when it implements
     * RowGrayingProvider; otherwise null is passed.
     */
    public static <T extends NodeTable<? extends OrderBookEntity>> void configureTable(T table) {
        RowGrayingProvider rowGrayingProvider = null;
        if (table instanceof RowGrayingProvider) {
            rowGrayingProvider = (RowGrayingProvider)table;
        }
        // The anonymous class below can capture only an effectively final local, and
        // rowGrayingProvider is assigned twice, so its value is copied here.
        final RowGrayingProvider finalRowGrayingProvider = rowGrayingProvider;

        table.setColorSchemeGetter(new ResourceGetter<TableColorScheme>() {
            public TableColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                ColorScheme colorScheme = laf.getColorScheme();
                return new DarkOrderTableColorScheme<T>(laf.getColorPalette(),
                    colorScheme.getTableSelectionColorScheme(), colorScheme.getFocusColorScheme(), table);
            }

            public TableColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                ColorScheme colorScheme = laf.getColorScheme();
                return new BrightOrderTableColorScheme<T>(
                    laf.getColorPalette(),
                    colorScheme.getTableSelectionColorScheme(),
                    colorScheme.getFocusColorScheme(),
                    table, finalRowGrayingProvider
                );
            }
        });
    }

    /**
     * Error state overrides the sign of the quantity. For example, quantity 0 or an erroneous
     * drop-down gives grayed, 5 gives green and -5 gives red. The combo and its inner spinner are
     * always switched together so that both halves of the cell match.
     */
    public static void configureDropDown(DropDownWithSpinner<Number, ?, LinkedQuantityMode> dropDown, double quantity) {
        if (TosMath.isZero(quantity) || dropDown.isErrorState()) {
            dropDown.setColorSchemeGetter(SeahorseTableDefaults.TABLE_GRAYED_CELL_COMBOBOX_COLOR_SCHEME_GETTER);
            dropDown.getSpinner().setColorSchemeGetter(SeahorseComboBoxDefaults.EDITOR_SPINNER_COLOR_SCHEME_GETTER);
        } else if (TosMath.isPositive(quantity)) {
            dropDown.setColorSchemeGetter(SeahorseTableDefaults.TABLE_CELL_GREEN_COMBOBOX_COLOR_SCHEME_GETTER);
            dropDown.getSpinner().setColorSchemeGetter(SeahorseComboBoxDefaults.EDITOR_GREEN_SPINNER_COLOR_SCHEME_GETTER);
        } else {
            dropDown.setColorSchemeGetter(SeahorseTableDefaults.TABLE_CELL_RED_COMBOBOX_COLOR_SCHEME_GETTER);
            dropDown.getSpinner().setColorSchemeGetter(SeahorseComboBoxDefaults.EDITOR_RED_SPINNER_COLOR_SCHEME_GETTER);
        }
    }

    /**
     * Same three-way rule as configureDropDown, applied to the symbol selector combo and its
     * predictive text field.
     */
    public static void configureSymbolSelectorComboBox(SymbolSelectorComboBox comboBox, double quantity) {
        SymbolSelectorPredictiveTextField textField = comboBox.getEditorImpl();
        if (TosMath.isZero(quantity) || comboBox.isErrorState()) {
            comboBox.setColorSchemeGetter(SeahorseTableDefaults.TABLE_GRAYED_CELL_COMBOBOX_COLOR_SCHEME_GETTER);
            textField.setColorSchemeGetter(SeahorseComboBoxDefaults.EDITOR_TEXT_INPUT_COLOR_SCHEME_GETTER);
        } else if (TosMath.isPositive(quantity)) {
            comboBox.setColorSchemeGetter(SeahorseTableDefaults.TABLE_CELL_GREEN_COMBOBOX_COLOR_SCHEME_GETTER);
            textField.setColorSchemeGetter(SeahorseComboBoxDefaults.EDITOR_GREEN_TEXT_INPUT_COLOR_SCHEME_GETTER);
        } else {
            comboBox.setColorSchemeGetter(SeahorseTableDefaults.TABLE_CELL_RED_COMBOBOX_COLOR_SCHEME_GETTER);
            textField.setColorSchemeGetter(SeahorseComboBoxDefaults.EDITOR_RED_TEXT_INPUT_COLOR_SCHEME_GETTER);
        }
    }

    /**
     * Same zero-or-error, positive and negative rule, applied to a standalone spinner with the
     * table spinner schemes.
     */
    public static void configureSpinner(CustomSpinner<?, ?> spinner, double quantity) {
        if (TosMath.isZero(quantity) || spinner.isErrorState()) {
            spinner.setColorSchemeGetter(SeahorseTableDefaults.TABLE_GRAYED_SPINNER_COLOR_SCHEME_GETTER);
        } else if (TosMath.isPositive(quantity)) {
            spinner.setColorSchemeGetter(SeahorseTableDefaults.TABLE_GREEN_SPINNER_COLOR_SCHEME_GETTER);
        } else {
            spinner.setColorSchemeGetter(SeahorseTableDefaults.TABLE_RED_SPINNER_COLOR_SCHEME_GETTER);
        }
    }

    /**
     * Casts the table to TosNodeTable, so any other table type throws ClassCastException. If the
     * row has no entity, no scheme is set and the spinner keeps whichever scheme it last had.
     */
    private static void configureSpinner(CustomSpinner<?, ?> spinner, JTable table, int row) {
        TosNodeTable<? extends OrderData> nodeTable = (TosNodeTable<? extends OrderData>)table;
        OrderData orderData = nodeTable.getEntity(row);
        if (orderData != null) {
            configureSpinner(spinner, orderData.getQuantity());
        }
    }

    /**
     * One renderer instance is shared by every tax lot combo this class creates.
     */
    private static final TaxLotListRenderer TAX_LOT_LIST_RENDERER = new TaxLotListRenderer();

    /**
     * Table editor that passes every call to a DefaultCellEditor except building the component.
     * There it adds the boolean condition operators to the shared combo for thinkScript rows and
     * removes them for other rows.
     */
    public static class ConditionOperatorCellEditor implements TableCellEditor {
        private final EntityTypeProvider provider;
        private final DefaultCellEditor base;
        /**
         * True while the BOOLEAN operators are present in the shared combo. This keeps them from
         * being added twice when consecutive thinkScript rows are edited, or removed when they are
         * absent.
         */
        private boolean isBooleanAdded;

        public ConditionOperatorCellEditor(EntityTypeProvider provider, DefaultCellEditor base) {
            this.provider = provider;
            this.base = base;
        }

        public Object getCellEditorValue() {
            return base.getCellEditorValue();
        }

        public boolean isCellEditable(EventObject anEvent) {
            return base.isCellEditable(anEvent);
        }

        public boolean shouldSelectCell(EventObject anEvent) {
            return base.shouldSelectCell(anEvent);
        }

        public boolean stopCellEditing() {
            return base.stopCellEditing();
        }

        public void cancelCellEditing() {
            base.cancelCellEditing();
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // The base editor must wrap a JComboBox; any other component makes this cast throw.
            JComboBox editorComponent = (JComboBox)base.getTableCellEditorComponent(table, value, isSelected, row, column);
            // boolean operators are offered only for thinkScript entities
            if (!isBooleanAdded && provider.isThinkscriptEntity(table, row)) {
                isBooleanAdded = true;
                // Items are produced through provider.toEditorValue so they take the same form as
                // the base combo's items. Removal below uses the same conversion, which lets
                // removeItem find them by equals.
                ConditionOperator.BOOLEAN.forEach(op -> editorComponent.addItem(provider.toEditorValue(op)));
            } else if (isBooleanAdded && !provider.isThinkscriptEntity(table, row)) {
                isBooleanAdded = false;
                ConditionOperator.BOOLEAN.forEach(op -> editorComponent.removeItem(provider.toEditorValue(op)));
            }
            // Adding and removing items can change the combo's selection, so the cell's current
            // value is selected again afterwards.
            editorComponent.setSelectedItem(value);
            return editorComponent;
        }

        public void addCellEditorListener(CellEditorListener l) {
            base.addCellEditorListener(l);
        }

        public void removeCellEditorListener(CellEditorListener l) {
            base.removeCellEditorListener(l);
        }
    }

    @NonNls public static final String HTML_TAG = "<html>";
    @NonNls public static final String BREAK_TAG = "<br>";
    public static final String REPEATABLE = LocalizerHook.getString_u("userbase.columns.order.OrderEntityColumnUtil.Repeatable", "Repeatable");
    public static final String SUBMIT_AT = LocalizerHook.getString_u("userbase.columns.order.OrderEntityColumnUtil.SubmitAt", "Submit at: ");

    /**
     * Returns "" for null or empty text. Otherwise it prefixes an html tag and turns each newline
     * into a break tag, for example "A\nB" becomes "<html>A<br>B". No closing html tag is
     * appended.
     */
    public static String convertToHtml(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        return HTML_TAG + text.replaceAll("\n", BREAK_TAG);
    }

    /**
     * Collects up to three lines from the node: the sound's menu text when the sound is not the
     * default, the repeatable label when the alert repeats, and the submit-at label with the
     * trigger time as a Date. Returns null when the node is null or none of these apply; otherwise
     * it returns the lines converted to HTML.
     */
    public static String getDetailsToolTip(ContextDescriptor cd, OrderDataNode node) {
        StringBuilder tips = new StringBuilder();
        if (node != null) {
            if (node.getSoundTag() != null && !node.getSoundTag().isDefaultSound()) {
                // The sound model is resolved from the given context descriptor, so cd must carry
                // AlertSoundModel.KEY whenever a non-default sound is present.
                AlertSoundModel model = AlertSoundModel.KEY.getValue(cd);
                tips.append(model.getMenuItemText(node.getSoundTag()));
            }
            if (node.isAlertRepeat()) {
                // A newline is added only when something precedes the entry, so the text never
                // starts with a break.
                if (tips.length() > 0) {
                    tips.append("\n");
                }
                tips.append(REPEATABLE);
            }

            // A trigger time of zero means none is set. Any other value is read as epoch
            // milliseconds by java.util.Date.
            if (node.getTriggerTime() != 0) {
                if (tips.length() > 0) {
                    tips.append("\n");
                }
                tips.append(SUBMIT_AT);
                tips.append(new Date(node.getTriggerTime()));
                tips.append("\n");
            }
        }
        // With nothing collected, the method returns null instead of an empty HTML string.
        if (tips.length() == 0) {
            return null;
        }
        return convertToHtml(tips.toString());
    }

    @NonNls
    public static String embraceInHtml(String line) {
        // underlined html only on Windows, plain text elsewhere
        if (OsTypeProvider.INSTANCE.getCurrentOsType() == OsType.WINDOWS) {
            // On Windows, "Edit" becomes "<html><u>Edit</u></html>"; on other systems the line is
            // returned unchanged.
            return HTML_TAG + "<u>" + line + "</u></html>";
        }
        return line;
    }

    @Deprecated
    public static Color getOrderColor(Component src, double quantity) {
        Color color = src.getBackground();
        if (quantity > 0) {
            color = LAFUtil.resolve(LAFUtil.getCurrent(src), BUY_COLOR_SCHEME).getBackgroundColor();
        } else if (quantity < 0) {
            color = LAFUtil.resolve(LAFUtil.getCurrent(src), SELL_COLOR_SCHEME).getBackgroundColor();
        }
        return color;
    }

    public static Color getOrderColor(Component src, OrderBookEntity o) {
        // The entity must be non-null because its quantity is read directly.
        return getOrderColor(src, o.getQuantity());
    }

    public static ResourceGetter<ComponentColorScheme> getOrderBackgroundGetter(OrderBookEntity o) {
        // Returns null for a zero quantity, so callers must handle a missing getter.
        final ResourceGetter<ComponentColorScheme> result;
        if (o.getQuantity() > 0.)
            result = BUY_COLOR_SCHEME;
        else if (o.getQuantity() < 0.) {
            result = SELL_COLOR_SCHEME;
        } else {
            result = null;
        }
        return result;
    }

    public static int getExtraSpreadValueCount(OrderData o) {
        OrderFormatter fmt = OrderFormatterFactory.getFormatter(o);
        // Counts one base value plus one for each positive id among the ref order, trigger order
        // and order group ids, so the result is between 1 and 4. For example, ref 12, trigger 0
        // and group 7 give 1 + 1 + 0 + 1 = 3.
        return 1 +
            (fmt.getRefOrderId() > 0 ? 1 : 0) +
            (fmt.getTriggerOrderId() > 0 ? 1 : 0) +
            (fmt.getOrderGroupId() > 0 ? 1 : 0);
    }

    public static TableCellEditor createLinkEditor(final OrderEditingHelperProvider provider) {
        // A single combo, created empty, serves every row; its items are rebuilt each time editing
        // starts.
        final JComboBox<String> linkComponent = TableCellComboBox.createEditorComboBox(new String[] {});
        return new DefaultCellEditor(linkComponent) {
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
                NodeTable<OrderDataNode> nt = (NodeTable<OrderDataNode>)table;
                OrderData order = nt.getEntity(row);
                OrderEditingHelper editingHelper = provider.getHelper(order);


                // Links are asked for the offset of this row within its node. BASE_ORDER_PRICE is
                // dropped from the list obtained here before filtering.
                List<PriceLink> linkList = editingHelper.getPriceLinks(nt.getOffset(row));
                linkList.remove(PriceLink.BASE_ORDER_PRICE);
                // Clears the previous row's items before the new ones are added.
                linkComponent.removeAllItems();
                // Only links that are neither percent-based nor tick offsets are offered, each
                // shown by its GUI name.
                linkList.stream().filter(link -> !link.isPercent() && !link.isTickOffset()).
                    map(PriceLink::getGuiName).forEach(linkComponent::addItem);
                // The items are refilled before the super call, so DefaultCellEditor selects the
                // cell value among this row's choices.
                return super.getTableCellEditorComponent(table, value, isSelected, row, column);
            }
        };
    }
    public static TableCellEditor createTifEditor(final OrderEditingHelperProvider provider) {
        // Non-editable, so the user can only pick one of the offered time-in-force labels.
        final JComboBox<String> orderTtlComponent = TableCellComboBox.createEditorComboBox(new String[] {});
        orderTtlComponent.setEditable(false);
        return new DefaultCellEditor(orderTtlComponent) {
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

                NodeTable<? extends OrderData> nt = (NodeTable<? extends OrderData>) table;
                OrderData order = nt.getEntity(row);

                orderTtlComponent.removeAllItems();
                // Offers only the TTLs that CDUtil allows for this context and the order's editing
                // helper, shown by their GUI labels.
                final List<OrderTTL> orderTTLs = CDUtil.getTTLsWithPermission(getContextDescriptor(table), provider.getHelper(order));
                orderTTLs.forEach(ttl -> orderTtlComponent.addItem(ttl.getGuiLabel()));
                return super.getTableCellEditorComponent(table, value, isSelected, row, column);
            }

            private ContextDescriptor getContextDescriptor(JTable table) {
                // Tables that are not CdNodeTable pass a null context descriptor on to CDUtil.
                return table instanceof CdNodeTable ? ((CdNodeTable) table).getContextDescriptor() : null;
            }
        };
    }
    public static TableCellEditor createOrderTypeEditor(final CdNodeTable<?> cdNodeTable,
        final OrderEditingHelperProvider provider) {
        // One combo is shared by all rows. The context descriptor comes from the cdNodeTable given
        // at creation, not from the table passed at edit time.
        final JComboBox<String> orderTypeComponent = TableCellComboBox.createEditorComboBox(new String[] {});
        return new DefaultCellEditor(orderTypeComponent) {
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
                int column) {

                NodeTable<? extends OrderData> nt = (NodeTable<? extends OrderData>)table;
                OrderData order = nt.getEntity(row);
                orderTypeComponent.removeAllItems();
                int offset = nt.getOffset(row);
                // Offset 0 is the row that offers order types; any other offset lists the stop
                // types the helper returns for the order.
                if (offset == 0) {
                    OrderEditingHelper editingHelper =
                        new TosOrderEditingHelper(cdNodeTable.getContextDescriptor(), provider.getHelper(order));
                    List<OrderType> orderTypes = editingHelper.getOrderTypes();

                    orderTypes.forEach(type -> orderTypeComponent.addItem(type.getGuiName()));
                } else {
                    OrderEditingHelper editingHelper =
                        new TosOrderEditingHelper(cdNodeTable.getContextDescriptor(), provider.getHelper(order));
                    List<StopType> stopTypes = editingHelper.getStopTypes(order);

                    stopTypes.forEach(type -> orderTypeComponent.addItem(type.getLocalizedGuiName()));
                }
                return super.getTableCellEditorComponent(table, value, isSelected, row, column);
            }
        };
    }

    public static SplittedPriceRenderer createPriceControlRenderer() {

        // The renderer is named with UIName, and the result is cast back because UIName.set is
        // used as an expression here.
        return (SplittedPriceRenderer)
            UIName.set(new SplittedPriceRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
                // Colors the inherited updown spinner for this row's quantity before super
                // renders, so each row is painted with its own scheme.
                OrderEntityColumnUtil.configureSpinner(updown, table, row);
                return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }

            @Override
            public void paint(Graphics g) {
                // The border is painted after the content so it lies on top of it.
                super.paint(g);

                // draw selected cell border
                paintBorder(g);
            }
        }, "OrderEntityColumnUtil.5");

    }

    public static TableCellEditor create3DPriceEditor() {
        // Each call creates its own model, so editors built here never share price state.
        PriceUpDownModel priceModel = new PriceUpDownModel();
        return new Fake3DPriceEditor(priceModel);
    }

    public static ResourceGetter<? extends SpinnerColorScheme> resolveSpinnerColorSchemeGetter(OrderSide side) {
        // BUY gives green and SELL gives red; any other side gives grayed. A null side makes the
        // enum switch throw NullPointerException.
        switch (side) {
            case BUY: return SeahorseTableDefaults.TABLE_GREEN_SPINNER_COLOR_SCHEME_GETTER;
            case SELL: return SeahorseTableDefaults.TABLE_RED_SPINNER_COLOR_SCHEME_GETTER;
            default: return SeahorseTableDefaults.TABLE_GRAYED_SPINNER_COLOR_SCHEME_GETTER;
        }
    }

    public static TableCellEditor createOperatorEditor(Collection<com.fenvetro.tos.enums.ConditionOperator> objects) {
        // Combo items are the operators' localized messages, in the collection's iteration order.
        String[] values = objects.stream().map(ConditionOperator::getLocalizedMessage).toArray(String[]::new);
        DefaultCellEditor defaultCellEditor = new DefaultCellEditor(TableCellComboBox.createEditorComboBox(values));
        return createCustomOperatorEditor(defaultCellEditor);
    }

    /**
     * @param base must support addItem, removeItem
     */
    public static TableCellEditor createCustomOperatorEditor(DefaultCellEditor base) {
        // Requires the table to be a CdNodeTable whose row entity is non-null. Operators are
        // converted to their localized message, the same form createOperatorEditor uses, so
        // boolean items can later be removed by equals.
        return new ConditionOperatorCellEditor(new EntityTypeProvider() {
            @Override
            public boolean isThinkscriptEntity(JTable table, int row) {
                CdNodeTable<OrderDataNode> t = (CdNodeTable<OrderDataNode>)table;
                OrderDataNode order = t.getEntity(row);
                return order.getAlertField() == AlertField.THINKSCRIPT;
            }

            @Override
            public Object toEditorValue(ConditionOperator op) {
                return op.getLocalizedMessage();
            }
        }, base);
    }

    public static boolean needDetailsIcon(OrderDataNode node) {
        // Nodes with no legs never get the details icon.
        if (node.getLegsCount() < 1) {
            return false;
        }
        // A non-standard stop type is enough for the icon on its own. It is checked before the
        // sound tag, so such a node shows the icon even with no sound tag.
        if (node.getStopType() != null && node.getStopType() != StopType.STD) {
            return true;
        }

        if (node.getSoundTag() == null) {
            return false;
        }

        // With a sound tag present, the icon appears if any detail is set: a non-default sound, a
        // trigger or cancel time above zero, a repeating alert, entry or cancel conditions, or a
        // thinkScript alert field.
        return  !node.getSoundTag().isDefaultSound() ||
                node.getTriggerTime() > 0 ||
                node.isAlertRepeat() ||
                node.getCancelTime() > 0 ||
                !node.getConditions().isEmpty() ||
                !node.getCancelConditions().isEmpty() ||
                node.getAlertField() == AlertField.THINKSCRIPT;
    }

    public static TableCellEditor createLegPosEffectEditor() {
        // Offers exactly these three position effects, in this order, by their localized names.
        String[] positionEffectGuiValues =
            Stream.of(PositionEffect.UNDEFINED, PositionEffect.OPENING, PositionEffect.CLOSING)
                .map(PositionEffect::getLocalizedGuiName).
                toArray(String[]::new);
        final JComboBox<String> posEffectComponent = TableCellComboBox.createEditorComboBox(positionEffectGuiValues);
        return new DefaultCellEditor(posEffectComponent);
    }

    public static TableCellEditor createSimulationViewPlEditor(TableColumn column) {
        JCheckBox checkbox = UIName.set(new JCheckBox(), "OrderEntityColumnUtil.6");
        // The column is fixed at 29 pixels. The left margin of 29 - 20 = 9 pixels pushes the
        // checkbox box toward the center.
        int plWidth = 29;
        checkbox.setMargin(new Insets(0, plWidth - 20, 0, 0));

        TableCellEditor cellEditor = new DefaultCellEditor(checkbox);

        // Equal minimum and maximum widths stop the column from being resized.
        column.setMinWidth(plWidth);
        column.setMaxWidth(plWidth);
        return cellEditor;
    }

    public static TableCellEditor createSimulationTimeEditor() {
        DatePickerSpinner editor = UIName.set(new DatePickerSpinner() {
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
                // Super builds the component first; then the spinner is colored for the row's
                // quantity.
                Component c = super.getTableCellEditorComponent(table, value, isSelected, row, column);
                OrderEntityColumnUtil.configureSpinner(this, table, row);

                return c;
            }
        }, "OrderEntityColumnUtil.1");

        // Gives the editing spinner the table's focus border.
        editor.setBorder(new SeahorseTableFocusBorder());
        return editor;
    }

    public static TableCellRenderer createSimulationTimeRenderer() {
        return new SwitchableUpDownRenderer<Date, SpinnerModeInterface>(UIName.set(new DatePickerSpinner(), "OrderEntityColumnUtil.2")) {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                // Colors the renderer's spinner for the row before super paints it.
                OrderEntityColumnUtil.configureSpinner(spinner, table, row);
                return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }
        };
    }

    public static TableCellEditor createPinEditor() {
        JCheckBox priceMode = UIName.set(new JCheckBox(), "OrderEntityColumnUtil.7");
        // The unlocked icon shows when the box is clear and the locked icon when it is selected.
        priceMode.setHorizontalAlignment(SwingConstants.CENTER);
        priceMode.setIcon(TosIconFactory.getUnlockIcon());
        priceMode.setSelectedIcon(TosIconFactory.getLockIcon());

        final TableCellEditor cellEditor = new DefaultCellEditor(priceMode);
        return cellEditor;
    }

    public static TableCellRenderer createPinRenderer() {
        // Uses the same lock and unlock icons as the pin editor, wrapped in
        // SwitchableCheckBoxRenderer.
        JCheckBox priceModeRendererComp = UIName.set(new JCheckBox(), "OrderEntityColumnUtil.8");
        priceModeRendererComp.setIcon(TosIconFactory.getUnlockIcon());
        priceModeRendererComp.setSelectedIcon(TosIconFactory.getLockIcon());

        TableCellRenderer cellRenderer = UIName.set(new SwitchableCheckBoxRenderer(priceModeRendererComp), "OrderEntityColumnUtil.4");
        return cellRenderer;
    }

    public static TableCellEditor createSpecialInstrEditor() {
        // Names are sorted by their localized text, so the list follows the current language, not
        // enum order.
        String[] guiNames = Arrays.stream(OrderSpecialInstruction.values()).
            map(OrderSpecialInstruction::getLocalizedGuiName).
            sorted().
            toArray(String[]::new);
        final JComboBox<String> specialInstructionsComboBox = TableCellComboBox.createEditorComboBox(guiNames);
        return new DefaultCellEditor(specialInstructionsComboBox);
    }

    /**
     * Get offset mode for alert or order
     */
    public static PriceLink.OffsetMode getOffsetMode(OrderDataNode node, int offset) {
        // A null node has no mode. Alerts take their mode from the node whatever the offset, while
        // orders use the price link at the given offset.
        if (node == null) {
            return null;
        }
        if (node.isAlert()) {
            return node.getAlertOffsetMode();
        }

        OrderEditingModel model = OrderEditingModel.getInstance(node);
        PriceLink priceLink = model.getPriceLink(offset);
        // When no price link exists at that offset, null is returned.
        if (priceLink == null) {
            return null;
        }
        return priceLink.getOffsetMode();
    }

    public static TableCellEditor createTaxLotEditor(final CdNodeTable<?> cdNodeTable) {
        // Raw combo so it can hold TaxLotMethod values directly. The shared renderer turns each
        // value into its description.
        final JComboBox taxLotComponent = TableCellComboBox.createEditorComboBox(new Object[] {});
        taxLotComponent.setRenderer(TAX_LOT_LIST_RENDERER);

        return new DefaultCellEditor(taxLotComponent) {
            public Component getTableCellEditorComponent(
                JTable table, Object value, boolean isSelected, int row, int column) {

                NodeTable<? extends OrderData> nt = (NodeTable<? extends OrderData>)table;
                OrderData order = nt.getEntity(row);

                taxLotComponent.removeAllItems();

                // Editable orders are offered the equity tax lot methods. For other orders the
                // combo is made non-editable and stays empty after the clear above.
                if (UiOrderHelper.isEditable(order)) {
                    TaxLotMethod.getEquityMethods().forEach(taxLotComponent::addItem);
                } else {
                    taxLotComponent.setEditable(false);
                }

                return super.getTableCellEditorComponent(table, value, isSelected, row, column);
            }
        };
    }

    /**
     * Background getters for buy and sell rows. The raw cast adapts the panel resource getter to
     * the ComponentColorScheme type.
     */
    private static final ResourceGetter<ComponentColorScheme> BUY_COLOR_SCHEME =
        (ResourceGetter) new SimpleBackgroundPanelResourceGetter(ColorKey.D_120, ColorKey.B_216);
    private static final ResourceGetter<ComponentColorScheme> SELL_COLOR_SCHEME =
        (ResourceGetter) new SimpleBackgroundPanelResourceGetter(ColorKey.D_124, ColorKey.B_247);

    /**
     * Tells ConditionOperatorCellEditor whether a row is a thinkScript entity and how to turn an
     * operator into a combo item. The value returned must equal the combo's existing items for
     * removal to work.
     */
    public interface EntityTypeProvider {
        boolean isThinkscriptEntity(JTable table, int row);

        Object toEditorValue(ConditionOperator op);
    }

    static class TaxLotListRenderer extends BasicComboRenderer {
        @Override
        protected Object convert(Object value) {
            // A null value is shown as the description of TaxLotMethod.DEFAULT; a non-null value
            // must be a TaxLotMethod.
            TaxLotMethod method = value != null ? (TaxLotMethod) value : TaxLotMethod.DEFAULT;
            return method.getDescription();
        }
    }

    /**
     * Price editor built on SplittedPriceEditor. Its field initializers read the inherited
     * priceModel, focusBorder and updown, which Java sets during superclass construction before
     * these initializers run.
     */
    public static class PriceControlEditor extends SplittedPriceEditor implements TwoStageCellEditor {

        private final PriceSpinnerEditorChangeListener priceSpinnerEditorChangeListener =
            new PriceSpinnerEditorChangeListener(priceModel);

        private final SpinnerTextFieldInputTracker textInputTracker = new SpinnerTextFieldInputTrackerFocusAware(
            focusBorder, updown);

        @Override public Component getTableCellEditorComponent(
            final JTable table,
            final Object value,
            final boolean isSelected,
            final int row, final int column)
        {
            NodeTable<OrderDataNode> nt = (NodeTable<OrderDataNode>)table;
            // Order matters: the price extent is set from the row first, then the listener is
            // bound to this table and row, then the spinner is colored, and super builds the
            // component last.
            OrderEntityColumn.configurePriceExtent(nt, priceModel, row);
            priceSpinnerEditorChangeListener.resubscribe(updown, nt, row);

            OrderEntityColumnUtil.configureSpinner(updown, table, row);
            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }

        @Override public void cancelCellEditing() {
            // Unsubscribes before the cancel so the value restored by cancelling does not reach
            // onPriceChange.
            priceSpinnerEditorChangeListener.unsubscribe(updown);
            textInputTracker.setInputInProgress(false);
            super.cancelCellEditing();
        }

        @Override public boolean stopCellEditing() {
            // The listener is removed and the input flag cleared whatever super returns.
            boolean result = super.stopCellEditing();
            priceSpinnerEditorChangeListener.unsubscribe(updown);
            textInputTracker.setInputInProgress(false);
            return result;
        }

        public boolean isTextInputInProgress() {
            // Reports whether the text input tracker currently marks typing as in progress.
            return textInputTracker.isInputInProgress();
        }

        public SeahorseSpinnerUI getSpinnerUI(final JTable table, final int row, final int column) {
            // The arguments are ignored; the UI of the shared updown is cast to SeahorseSpinnerUI.
            return (SeahorseSpinnerUI)updown.getUI();
        }
    }

    /**
     * Remembers the table and row of the current edit. Each spinner change while subscribed calls
     * OrderEntityColumn.onPriceChange with those and the editor's model. Each editor has its own
     * instance.
     */
    private static class PriceSpinnerEditorChangeListener implements ChangeListener {
        private final PriceUpDownModel priceModel;
        private NodeTable editingTable;
        private int editingRow;

        PriceSpinnerEditorChangeListener(final PriceUpDownModel priceModel) {
            this.priceModel = priceModel;
        }

        void resubscribe(final JSpinner spinner, final NodeTable editingTable, final int editingRow) {
            // Swing listener lists accept duplicates, so removing first keeps at most one
            // registration when editing restarts without a stop or cancel.
            unsubscribe(spinner);
            this.editingTable = editingTable;
            this.editingRow = editingRow;
            spinner.addChangeListener(this);
        }

        void unsubscribe(final JSpinner spinner) {
            // The remembered table and row are left in place; no events arrive after removal, so
            // they are not read again until the next resubscribe.
            spinner.removeChangeListener(this);
        }

        public void stateChanged(final ChangeEvent e) {
            // Uses the row captured at subscription, not the event source, to find the entity to
            // update.
            OrderEntityColumn.onPriceChange(editingTable, editingRow, priceModel);
        }

    }

    public static class PriceEditor extends PriceUpDownEditor {

        private final PriceSpinnerEditorChangeListener priceSpinnerEditorChangeListener;

        /**
         * The public constructor creates the model and passes it to the private one, so super and
         * the change listener share the same model.
         */
        public PriceEditor() {
            this(new PriceUpDownModel());
        }

        private PriceEditor(final PriceUpDownModel priceModel) {
            super(priceModel);
            priceSpinnerEditorChangeListener = new PriceSpinnerEditorChangeListener(priceModel);
        }

        @Override public Component getTableCellEditorComponent(
            final JTable table, final Object value, final boolean isSelected, final int row, final int column)
        {
            NodeTable<OrderDataNode> nt = (NodeTable<OrderDataNode>)table;
            // The model is the PriceUpDownModel given to the constructor, so this cast holds.
            OrderEntityColumn.configurePriceExtent(nt, (PriceUpDownModel)getModel(), row);
            priceSpinnerEditorChangeListener.resubscribe(PriceEditor.this, nt, row);

            Component c = super.getTableCellEditorComponent(table, value, isSelected, row, column);
            // The color follows the order's side, not the quantity sign. It is set after super and
            // requires a non-null entity.
            setColorSchemeGetter(OrderEntityColumnUtil.resolveSpinnerColorSchemeGetter(nt.getEntity(row).getOrderSide()));
            return c;
        }

        @Override public void cancelCellEditing() {
            // Unsubscribes before super so the cancellation does not trigger onPriceChange.
            priceSpinnerEditorChangeListener.unsubscribe(PriceEditor.this);
            super.cancelCellEditing();
        }

        @Override public boolean stopCellEditing() {
            priceSpinnerEditorChangeListener.unsubscribe(PriceEditor.this);
            return super.stopCellEditing();
        }
    }

    /**
     * Price spinner editor that shows an error balloon whenever the context's price alert
     * validator reports an invalid price. It listens to itself for editing end, value changes and
     * focus on its text field. Value changes and focus gain revalidate, while editing end and
     * focus loss hide the balloon.
     */
    private static class Fake3DPriceEditor extends PriceUpDownControl<Number> implements FocusListener, CellEditorListener, ChangeListener {
        private static final String ERROR = LocalizerHook
            .getString_u("userbase.columns.order.Fake3DPriceEditor.PriceBalloonError", "Price is N/A");
        private CdNodeTable<OrderDataNode> table;
        private BalloonTipController controller;

        private final PriceSpinnerEditorChangeListener priceSpinnerEditorChangeListener;
        private final SpinnerTextFieldInputTracker textInputTracker;

        private Fake3DPriceEditor(PriceUpDownModel model) {
            // The model must also be an AbstractUpDownSpinnerModel for this cast.
            super((AbstractUpDownSpinnerModel) model);
            priceSpinnerEditorChangeListener = new PriceSpinnerEditorChangeListener(model);
            textInputTracker = new SpinnerTextFieldInputTracker(this);
            addCellEditorListener(this);
            // Both this editor and priceSpinnerEditorChangeListener listen to value changes, so
            // one change revalidates the balloon and also updates the order.
            addChangeListener(this);
            ((JSpinner.DefaultEditor) getEditor()).getTextField().addFocusListener(this);
        }

        @Override
        public void cancelCellEditing() {
            // Removes the listener and clears the input flag before super cancels.
            priceSpinnerEditorChangeListener.unsubscribe(this);
            textInputTracker.setInputInProgress(false);
            super.cancelCellEditing();
        }

        @Override
        public boolean stopCellEditing() {
            // Removes the listener and clears the input flag before super stops editing.
            priceSpinnerEditorChangeListener.unsubscribe(this);
            textInputTracker.setInputInProgress(false);
            return super.stopCellEditing();
        }

        @Override
        public void editingStopped(ChangeEvent e) {
            // The balloon is hidden when editing stops as well as when it is cancelled.
            hideBalloon();
        }

        @Override
        public void editingCanceled(ChangeEvent e) {
            hideBalloon();
        }

        @Override
        public void stateChanged(ChangeEvent e) {
            // Every value change revalidates the price and may show or hide the balloon.
            manageBalloon();
        }

        @Override
        public void focusGained(FocusEvent e) {
            // Gaining focus revalidates, so an invalid price brings the balloon back after focus
            // returns.
            manageBalloon();
        }

        @Override
        public void focusLost(FocusEvent e) {
            // Losing focus always hides the balloon.
            hideBalloon();
        }

        @Override
        public Component getTableCellEditorComponent(JTable table,
            Object value, boolean isSelected, int row, int column) {
            // Stores the table so manageBalloon can reach its context descriptor. Until the first
            // edit starts it is null and manageBalloon does nothing.
            this.table = (CdNodeTable<OrderDataNode>) table;
            NodeTable<OrderDataNode> nt = (NodeTable<OrderDataNode>) table;
            OrderEntityColumn.configurePriceExtent(nt, (PriceUpDownModel)getModel(), row);
            priceSpinnerEditorChangeListener.resubscribe(Fake3DPriceEditor.this, nt, row);

            return super.getTableCellEditorComponent(table, value, isSelected,
                    row, column);
        }

        @Override
        public void setErrorState(boolean error) {
            // Every call shows or hides the balloon to match the new state, even when the state is
            // unchanged.
            super.setErrorState(error);
            if (error) {
                showBalloon();
            } else {
                hideBalloon();
            }
        }

        private void manageBalloon() {
            // Before any edit has started there is no table, so nothing is validated.
            if (table == null) {
                return;
            }
            ContextDescriptor cd = table.getContextDescriptor();
            PriceAlertValidator validator = AlertEditorValidator
                    .getValidatorOfType(PriceAlertValidator.class, cd);
            // Without a price alert validator in this context the error state is left as it is.
            if (validator == null) {
                return;
            }
            setErrorState(!validator.isPriceValid());
        }

        private void showBalloon() {
            BalloonTip tip = UIName.set(new ErrorBalloonTip(ERROR), "OrderEntityColumnUtil.3");
            // A controller is created only when none exists or the last one was disposed;
            // otherwise the existing controller is shown again.
            if (controller == null || controller.isDisposed()) {
                controller = new BalloonTipController(tip, this, ((JSpinner.DefaultEditor) getEditor()).getTextField(), true);
            }
            controller.show(4);
        }

        private void hideBalloon() {
            // Disposing and clearing the controller makes the next showBalloon build a fresh one.
            if (controller != null) {
                controller.dispose();
            }
            controller = null;
        }
    }

    /**
     * For rows whose alert operator is boolean the threshold cell is drawn empty by this renderer
     * itself; all other rows go to the base renderer. Each row's entity and its alert operator
     * must be non-null.
     */
    public static class TresholdCellRenderer extends NodeTableCellRenderer {
        protected final TableCellRenderer base;

        public TresholdCellRenderer(TableCellRenderer base) {
            this.base = base;
        }

        @Override
        public Component getTableCellRendererComponent(
            final JTable table, final Object value, final boolean isSelected, final boolean hasFocus,
            final int row, final int column)
        {
            CdNodeTable<OrderDataNode> t = (CdNodeTable<OrderDataNode>)table;
            OrderDataNode order = t.getEntity(row);
            if (order.getAlertOperator().isBoolean()) {
                // Boolean operators take no threshold, so an empty string is rendered instead of
                // the value.
                return super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
            }

            return base.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }

    /**
     * Adds spinner UI access to TresholdCellRenderer. The base renderer must implement
     * TableCellWithSpinner, or getSpinnerUI throws ClassCastException.
     */
    public static class TresholdCellRendererWithSpinner extends TresholdCellRenderer implements TableCellWithSpinner {

        public TresholdCellRendererWithSpinner(final TableCellRenderer base) {
            super(base);
        }

        @Override public SeahorseSpinnerUI getSpinnerUI(final JTable table, final int row, final int column) {
            // The spinner UI is taken from the base renderer, including for rows this renderer
            // draws empty.
            return ((TableCellWithSpinner)base).getSpinnerUI(table, row, column);
        }
    }

}
