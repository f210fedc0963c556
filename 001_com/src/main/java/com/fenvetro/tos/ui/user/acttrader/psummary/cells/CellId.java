package com.fenvetro.tos.ui.user.acttrader.psummary.cells;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;

/**
 * This enum is used to create cells.
 * Please see {@link #create(ContextDescriptor)} method for the details.
 */
public enum CellId {
    
    /**
     * The UIName strings passed here and in createInfoCell are all distinct. Their numbers do not
     * follow declaration order.
     */
    POSITION_BREAKDOWN(LocalizerHook.getString_u("userbase.cells.CellId.PosBreakdown", "Day Buys/Sells")) {             
        @Override
        public Cell createImpl(ContextDescriptor cd) {
            return UIName.set(new TwoValuePositionBreakdownCell(cd), "CellId.1");
        }
    },

    TODAY_POSITION(LocalizerHook.getString_u("userbase.cells.CellId.TodayPos", "Day Only Position")) {
        @Override
        public Cell createImpl(ContextDescriptor cd) {
            return UIName.set(new BasicTodayPositionCell(cd), "CellId.5");
        }
    },

    NET_POSITION(LocalizerHook.getString_u("userbase.cells.CellId.NetPos", "Position")) {
        @Override
        protected Cell createImpl(ContextDescriptor cd) {
            return UIName.set(new BasicNetPositionCell(cd), "CellId.2");
        }
    },

    AVERAGE_PRICE(LocalizerHook.getString_u("userbase.cells.CellId.AvgPrice", "Average Price")) {
        @Override
        public Cell createImpl(ContextDescriptor cd) {
            return UIName.set(new BasicAveragePriceCell(cd), "CellId.6");
        }
    },

    PL_DAY(LocalizerHook.getString_u("userbase.cells.CellId.PLDay", "Profit/Loss Day")) {
        @Override
        public Cell createImpl(ContextDescriptor cd) {
            return UIName.set(new BasicPLDayCell(cd), "CellId.3");
        }
    },

    PL_OPEN(LocalizerHook.getString_u("userbase.cells.CellId.PLOpen", "Profit/Loss Open")) {
        @Override
        public Cell createImpl(ContextDescriptor cd) {
            return UIName.set(new BasicPLOpenCell(cd), "CellId.7");
        }
    };

    private final String guiName;

    /**
     * Creates info cell for specified context.
     *
     * @param cd the context.
     * @return the cell.
     */
    @SuppressWarnings({"uninitialized"})
    public static Cell createInfoCell(ContextDescriptor cd) {
        // The info cell is not a constant, so it never appears in values(). It gets a fixed
        // instruction as its tooltip instead of a name.
        BasicInfoCell cell = UIName.set(new BasicInfoCell(cd), "CellId.4");
        cell.setToolTipText(INFO_TOOLTIP);
        return cell;
    }

    CellId(String guiName) {
        this.guiName = guiName;
    }

    /**
     * Creates cell. The user of this method should not forget to call {@link Cell#cleanup()} method
     * to cleanup the resources associated with the cell.
     * @param cd the context descriptor
     * @return the cell.
     */
    @SuppressWarnings({"uninitialized"})
    public Cell create(ContextDescriptor cd) {
        // The tooltip is set after createImpl, so it replaces any tooltip set while the cell was
        // being built. The caller owns the cell and must call cleanup().
        Cell cell = createImpl(cd);
        cell.setToolTipText(guiName);
        return cell;
    }

    /**
     * The implementation of cell creation.
     *
     * @param cd context descriptor.
     * @return the cell.
     */
    protected abstract Cell createImpl(ContextDescriptor cd);

    /**
     * Enum static fields are initialized after the constants, so constant bodies and constructors
     * must not read this field. createInfoCell runs only after the class is initialized.
     */
    private static final String INFO_TOOLTIP = LocalizerHook.getString_u("userbase.cells.CellId.InfoTooltip", "Press the right mouse button to configure the position summary panel");

    public String getGuiName() {
        return guiName;
    }

}
