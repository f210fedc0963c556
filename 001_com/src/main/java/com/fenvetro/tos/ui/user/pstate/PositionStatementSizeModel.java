/*
 * Computes pixel widths for four column lists in a position statement view and reloads their
 * column layouts when user properties change. The constructor gets the current font size resolver,
 * loads the column lists, forces a first width calculation and then listens on UserProperties.KEY.
 * recalculate takes the component's inner width after the symbol column and splits it into seven
 * parts: four greek columns, two P/L columns and a margin column. The balance row fits its option
 * columns into the span of three greek columns. A look-and-feel update replaces the resolver and
 * the symbol width, but it does not recalculate the widths itself.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.columns.BalanceEntityColumn;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;

import javax.swing.JComponent;

import org.jetbrains.annotations.NonNls;

/**
 * Size manager. Manages layout of position statement table
 */
public class PositionStatementSizeModel implements PropertyListener, LAFAware {
    @NonNls private static final String LABEL = "LABEL";

    private final ContextDescriptor cd;
    private final JComponent component;

    /**
     * This is in font-size units, not pixels; the resolver converts it into symbolWidth, which is
     * used for both the symbol column and the ITM mark header slot.
     */
    private static final float AVERAGE_SYMBOL_WIDTH = 12;
    private int symbolWidth;

    /**
     * Holds the last inner width used, so recalculate can skip the work when the width has not
     * changed.
     */
    private int availableWidth;
    private final int[] headerWidths = new int[8];
    /**
     * There are twelve slots, indexed by the BALANCE_* constants. They match the twelve columns
     * updateColumnList loads: the ten in BALANCE_COLUMNS, then the P/L first column, then the
     * arrow column.
     */
    private final int[] balanceWidths = new int[12];
    /**
     * There are three slots, matching DELTA, the filler column and the P/L column loaded into
     * selectedColumnList.
     */
    private final int[] selectedWidths = new int[3];

    /**
     * The font-derived fixed widths (type, arrow, option type, SPC and strike limits, price) are
     * computed only on the first recalculate, including after a look-and-feel change.
     */
    private boolean firstCalculate = true;
    private int minSpcWidth;
    private int prefSpcWidth;
    private int minStrikeWidth;
    private int prefStrikeWidth;
    private int prefPriceWidth;

    @NonNls
    private static final String BALANCE_COLUMNS =
        "TYPE,DAYS_LEFT,QTY,DELTA,SPC,EXP,STRIKE,OPTION_TYPE,MARK_PRICE,MARK_CHANGE";
    @NonNls
    private static final String SELECTED_COLUMNS = "DELTA,<empty>";

    private final TosColumnList balanceColumnList = TosColumnListFactory.createColumnList();
    private final TosColumnList titleColumnList = TosColumnListFactory.createColumnList();
    private final TosColumnList selectedColumnList = TosColumnListFactory.createColumnList();
    private final TosColumnList positionColumnList = TosColumnListFactory.createColumnList();

    private static final int BALANCE_TYPE = 0;
    private static final int BALANCE_DAYS_LEFT = 1;
    private static final int BALANCE_QTY = 2;
    private static final int BALANCE_DELTA = 3;
    private static final int BALANCE_SPC = 4;
    private static final int BALANCE_EXP = 5;
    private static final int BALANCE_STRIKE = 6;
    private static final int BALANCE_CP = 7;
    private static final int BALANCE_MARK_PRICE = 8;
    private static final int BALANCE_MARK_CHANGE = 9;
    private static final int BALANCE_PL = 10;
    private static final int BALANCE_ARROW = 11;

    private static final int HEADER_ITM_MARK = 0;
    private static final int HEADER_GREEK_1 = 1;
    private static final int HEADER_GREEK_2 = 2;
    private static final int HEADER_GREEK_3 = 3;
    private static final int HEADER_GREEK_4 = 4;
    private static final int HEADER_PL_0 = 5;
    private static final int HEADER_PL_1 = 6;
    private static final int HEADER_MARGIN = 7;

    private static final int SELECTED_DELTA = 0;
    private static final int SELECTED_FAKE = 1;
    private static final int SELECTED_PL = 2;

    private FontSizeResolver fontSizeResolver;

    public PositionStatementSizeModel(ContextDescriptor cd, JComponent component) {
        this.cd = cd;
        this.component = component;
        fontSizeResolver = LAFUtil.getCurrent(component).getFontSizeResolver();
        symbolWidth = fontSizeResolver.convertFontSizeToPixels(AVERAGE_SYMBOL_WIDTH);
        // The resolver and symbolWidth must be set before this call, because it ends with a forced
        // recalculate that reads both.
        updateColumnList();
        cd.addListener(UserProperties.KEY, this);
    }

    /**
     * Recalculates column widths
     *
     * @param force force recalculation
     */
    public void recalculate(boolean force) {
        // This is the usable width, excluding the left and right insets.
        int newWidth = component.getWidth() - component.getInsets().right - component.getInsets().left;
        if (!force && newWidth == availableWidth) {
            return;
        }
        availableWidth = newWidth;
        if (firstCalculate) {
            firstCalculate = false;
            headerWidths[HEADER_ITM_MARK] = symbolWidth;
            balanceWidths[BALANCE_ARROW] = fontSizeResolver.convertFontSizeToPixels(1);
            balanceWidths[BALANCE_TYPE] = fontSizeResolver.convertFontSizeToPixels(3);
            minSpcWidth = fontSizeResolver.convertFontSizeToPixels(3);
            prefSpcWidth = fontSizeResolver.convertFontSizeToPixels(6);
            minStrikeWidth = fontSizeResolver.convertFontSizeToPixels(3);
            prefStrikeWidth = fontSizeResolver.convertFontSizeToPixels(6);
            prefPriceWidth = fontSizeResolver.convertFontSizeToPixels(5);
            balanceWidths[BALANCE_CP] = fontSizeResolver.convertFontSizeToPixels(1.5f);
        }

        // The greek columns take a seventh of the rest each, and the margin takes the remainder,
        // so the header widths add up to restWidth. For example, restWidth 705 gives greek 100,
        // P/L (705-400)/3 = 101 each, and margin 705-400-202 = 103.
        int restWidth = availableWidth - symbolWidth;
        int greek = restWidth / 7;
        int pl = (restWidth - greek * 4) / 3;
        headerWidths[HEADER_GREEK_1] = headerWidths[HEADER_GREEK_2] = headerWidths[HEADER_GREEK_3] =
            headerWidths[HEADER_GREEK_4] = greek;
        headerWidths[HEADER_PL_0] = headerWidths[HEADER_PL_1] = pl;
        headerWidths[HEADER_MARGIN] = restWidth - greek * 4 - pl * 2;

        // TYPE, DAYS_LEFT and QTY together fill exactly symbolWidth. For example, with ost 36, QTY
        // gets 36*5/9 = 20 and DAYS_LEFT gets 16.
        int ost = symbolWidth - balanceWidths[BALANCE_TYPE];
        balanceWidths[BALANCE_QTY] = ost * 5 / 9;
        balanceWidths[BALANCE_DAYS_LEFT] = ost - balanceWidths[BALANCE_QTY];
        balanceWidths[BALANCE_DELTA] = greek;
        // gtv is three greek columns wide. SPC, EXP, STRIKE, option type, mark price and mark
        // change share it. balanceRest is what is left after reserving three preferred price
        // widths and the option type width.
        int gtv = greek * 3;
        int balanceRest = gtv - prefPriceWidth * 3 - balanceWidths[BALANCE_CP];
        int spcWidth;
        int strikeWidth;
        // Both columns use their preferred widths if balanceRest exceeds the preferred sum.
        // Otherwise, if it exceeds the minimum sum, they split it evenly. Otherwise both fall back
        // to their minimums. For example, balanceRest 50 with a preferred sum of 60 and a minimum
        // sum of 30 gives 25 each.
        if (balanceRest > prefSpcWidth + prefStrikeWidth) {
            spcWidth = prefSpcWidth;
            strikeWidth = prefStrikeWidth;
        } else if (balanceRest > minSpcWidth + minStrikeWidth) {
            strikeWidth = spcWidth = balanceRest / 2;
        } else {
            spcWidth = minSpcWidth;
            strikeWidth = minStrikeWidth;
        }
        balanceWidths[BALANCE_SPC] = spcWidth;
        balanceWidths[BALANCE_STRIKE] = strikeWidth;
        int restGtv = gtv - spcWidth - strikeWidth - balanceWidths[BALANCE_CP];
        // EXP and MARK_PRICE each take a third of what remains, and MARK_CHANGE takes the rest.
        // This way the six columns add up to exactly gtv.
        balanceWidths[BALANCE_EXP] = balanceWidths[BALANCE_MARK_PRICE] = restGtv / 3;
        balanceWidths[BALANCE_MARK_CHANGE] = restGtv - balanceWidths[BALANCE_EXP] * 2;
        balanceWidths[BALANCE_PL] = pl;

        // The selected row lines up with the headers: delta under the first greek column, a filler
        // spanning the other three greek columns, then P/L.
        selectedWidths[SELECTED_DELTA] = greek;
        selectedWidths[SELECTED_FAKE] = gtv;
        selectedWidths[SELECTED_PL] = pl;

        balanceColumnList.setColumnWidths(balanceWidths);
        selectedColumnList.setColumnWidths(selectedWidths);

        // The title list starts with the LABEL prefix column, so it uses all eight slots, with the
        // first set to symbolWidth.
        int[] positionWidths = new int[headerWidths.length];
        positionWidths[0] = symbolWidth;
        System.arraycopy(headerWidths, 1, positionWidths, 1, positionWidths.length - 1);
        titleColumnList.setColumnWidths(positionWidths);

        // The position list has no prefix column, so slot 0 is dropped and only the seven
        // remaining widths are passed.
        int[] overallWidths = new int[headerWidths.length - 1];
        System.arraycopy(headerWidths, 1, overallWidths, 0, overallWidths.length);
        positionColumnList.setColumnWidths(overallWidths);
    }

    public int getSymbolColumnWidth() {
        return symbolWidth;
    }

    private void updateColumnList() {
        // The P/L first column is read fresh from the context on each reload, so a user property
        // change can alter the balance and selected layouts.
        String pl = PLLayout.getCurrent(cd).getFirstColumn();
        // -- balance
        balanceColumnList.loadColumnList(BalanceEntityColumn.getColumns(),
            BALANCE_COLUMNS + ',' + pl + "," + "<arrow>");
        // -- position
        selectedColumnList.loadColumnList(BalanceEntityColumn.getColumns(), SELECTED_COLUMNS + "," + pl);
        titleColumnList.loadColumnList(PositionHeaderEntityColumn.getColumns(), getPositionColumnsPart(cd, LABEL));
        positionColumnList.loadColumnList(PositionHeaderEntityColumn.getColumns(), getPositionColumnsPart(cd, ""));
        // The widths are forced back onto the newly loaded lists, even when the component width
        // has not changed.
        recalculate(true);
    }

    public static String getPositionColumnsPart(ContextDescriptor cd, String prefixColumns) {
        // A non-empty prefix gets a comma separator added, while an empty prefix adds nothing. For
        // example, "LABEL" becomes "LABEL," followed by the layout, P/L and margin columns.
        if (!prefixColumns.isEmpty() && !prefixColumns.endsWith(",")) {
            prefixColumns += ",";
        }
        return prefixColumns + PositionStatementLayout.getCurrent(cd).getColumns() + "," +
            PLLayout.getCurrent(cd).getColumns() + "," +
            MarginColumn.getCurrent(cd).getColumns();
    }

    public TosColumnList getBalanceColumnList() {
        return balanceColumnList;
    }

    public TosColumnList getTitleColumnList() {
        return titleColumnList;
    }

    public TosColumnList getSelectedColumnList() {
        return selectedColumnList;
    }

    public TosColumnList getPositionColumnList() {
        return positionColumnList;
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // The layouts are reloaded only for user property changes, and only while this descriptor
        // is still connected to the root context.
        if (key == UserProperties.KEY && SystemContext.ROOT.isConnected(cd))
            updateColumnList();
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // The widths are not recomputed here; the new symbolWidth takes effect on the next
        // recalculate that is forced or sees a width change.
        fontSizeResolver = laf.getFontSizeResolver();
        symbolWidth = fontSizeResolver.convertFontSizeToPixels(AVERAGE_SYMBOL_WIDTH);
    }
}
