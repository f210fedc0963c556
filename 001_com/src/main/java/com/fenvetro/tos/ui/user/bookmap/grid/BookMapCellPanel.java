/*
 * Grid cell that passes grid rearrangement, symbol access and gadget setup to the gadget's model
 * when the gadget is a BookMapGadget, and otherwise falls back to CellPanel behaviour. The
 * allocator calls beforeRearrangement and afterRearrangement around each layout change. The last
 * grid parameters are kept, so a gadget created later still gets them in gadgetCreated.
 */
package com.fenvetro.tos.ui.user.bookmap.grid;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.bookmap.utils.BookMapStatus;
import com.fenvetro.tos.ui.user.gadgets.TradeGadgetConfig;
import com.fenvetro.tos.ui.user.util.CellPanel;
import com.fenvetro.tos.ui.user.util.CellPanelController;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BookMapCellPanel extends CellPanel {

    /**
     * Queried each time a BookMapGadget is created in this cell, so a new gadget starts with the
     * status current at that moment rather than the one at construction.
     */
    private final Supplier<BookMapStatus> statusProvider;

    /**
     * Last position passed to afterRearrangement; stays null before the first rearrangement, and
     * in that case gadgetCreated does not send grid parameters.
     */
    @Nullable
    private BookMapGridParameters gridParameters;

    public BookMapCellPanel(ContextDescriptor panelCd, CellPanelController controller,
                            TradeGadgetConfig tradeGadgetConfig,
                            @NotNull Supplier<BookMapStatus> statusProvider) {
        super(panelCd, controller, null, tradeGadgetConfig, null, false);
        this.statusProvider = statusProvider;
    }

    public void beforeRearrangement() {
        if (gadget instanceof BookMapGadget) {
            BookMapGadget bookMapGadget = (BookMapGadget) gadget;
            bookMapGadget.getModel().rearrangementStarted();
        }
    }

    /**
     * The parameters are stored even when the current gadget is not a BookMapGadget, so a gadget
     * created later still gets them. They are set before rearrangementFinished so the model
     * already has the new position when it is told the change is over.
     */
    public void afterRearrangement(@NotNull BookMapGridParameters gridParameters) {
        this.gridParameters = gridParameters;
        if (gadget instanceof BookMapGadget) {
            BookMapGadget bookMapGadget = (BookMapGadget) gadget;
            bookMapGadget.getModel().setGridParameters(gridParameters);
            bookMapGadget.getModel().rearrangementFinished();
        }
    }

    @Override
    public String getSymbol() {
        if (gadget instanceof BookMapGadget) {
            return ((BookMapGadget) gadget).getModel().getSymbol();
        } else {
            return super.getSymbol();
        }
    }

    @Override
    public void setSymbol(String symbol) {
        if (gadget instanceof BookMapGadget) {
            BookMapGadget bookMapGadget = (BookMapGadget) gadget;
            bookMapGadget.getModel().setSymbol(symbol);
        } else {
            super.setSymbol(symbol);
        }
    }

    @Override
    protected void gadgetCreated() {
        if (gadget instanceof BookMapGadget) {
            BookMapGadget bookMapGadget = (BookMapGadget) gadget;
            // Enables the gadget's description mouse listener with this cell as the maximize
            // target.
            bookMapGadget.setMaximizeListener(this);
            bookMapGadget.getModel().setStatus(statusProvider.get());
            if (gridParameters != null) {
                bookMapGadget.getModel().setGridParameters(gridParameters);
            }
        } else {
            // Gadgets of other types get the default CellPanel setup.
            super.gadgetCreated();
        }
    }

}
