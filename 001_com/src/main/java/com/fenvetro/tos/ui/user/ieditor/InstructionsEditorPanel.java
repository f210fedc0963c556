/*
 * Shows one order row of a NodeTable in a modal dialog where its timed and market submit and
 * cancel conditions can be edited, or only viewed. popupOverTable builds the panel. The
 * constructor wraps the row's order in a new OrderDataNode and puts that node into the table's
 * entity list, so edits show in the table while the dialog is open. Time-panel callbacks, wizard
 * callbacks and condition-table events all write into that node and then refresh the wizard, the
 * description and the tables. Save keeps the node in the table. Cancel, or closing the window some
 * other way, restores the original entity, the price-fixed flags and the TTL lock. A static
 * preferences object keeps the editable dialog's last location between showings.
 */
package com.fenvetro.tos.ui.user.ieditor;

import com.fenvetro.nodetable.EntityList;
import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.OrderConditionType;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.gui.widgets.PopupHelperUtil;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.controls.modernui.panel.ScrollableCustomPanel;
import com.fenvetro.tos.ui.controls.panel.HorizontalLinePanel;
import com.fenvetro.tos.ui.controls.panel.VerticalLinePanel;
import com.fenvetro.tos.ui.controls.panel.dialog.DialogContentPane;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerTime;
import com.fenvetro.tos.ui.seahorselaf.controls.SeahorseBox;
import com.fenvetro.tos.ui.seahorselaf.controls.button.GreenButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.FormConst;
import com.fenvetro.tos.ui.user.actaccnt.ServerTimeManager;
import com.fenvetro.tos.ui.user.columns.OrderEntityColumn;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorModel;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.PreconfiguredDialog;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.text.Buttons;
import com.fenvetro.tos.ui.user.util.text.Labels;
import com.fenvetro.tos.util.OrderEditingModel;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.tos.widgets.RubberScrollPane;
import com.fenvetro.util.Timing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.jetbrains.annotations.NonNls;

/**
 * Content pane of the dialog. It listens to its own Save and Cancel buttons and to the two
 * condition table models.
 */
public class InstructionsEditorPanel extends DialogContentPane implements ActionListener, TableModelListener {

    /**
     * The title depends on the mode: this one for the editable dialog, the next one for the
     * read-only explanation window.
     */
    private static final String EDITABLE_WINDOW_TITLE =
        LocalizerHook.getString_u(
            "userbase.ieditor.InstructionsEditorPanel.EditableWindowTitle", "Order Rules");

    private static final String UNEDITABLE_WINDOW_TITLE =
        LocalizerHook.getString_u(
            "userbase.ieditor.InstructionsEditorPanel.UneditableWindowTitle", "Explain Order");

    /**
     * Name of the child node under which the static config is copied in storeConfiguration and
     * loadConfiguration.
     */
    @NonNls
    private static final String PREFERENCES_NODE_KEY = "ORDER_RULE_DIALOG";

    /**
     * Stored dialog coordinates. They default to null, so no stored location exists until an
     * editable dialog has been closed once.
     */
    private static final Node<Integer> X_LOCATION_KEY = Node.ofInteger("x", null);
    private static final Node<Integer> Y_LOCATION_KEY = Node.ofInteger("y", null);

    public static final String CONDITIONS = LocalizerHook.getString_u(
        "userbase.ieditor.InstructionsEditorPanel.Conditions",
        "Conditions");
    public static final String SUBMIT_WHEN_AT_LEAST_ONE = LocalizerHook.getString_u(
        "userbase.ieditor.InstructionsEditorPanel.SubmitWhenAtLeastOne",
        "<html>Submit when at least one of the<br>following conditions is met:");
    public static final String HTML_CANCEL_WHEN_AT_LEAST_ONE = LocalizerHook.getString_u(
        "userbase.ieditor.InstructionsEditorPanel.HtmlCancelWhenAtLeastOne",
        "<html>Cancel when at least one of the<br>following conditions is met:");
    public static final String SUBMIT_AT = LocalizerHook.getString_u(
        "userbase.ieditor.InstructionsEditorPanel.SubmitAt",
        "Submit at:");
    public static final String CANCEL_AT = LocalizerHook.getString_u(
        "userbase.ieditor.InstructionsEditorPanel.CancelAt",
        "Cancel at:");
    private static final String OR_LABEL = LocalizerHook.getString_u(
        "userbase.ieditor.InstructionsEditorPanel.Or",
        "or");

    /**
     * A fresh descriptor built from the caller's one for each panel. It is detached from its
     * parent when the dialog closes.
     */
    private final ContextDescriptor cd;
    /**
     * Guards refresh against re-entry, because refreshing the condition tables fires tableChanged,
     * which calls refresh again.
     */
    private final EventController ec = new EventController();

    private final OrderDescriptionControl orderDescriptionControl;
    private final OrderWizard orderWizard;

    /**
     * Each model and table pair stays null unless its market-conditions section was built.
     * saveChanges and refreshEditorTable check for null.
     */
    private InstructionsTableModel submitConditionsModel;
    private OrderConditionsTable submitConditionsTable;

    private InstructionsTableModel cancelConditionsModel;
    private OrderConditionsTable cancelConditionsTable;

    private NodeTable<? extends OrderData> source_table;
    private final boolean editable;

    /**
     * While the dialog is open, currentOrder sits in the table in place of initialOrder.
     * rollbackChanges swaps them back.
     */
    private final OrderDataNode currentOrder;
    private final OrderData initialOrder;
    /**
     * TTL lock state at open time, so rollbackChanges can re-lock it.
     */
    private final boolean fixedTTL;

    private TimePanel triggerPanel; // gui delegate
    private TimePanel cancelPanel; // gui delegate

    /**
     * Static flag that stops a second editable dialog from opening while one is showing. Only the
     * editable path sets and clears it.
     */
    private static boolean dialogShowed = false;

    /**
     * Price-fixed flag of every OrderDataNode in the table when the dialog opened. It is filled
     * only in editable mode, so rollback restores nothing for read-only windows.
     */
    private final Map<OrderDataNode, Boolean> initialPriceLockedModes = new HashMap<OrderDataNode, Boolean>();
    /**
     * Set to true by closeWindow when Save or Cancel closed the dialog. In that case the popup
     * code skips its own rollback.
     */
    private boolean managedClose;

    /**
     * Builds and shows the dialog for the given cell and waits for it to return. It then cleans
     * up: rolls back unless the close was managed, detaches the context and releases the wizard.
     * The editable path also saves the dialog location. A read-only window has no Save, so it is
     * always rolled back.
     */
    public static void popupOverTable(ContextDescriptor cd, NodeTable<OrderData> table, int row, int column) {

        boolean editable = isEditable(table, row);
        if (editable) {
            // A second request while an editable dialog is open is ignored without notice.
            if (dialogShowed) {
                return;
            }

            dialogShowed = true;

            final InstructionsEditorPanel panel = UIName.set(new InstructionsEditorPanel(new ContextDescriptor(cd), table, row, editable), "InstructionsEditorPanel.11");

            final JDialog dialog = (JDialog) UIName.set(new PreconfiguredDialog((Frame) SwingUtilities.getRoot(table),
                         EDITABLE_WINDOW_TITLE, true), "InstructionsEditorPanel.8");
            Dialogs.addTopmostWindow(dialog);

            dialog.setContentPane(panel);
            dialog.pack();

            Dimension size = dialog.getSize();
            // First places the dialog next to the clicked cell, then shrinks it to fit the screen
            // if needed.
            dialog.setLocation(getShowingPoint(table, row, column, size));
            truncateSizeIfNecessary(dialog);

            // Deferred. A stored location can replace the cell-based one before showing, and the
            // cleanup runs only after showDialog returns.
            Threads.invokeLater(() -> {
                prepareSizeAndLocationIfNecessary(dialog);
                Dialogs.showDialog(dialog);
                // The dialog was closed without Save or Cancel, for example from the window frame,
                // so the edits are undone here.
                if (!panel.managedClose) {
                    panel.rollbackChanges();
                }
                panel.detach();
                panel.release();
                storeDialogSettings(dialog);
                // Cleared only after the dialog has closed, so a new editable dialog can open from
                // then on.
                dialogShowed = false;
            });
        } else {
            final InstructionsEditorPanel panel = UIName.set(new InstructionsEditorPanel(new ContextDescriptor(cd), table, row, editable), "InstructionsEditorPanel.12");

            JDialog wnd;
            // The owner matches the table's top-level window type. If it is neither a Frame nor a
            // Dialog, the window has no owner.
            Container ancestor = table.getTopLevelAncestor();
            if (ancestor instanceof Frame) {
                wnd = (JDialog) UIName.set(new PreconfiguredDialog((Frame) ancestor, UNEDITABLE_WINDOW_TITLE, true), "InstructionsEditorPanel.1");
            } else if (ancestor instanceof Dialog) {
                wnd = (JDialog) UIName.set(new PreconfiguredDialog((Dialog) ancestor, UNEDITABLE_WINDOW_TITLE, true), "InstructionsEditorPanel.14");
            } else {
                wnd = (JDialog) UIName.set(new PreconfiguredDialog(UNEDITABLE_WINDOW_TITLE, true), "InstructionsEditorPanel.10");
            }

            wnd.setContentPane(panel);
            wnd.pack();

            Point location = getShowingPoint(table, row, column, wnd.getPreferredSize());
            // Placed above the cell, the window could start above the screen, so y is clamped to
            // 0.
            location.y = (location.y < 0) ? 0 : location.y;
            wnd.setLocation(location);
            Dialogs.showDialog(wnd);
            panel.rollbackChanges();
            panel.detach();
            panel.release();
        }
    }

    /**
     * Editability comes from whether the table's editing strategy lets the spread column be
     * edited. The row argument is not used.
     */
    public static boolean isEditable(NodeTable<? extends OrderData> table, int row) {
        return table.getModel().getEditingStrategy().isEditableColumn(OrderEntityColumn.SPREAD_COLUMN);
    }

    /**
     * Returns the screen point for the dialog's top-left corner. The row first moves by
     * entityLength - 1 - offset; for length 3, offset 1 and row 5 this gives 6. The dialog's right
     * edge lines up with the cell's right edge, just below that row. If its bottom would pass the
     * popup height limit, the row moves back by length - 1 (6 becomes 4) and the dialog is placed
     * above that row.
     */
    public static Point getShowingPoint(NodeTable<?> table, int row, int column, Dimension size) {
        row += table.getEntityLength(row) - 1 - table.getOffset(row);

        Rectangle rect = table.getCellRect(row, column, true);
        Point point = new Point(rect.x - size.width + rect.width, rect.y + rect.height);
        SwingUtilities.convertPointToScreen(point, table);
        if (point.y + size.height >= PopupHelperUtil.getHeightLimit(table)) {
            row -= table.getEntityLength(row) - 1;

            rect = table.getCellRect(row, column, true);
            point = new Point(rect.x - size.width + rect.width, rect.y - size.height);
            SwingUtilities.convertPointToScreen(point, table);
        }

        return point;
    }

    /**
     * Caps the width at the screen width and the height at the screen height minus the top and
     * bottom insets. For example, an 800x1200 dialog on a 1920x1080 screen with a 40-pixel bottom
     * inset becomes 800x1040. The size is only set when it shrinks.
     */
    private static void truncateSizeIfNecessary(JDialog dialog) {
        Dimension size = dialog.getSize();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(dialog.getGraphicsConfiguration());

        Dimension result = new Dimension(
            Math.min(size.width, screenSize.width),
            Math.min(size.height, screenSize.height - insets.bottom - insets.top));

        if (result.width < size.width || result.height < size.height) {
            dialog.setSize(result);
        }
    }

    // ===== Instance =====

    private InstructionsEditorPanel(ContextDescriptor cd, NodeTable<? extends OrderData> source_table, int source_row, boolean editable) {
        // The steps run in order. Price-fixed flags are saved before anything changes. The row's
        // order is wrapped and swapped into the table. The wizard is built on the wrapped node.
        // The content is created last.
        this.cd = cd;
        this.source_table = source_table;
        this.editable = editable;

        // Created before the wizard, because the wizard's callbacks update this control.
        orderDescriptionControl = UIName.set(new OrderDescriptionControl(editable), "InstructionsEditorPanel.13");

        if (editable) {
            rememberPriceLockedModes(source_table);
        }

        initialOrder = source_table.getEntity(source_row);
        // True only for an OrderEditorModel whose TTL is locked now.
        fixedTTL = source_table.getModel() instanceof OrderEditorModel
                && ((OrderEditorModel) source_table.getModel()).isTtlLocked();

        // The node replaces initialOrder in the table's entity list, so the source table shows the
        // edited order live.
        currentOrder = new OrderDataNode(initialOrder);

        ((EntityList) source_table.getModel().getEntityList()).replaceEntity(initialOrder, currentOrder);

        // The first callback refreshes the source and condition tables and the description. The
        // second refreshes only the description. Pair orders get a non-editable wizard even when
        // the dialog is editable.
        orderWizard = new OrderWizard(currentOrder, () -> {
            refreshEditorTable();
            orderDescriptionControl.setDescriptionFor(currentOrder, cd);
        }, () -> orderDescriptionControl.setDescriptionFor(currentOrder, cd), cd, editable && !initialOrder.isPair());

        orderDescriptionControl.setDescriptionFor(currentOrder, cd);
        createContent();
    }

    @Override
    protected Component createContentPanel() {
        JPanel content = (JPanel) UIName.set(new VerticalLinePanel(), "InstructionsEditorPanel.17");

        content.add(orderWizard.getView());

        JPanel conditionsPanel = createConditionsPanel();
        if (conditionsPanel != null) {
            content.add(conditionsPanel);
        }

        content.add(createOrderDescriptionPanel());

        return (Component) UIName.set(new JScrollPane(new ScrollableCustomPanel.ScrollableCustomPanelWrapper(content, false, true)), "InstructionsEditorPanel.9");
    }

    @Override
    protected JPanel createButtonsPanel() {
        if (!editable) {
            return null;
        }

        JPanel buttonsPanel = super.createButtonsPanel();
        getOkButton().addActionListener(this);
        getCancelButton().addActionListener(this);

        return buttonsPanel;
    }

    @Override
    protected JButton createOkButton() {
        return (JButton) UIName.set(new GreenButton(Buttons.SAVE), "InstructionsEditorPanel.20");
    }

    /**
     * Returns null when NgOms orders lack the green-account conditional permission, or when both
     * the submit and cancel sides have nothing to show. Otherwise the two sides sit side by side
     * in an expanded drop-down.
     */
    private JPanel createConditionsPanel() {
        boolean allowConditionalOrdersForGreenAccounts = UserPassportProperty.isAllowed(cd, FeaturePermission.ALLOW_CONDITIONAL_ORDERS_FOR_GREEN_ACCOUNTS);
        if (currentOrder.isNgOms() && !allowConditionalOrdersForGreenAccounts) {
            return null;
        }

        JPanel submitRulesPanel = createSubmitRulesPanel();
        JPanel cancelRulesPanel = createCancelRulesPanel();

        if (submitRulesPanel == null && cancelRulesPanel == null) {
            return null;
        }

        JPanel contentPanel = new HorizontalLinePanel.FormLinePanel(submitRulesPanel, cancelRulesPanel);
        contentPanel.setBorder(FormConst.createContainerGapBorder());

        final DropDownPanel panel = UIName.set(new DropDownPanel(CONDITIONS, null, contentPanel), "InstructionsEditorPanel.19");
        panel.setExpanded(true);
        return panel;
    }

    /**
     * The grid holds the timed-submit row, then a gap, then the market submit conditions. It
     * returns null when neither section was added.
     */
    protected JPanel createSubmitRulesPanel() {
        JPanel panel = UIName.set(new JPanel(new GridBagLayout()), "InstructionsEditorPanel.22");
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        
        boolean hasContent = addOrderSubmitCondition(panel, gbc, editable);
        if (hasContent) {
            addVerticalGap(panel, gbc);
        }
        
        // The non-short-circuit |= always calls addMarketConditionsPanel, even when a timed row
        // already exists.
        hasContent |= addMarketConditionsPanel(panel, gbc, editable);
        
        if (hasContent) {
            return panel;
        }

        return null;
    }

    /**
     * Adds a strut in the current column and moves down one row.
     */
    protected void addVerticalGap(JPanel contentPanel, GridBagConstraints gbc) {
        contentPanel.add(SeahorseBox.createVerticalFormStrut(), gbc);
        ++gbc.gridy;
    }

    /**
     * Moves one column, adds a strut there, then moves again. From gridx 0 the strut goes in
     * column 1 and the next component in column 2.
     */
    protected void goNextAndAddHorisontalGap(JPanel contentPanel, GridBagConstraints gbc) {
        ++gbc.gridx;
        contentPanel.add(SeahorseBox.createHorizontalInnerFormStrut(), gbc);
        ++gbc.gridx;
    }

    /**
     * The cancel side uses the same grid as the submit side: timed-cancel row, gap, then market
     * cancel conditions.
     */
    protected JPanel createCancelRulesPanel() {
        JPanel panel = UIName.set(new JPanel(new GridBagLayout()), "InstructionsEditorPanel.23");
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        
        boolean hasContent = addOrderCancelCondition(panel, gbc, editable);
        if (hasContent) {
            addVerticalGap(panel, gbc);
        }
        
        hasContent |= addCancelConditionsPanel(panel, gbc, editable);
        
        if (hasContent) {
            return panel;
        }
        return null;
    }

    /**
     * Puts the enable toggle in column 0, the icon in column 2 and the time panel in column 4. It
     * then resets to column 0 on the next row. Read-only orders without a trigger time get no row.
     */
    private boolean addOrderSubmitCondition(JPanel contentPanel, GridBagConstraints gbc, boolean editable) {
        if (!editable && currentOrder.getTriggerTime() == 0) { //do not show in uneditable mode when there is no timed submit
            return false;
        }
        gbc.anchor = GridBagConstraints.WEST;
        createTriggerPanel(editable);
        JToggleButton enableControl = triggerPanel.getEnableControl();
        enableControl.setText("");
        contentPanel.add(enableControl, gbc);
        goNextAndAddHorisontalGap(contentPanel, gbc);

        contentPanel.add(UIName.set(new JLabel(OrderInstructionsGuiHelper.getTimedSubmitIcon()), "InstructionsEditorPanel.21"), gbc);
        goNextAndAddHorisontalGap(contentPanel, gbc);

        contentPanel.add(triggerPanel, gbc);
        //update constraints
        gbc.gridx = 0;
        ++gbc.gridy;
        return true;
    }

    /**
     * Same layout as the submit row, with the cancel time, icon and panel. It is hidden for
     * read-only orders whose cancel time is 0.
     */
    private boolean addOrderCancelCondition(JPanel contentPanel, GridBagConstraints gbc, boolean editable) {
        if (!editable && currentOrder.getCancelTime() == 0) { //do not show in uneditable mode when there is no timed cancel 
            return false;
        }
        gbc.anchor = GridBagConstraints.WEST;
        createCancelPanel(editable);
        JToggleButton enableControl = cancelPanel.getEnableControl();
        enableControl.setText("");
        contentPanel.add(enableControl, gbc);
        goNextAndAddHorisontalGap(contentPanel, gbc);
        contentPanel.add(UIName.set(new JLabel(OrderInstructionsGuiHelper.getTimedCancelIcon()), "InstructionsEditorPanel.7"), gbc);
        goNextAndAddHorisontalGap(contentPanel, gbc);
        contentPanel.add(cancelPanel, gbc);
        //update constraints
        gbc.gridx = 0;
        ++gbc.gridy;
        return true;
    }

    /**
     * Hidden for read-only orders with no conditions, or for editable ones in on-demand mode.
     * Starting at row 2, the icon goes to (2,2) and the heading to (4,2). The gap is added at
     * (4,3). The "or" label goes to (2,4) and the table to (4,4). Column 0 stays empty under the
     * toggles.
     */
    private boolean addMarketConditionsPanel(JPanel contentPanel, GridBagConstraints gbc, boolean editable) {
        if (!editable && currentOrder.getConditionCount() == 0) { //do not show in uneditable mode
                                                 //when there are no market conditions
            return false;
        }
        if (editable && OnDemandModeProperty.KEY.isOnDemand(cd)) { //do not show in editable mode
                                                //when in on-demand mode
            return false;
        }
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridx = 2;
        contentPanel.add(UIName.set(new JLabel(OrderInstructionsGuiHelper.getOrderConditionedIcon()), "InstructionsEditorPanel.26"), gbc);
        goNextAndAddHorisontalGap(contentPanel, gbc);

        contentPanel.add(UIName.set(new JLabel(SUBMIT_WHEN_AT_LEAST_ONE), "InstructionsEditorPanel.24"), gbc);

        // These fields are assigned only when this section is built, and that decides whether
        // later saves touch submit conditions.
        submitConditionsModel = new InstructionsTableModel(cd, currentOrder.getConditions(), editable);
        submitConditionsTable = UIName.set(new OrderConditionsTable(cd, submitConditionsModel), "InstructionsEditorPanel.2");

        ++gbc.gridy;
        addVerticalGap(contentPanel, gbc);

        gbc.gridx = 2;
        contentPanel.add(createOrLabel(), gbc);
        goNextAndAddHorisontalGap(contentPanel, gbc);

        contentPanel.add(
            createMarketConditionsPanel(editable, submitConditionsModel,
                                        submitConditionsTable, OrderConditionType.SUBMIT),
            gbc);
        gbc.gridx = 0;
        ++gbc.gridy;
        return true;
    }

    /**
     * Italic "or" label. Its size scheme comes from the look-and-feel's table header height.
     */
    protected Component createOrLabel() {
        CustomLabel orLabel = UIName.set(new CustomLabel(OR_LABEL), "InstructionsEditorPanel.3");
        orLabel.setLayoutSizeSchemeGetter(new SingleResourceGetter(laf -> new LayoutSizeSchemeImpl(new FontSizeDimension(
                null, Float.valueOf(laf.getControlsSizeScheme().getTableHeaderSizeScheme().getHeaderHeight())))));
        orLabel.setFontSettings(FontSettings.ITALIC_FONT_SETTINGS);
        return orLabel;
    }

    /**
     * Same as the market submit section, for the cancel conditions. It is hidden when read-only
     * with none, or when editable in on-demand mode.
     */
    private boolean addCancelConditionsPanel(JPanel contentPanel, GridBagConstraints gbc, boolean editable) {
        if (!editable && currentOrder.getCancelConditions().isEmpty()) { //do not show in uneditable mode
                                                   //when there are no cancel conditions
            return false;
        }
        if (editable && OnDemandModeProperty.KEY.isOnDemand(cd)) { //do not show in editable mode
                                                //when in on-demand mode
            return false;
        }

        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridx = 2;
        contentPanel.add(UIName.set(new JLabel(OrderInstructionsGuiHelper.getOrderCancelConditionedIcon()), "InstructionsEditorPanel.16"), gbc);
        goNextAndAddHorisontalGap(contentPanel, gbc);

        contentPanel.add(UIName.set(new JLabel(HTML_CANCEL_WHEN_AT_LEAST_ONE), "InstructionsEditorPanel.27"), gbc);

        cancelConditionsModel = new InstructionsTableModel(cd, currentOrder.getCancelConditions(), editable);
        cancelConditionsTable = UIName.set(new OrderConditionsTable(cd, cancelConditionsModel), "InstructionsEditorPanel.15");

        ++gbc.gridy;
        addVerticalGap(contentPanel, gbc);

        gbc.gridx = 2;
        contentPanel.add(createOrLabel(), gbc);
        goNextAndAddHorisontalGap(contentPanel, gbc);

        contentPanel.add(
            createMarketConditionsPanel(editable, cancelConditionsModel,
                                        cancelConditionsTable, OrderConditionType.CANCEL),
            gbc);
        gbc.gridx = 0;
        ++gbc.gridy;
        return true;
    }

    /**
     * Releases the wizard once the dialog has closed.
     */
    private void release() {
        orderWizard.release();
    }

    /**
     * Each time change is written straight into currentOrder and triggers a refresh. The panel's
     * title is a plain label.
     */
    private void createTriggerPanel(boolean editable) {
        triggerPanel = new TimePanel(cd, SUBMIT_AT, editable,
                currentOrder.getTriggerTime(), time -> {
                    currentOrder.setTriggerTime(time);
                    refresh();
                }) {
            @Override
            protected JComponent getTitleControl(String labelText, boolean editable, long time) {
                return (JComponent) UIName.set(new JLabel(labelText), "InstructionsEditorPanel.4");
            }
        };
        
        // submit time may not be earlier than the start of the current day
        Timing timing = TimeDef.getTiming(ServerTimeManager.KEY.getTimeZone(cd));
        Timing.Day today = timing.getByTime(ServerTime.getServerTime(cd));
        triggerPanel.setModelRestrictionsMinOnly(today.day_start);
    }

    /**
     * Cancel times are limited to between the start of the current server day and six calendar
     * months after that day ends.
     */
    private void createCancelPanel(boolean editable) {
        cancelPanel = new TimePanel(cd, CANCEL_AT, editable, currentOrder.getCancelTime(), true,
                time -> {
                    currentOrder.setCancelTime(time);
                    refresh();
                }) {
            @Override
            protected JComponent getTitleControl(String labelText, boolean editable, long time) {
                return (JComponent) UIName.set(new JLabel(labelText), "InstructionsEditorPanel.5");
            }
        };
        Timing timing = TimeDef.getTiming(ServerTimeManager.KEY.getTimeZone(cd));
        Timing.Day today = timing.getByTime(ServerTime.getServerTime(cd));
        Calendar helper = timing.getCalendar();
        helper.setTimeInMillis(today.day_end);
        helper.add(Calendar.MONTH, 6);
        cancelPanel.setModelRestrictions(today.day_start,
           helper.getTimeInMillis());
    }

    /**
     * The table is set up with the order's underlying symbol, the order and the condition type.
     * This panel listens to the model. Editable tables show 3 rows; read-only ones show exactly as
     * many rows as there are conditions, so 2 conditions give 2 rows.
     */
    private JPanel createMarketConditionsPanel(boolean editable,
        InstructionsTableModel model, OrderConditionsTable table,
        OrderConditionType type)
    {
        JPanel panel = UIName.set(new JPanel(new BorderLayout()), "InstructionsEditorPanel.25");

        table.configureCells(
             currentOrder.getUnderlyingSymbol(), currentOrder, type);

        model.addTableModelListener(this);
        int rows = editable ? 3 : model.getConditions().size();
        panel.add(UIName.set(new RubberScrollPane(table, rows, rows), "InstructionsEditorPanel.18"));
        return panel;
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        if (e.getSource() == submitConditionsModel) {
            currentOrder.setConditions(
                submitConditionsModel.getConditions());
        } else if (e.getSource() == cancelConditionsModel) {
            currentOrder.setCancelConditions(cancelConditionsModel
                .getConditions());
        }
        refresh();
    }

    private JPanel createOrderDescriptionPanel() {
        final DropDownPanel panel = UIName.set(new DropDownPanel(Labels.DESCRIPTION, null, orderDescriptionControl), "InstructionsEditorPanel.6");
        panel.setExpanded(true);
        return panel;
    }

    /**
     * Only OrderDataNode entries are recorded; other entities are skipped.
     */
    private void rememberPriceLockedModes(NodeTable<? extends OrderData> table) {
        EntityList<? extends OrderData> entities =  table.getModel().getEntityList();
        for (OrderData order : entities) {
            if (!(order instanceof OrderDataNode)) {
                continue;
            }
            OrderDataNode orderDataNode = (OrderDataNode) order;
            initialPriceLockedModes.put(orderDataNode, orderDataNode.isPriceFixed());
        }
    }

    /**
     * Copies both condition lists into currentOrder and ends any edit still open. It then lets the
     * order's editing model adjust trail-stop conditions. currentOrder stays in the table, so the
     * edits remain after close.
     */
    private void saveChanges() {
        if (submitConditionsTable != null) {
            currentOrder.setConditions(submitConditionsModel.getConditions());
            submitConditionsTable.stopEditing();
        }
        if (cancelConditionsTable != null) {
            currentOrder.setCancelConditions(cancelConditionsModel.getConditions());
            cancelConditionsTable.stopEditing();
        }
        OrderEditingModel.getInstance(currentOrder).correctTrailStopConditions();
    }

    /**
     * Puts initialOrder back in the table and restores every recorded price-fixed flag. It
     * re-locks the TTL if it was locked at open and is now unlocked. A TTL that was unlocked at
     * open is left as it is.
     */
    private void rollbackChanges() {
        ((EntityList) source_table.getModel().getEntityList()).replaceEntity(currentOrder, initialOrder);
        for (Map.Entry<OrderDataNode, Boolean> entry : initialPriceLockedModes.entrySet()) {
            entry.getKey().setPriceFixed(entry.getValue());
        }

        if (source_table.getModel() instanceof OrderEditorModel && fixedTTL) {
            if (!((OrderEditorModel)source_table.getModel()).isTtlLocked()) {
                ((OrderEditorModel)source_table.getModel()).invertTtlLock();
            }
        }
    }

    private void closeWindow() {
        // Set before dispose, so the popup's code that runs after the dialog returns knows the
        // close was handled.
        managedClose = true;
        ((Window)SwingUtilities.getRoot(this)).dispose();
    }

    // ----------------- Listeners -----------------

    @Override
    public void actionPerformed(ActionEvent e) {
        // Save commits and closes. Cancel rolls back before closing, which is why the popup code
        // then skips its own rollback.
        if (e.getSource() == getOkButton()) {
            saveChanges();
            closeWindow();
        } else if (e.getSource() == getCancelButton()) {
            rollbackChanges();
            closeWindow();
        }
    }

    private void detach() {
        // Detaches the per-panel context created in popupOverTable.
        cd.detachFromParent();
    }

    /**
     * Tells the source model its entity list changed and cancels any cell edit still open in the
     * source table. It then fires data-changed on both condition models, which reaches
     * tableChanged.
     */
    private void refreshEditorTable() {
        NodeTableModel model = source_table.getModel();
        model.entityListChanged(model.getEntityList(), null);

        if (source_table.getCellEditor() != null) {
            source_table.getCellEditor().cancelCellEditing();
        }

        if (submitConditionsTable != null) {
            ((InstructionsTableModel) submitConditionsTable.getModel()).fireTableDataChanged();
        }
        if (cancelConditionsTable != null) {
            ((InstructionsTableModel) cancelConditionsTable.getModel()).fireTableDataChanged();
        }
    }

    /**
     * Runs just before showing. A stored location replaces the cell-based one, with x clamped
     * across the screens. A negative y is moved to 0. The preferred height is capped at the screen
     * height.
     */
    private static void prepareSizeAndLocationIfNecessary(JDialog dialog) {
        Dimension preferredSize = dialog.getPreferredSize();

        Point storedLocation = getStoredDialogLocation();
        if (storedLocation != null) {
            dialog.setLocation(fixXLocation(storedLocation, preferredSize.width));
        }

        Point location = dialog.getLocation();
        if (location.y < 0) {
            dialog.setLocation(location.x, 0);
        }

        int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
        if (preferredSize.height > screenHeight) {
            dialog.setPreferredSize(new Dimension(preferredSize.width, screenHeight));
        }
    }

    /**
     * Builds an x range across all screens. Devices listed before the default one extend minX to
     * the left, and those after it extend maxX to the right. With three 1920-wide screens, the
     * middle one the default and an inset of 600, the range is -1920 to 3240. An x of 4000 becomes
     * 3240.
     */
    private static Point fixXLocation(Point point, int inset) {
        GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice defaultDevice = Util.getDefaultScreenDevice();

        int minX = 0;
        int maxX = defaultDevice.getDisplayMode().getWidth() - inset;
        boolean defaultDeviceProcessed = false;

        for (GraphicsDevice device : environment.getScreenDevices()) {
            if (device.equals(defaultDevice)) {
                defaultDeviceProcessed = true;
                continue;
            }

            DisplayMode displayMode = device.getDisplayMode();

            if (defaultDeviceProcessed) {
                maxX += displayMode.getWidth();
            } else {
                minX -= displayMode.getWidth();
            }

        }

        if (point.x < minX) {
            return new Point(minX, point.y);
        }

        if (point.x > maxX) {
            return new Point(maxX, point.y);
        }

        return point;
    }

    /**
     * A nested call made while a refresh is running, such as tableChanged fired by
     * refreshEditorTable, returns at once. This stops the refresh loop.
     */
    private void refresh() {
        if (ec.busy()) {
            return;
        }

        ec.enter();
        try {
            orderWizard.refresh();
            orderDescriptionControl.setDescriptionFor(currentOrder, cd);
            refreshEditorTable();
        } finally {
            ec.leave();
        }
    }

    /**
     * Copies the static dialog settings into the named child of the given node.
     */
    public static void storeConfiguration(Preferences node) {
        Preferences.Util.copyNodeContent(config, node.node(PREFERENCES_NODE_KEY));
    }

    /**
     * Loads the dialog settings from the named child node into the shared static config.
     */
    public static void loadConfiguration(Preferences node) {
        Preferences.Util.copyNodeContent(node.node(PREFERENCES_NODE_KEY), config);
    }

    /**
     * One config shared by all panels. It holds the last dialog location.
     */
    private static Preferences config = new LayoutPreferences();

    /**
     * Records where the user left the editable dialog, for the next showing.
     */
    private static void storeDialogSettings(JDialog dialog) {
        Point location = dialog.getLocation();
        config.put(X_LOCATION_KEY, location.x);
        config.put(Y_LOCATION_KEY, location.y);
    }

    /**
     * Returns null unless both coordinates are stored.
     */
    private static Point getStoredDialogLocation() {
        Integer x = config.get(X_LOCATION_KEY);
        Integer y = config.get(Y_LOCATION_KEY);
        return x != null && y != null ? new Point(x, y) : null;
    }

}
