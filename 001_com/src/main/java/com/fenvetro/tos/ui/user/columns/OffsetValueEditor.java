/*
 * Edits a price alert offset in an order table cell with one up/down spinner whose mode selector
 * offers the PriceOffsetMode values. Each time editing starts, the editor remembers the table, row
 * and column, then sets the step, format, limits and selected mode from that row's order inside
 * eventController, so the mode listener ignores these changes. A mode the user picks ends editing
 * and is written straight to the remembered cell. When not flat, cell editing, value and focus
 * events show or hide an error balloon based on the context's PriceAlertValidator.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.enums.SpreadUtil;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTipController;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.ErrorBalloonTip;
import com.fenvetro.tos.ui.seahorselaf.commonui.spinner.SeahorseSpinnerUI;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.TwoStageCellEditor;
import com.fenvetro.tos.ui.user.alert.dialog.validation.AlertEditorValidator;
import com.fenvetro.tos.ui.user.alert.dialog.validation.PriceAlertValidator;
import com.fenvetro.tos.ui.user.columns.order.OrderEntityColumnUtil;
import com.fenvetro.tos.ui.user.oeditor.FormattedPriceUpDownModel;
import com.fenvetro.tos.ui.user.tables.CdNodeTable;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.PriceIncrementsUtil;
import com.fenvetro.tos.ui.user.util.legacy.UpDownTableCellSpinner;
import com.fenvetro.tos.util.OrderEditingModel;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.DefaultListModel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class OffsetValueEditor extends UpDownTableCellSpinner<Number, PriceOffsetMode, FormattedPriceUpDownModel>
    implements TwoStageCellEditor, FocusListener, CellEditorListener, ChangeListener
{
    /**
     * Built once in the static block and shared by every editor, holding the modes in enum
     * declaration order.
     */
    public static final ListModel<PriceOffsetMode> OFFSET_MODES;
    static {
        DefaultListModel<PriceOffsetMode> model = new DefaultListModel<>();
        for (PriceOffsetMode mode : PriceOffsetMode.values()) {
            model.addElement(mode);
        }
        OFFSET_MODES = model;
    }

    private static final String ERROR = LocalizerHook.getString_u(
        "userbase.columns.OffsetValueEditor.NAOffsetError", "Offset is N/A");

    /**
     * Marks the span in which the editor configures itself, so the mode-change listener can tell
     * setup from user choices.
     */
    protected final EventController eventController = new EventController();
    private final SpinnerTextFieldInputTracker textInputTracker;

    private CdNodeTable<OrderDataNode> table;
    private int row;
    private int column;
    /**
     * When true the editor never shows a balloon and takes its colors from the order side instead.
     */
    private final boolean makeFlat;
    private BalloonTipController controller;

    public OffsetValueEditor() {
        this(true);
    }

    public OffsetValueEditor(boolean makeFlat) {
        super(new FormattedPriceUpDownModel(0.0), makeFlat);
        this.makeFlat = makeFlat;
        setModeListModel(OFFSET_MODES);
        // While busy, the change comes from setSelectedMode during setup and must not be written
        // back; otherwise editing stops first and then the new mode is stored in the cell of the
        // last edit.
        addModeChangeListener((spinner, newValue, oldValue) -> {
            if (!eventController.busy()) {
                stopCellEditing();
                table.setValueAt(newValue.getOffsetMode(), row, column);
            }
        });
        textInputTracker = new SpinnerTextFieldInputTracker(this);
        // A flat editor registers none of these listeners, so nothing triggers a balloon for it.
        if (!makeFlat) {
            addCellEditorListener(this);
            addChangeListener(this);
            ((JSpinner.DefaultEditor) getEditor()).getTextField().addFocusListener(this);
        }
    }

    @Override
    public void setErrorState(boolean isError) {
        super.setErrorState(isError);
        if (makeFlat) {
            return;
        }
        if (isError) {
            showBalloon();
        } else {
            hideBalloon();
        }
    }

    @Override
    public void editingStopped(ChangeEvent e) {
        hideBalloon();
    }

    @Override
    public void editingCanceled(ChangeEvent e) {
        hideBalloon();
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        manageBalloon();
    }

    @Override
    public void focusGained(FocusEvent e) {
        manageBalloon();
    }

    @Override
    public void focusLost(FocusEvent e) {
        hideBalloon();
    }

    private void manageBalloon() {
        if (table != null && !makeFlat) {
            final ContextDescriptor cd = table.getContextDescriptor();
            final PriceAlertValidator validator = AlertEditorValidator.getValidatorOfType(PriceAlertValidator.class, cd);
            // Without a validator for this context the error state is left as it is.
            if (validator == null) {
                return;
            }

            setErrorState(!validator.isOffsetValid());
        }
    }

    private void showBalloon() {
        if (makeFlat) {
            return;
        }

        // A new tip is built on every call but is only used when a new controller is needed; a
        // live controller keeps its own tip.
        final BalloonTip tip = UIName.set(new ErrorBalloonTip(ERROR), "OffsetValueEditor.1");
        if (controller == null || controller.isDisposed()) {
            controller = new BalloonTipController(tip, this, ((JSpinner.DefaultEditor) getEditor()).getTextField(), true);
        }
        controller.show(4);
    }

    private void hideBalloon() {
        if (makeFlat) {
            return;
        }

        if (controller != null) {
            controller.dispose();
        }
        // Cleared so the next showBalloon builds a fresh controller instead of reusing a disposed
        // one.
        controller = null;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        this.table = (CdNodeTable<OrderDataNode>) table;
        this.row = row;
        this.column = column;
        // Everything until leave() counts as setup, so mode changes made here are ignored by the
        // listener.
        eventController.enter();
        OrderDataNode order = this.table.getEntity(row);
        // The spinner step follows the order's alert offset mode; since one model serves every
        // row, a mode not listed here keeps the step from the previous edit.
        switch(order.getAlertOffsetMode()) {
        case TICK:
            getModel().setExtent(1);
            break;
        case PERCENT:
            getModel().setExtent(0.0001);
            break;
        // For absolute offsets the step is the minimum price increment that applies at the order's
        // current price.
        case ABSOLUTE:
            getModel().setExtent(PriceIncrementsUtil.getMinimumPriceIncrements(this.table.getContextDescriptor(), order)
                .getPriceIncrement(order.getPrice()));
            break;
        }

        int offset = this.table.getOffset(row);
        // The alert field's format group decides the format when the order has one; otherwise the
        // price format for this row's offset is used, and either one feeds the limits set below.
        DoubleFormat fmt = (order.getAlertField() != null) ?
            SpreadUtil.getFormat(order.getAlertField().getFormatGroup(), (Composite) order) :
            OrderEditingModel.getInstance(order).getPriceFormat(offset);
        order.configurePriceMinMax(fmt, getModel(), offset);

        setSelectedMode(PriceOffsetMode.resolve(OrderEntityColumnUtil.getOffsetMode(order, offset)));

        if (makeFlat) {
            setColorSchemeGetter(OrderEntityColumnUtil.resolveSpinnerColorSchemeGetter(order.getOrderSide()));
        }

        // Called last so the base editor sees the model already configured for this row.
        final Component renderer = super.getTableCellEditorComponent(table, value, isSelected, row, column);
        eventController.leave();
        return renderer;
    }

    @Override
    public void cancelCellEditing() {
        textInputTracker.setInputInProgress(false);
        super.cancelCellEditing();
    }

    /**
     * The flag is cleared on both stop and cancel so the next edit starts with no typed input
     * pending.
     */
    @Override
    public boolean stopCellEditing() {
        textInputTracker.setInputInProgress(false);
        return super.stopCellEditing();
    }

    /**
     * Reports the flag kept by textInputTracker, which is cleared whenever editing stops or is
     * cancelled.
     */
    public boolean isTextInputInProgress() {
        return textInputTracker.isInputInProgress();
    }

    /**
     * Every cell is edited by this one spinner, so its own UI serves any row and column.
     */
    @Override
    public SeahorseSpinnerUI getSpinnerUI(JTable table, int row, int column) {
        // The cast goes through Object because the declared type of getUI() cannot be cast
        // directly.
        return (SeahorseSpinnerUI) (Object) getUI();
    }

}
