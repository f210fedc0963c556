/*
 * Scanner layout of type STOCK_HACKER over a COMPLEX_SCAN watch list, supplying a fixed default
 * column set with widths. detachComponent creates a new non-lazy instance for the given context
 * and hands it to configureDetachedLayout.
 */
package com.fenvetro.tos.ui.user.scanner;

import com.fenvetro.nodetable.ConfiguredEntityColumn;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.util.LayoutType;

public class StockHackerLayout extends WatchListScannerLayout {
    /**
     * Each entry pairs a quote column with a width; the arrow column uses the constructor with two
     * boolean flags and a width of 9, and the same shared array is returned by getDefaultColumns.
     */
    private static final ConfiguredEntityColumn<?>[] DEFAULT_COLUMNS = {
        new ConfiguredEntityColumn<>(FullQuoteColumn.SYMBOL_COLUMN, 66),
        new ConfiguredEntityColumn<>(FullQuoteColumn.DESCRIPTION_COLUMN, 200),
        new ConfiguredEntityColumn<>(FullQuoteColumn.LAST_COLUMN, 67),
        new ConfiguredEntityColumn<>(FullQuoteColumn.NET_CHANGE_COLUMN, 66),
        new ConfiguredEntityColumn<>(FullQuoteColumn.PERCENT_CHANGE_COLUMN, 67),
        new ConfiguredEntityColumn<>(FullQuoteColumn.VOLUME_COLUMN, 66),
        new ConfiguredEntityColumn<>(FullQuoteColumn.BID_COLUMN, 67),
        new ConfiguredEntityColumn<>(FullQuoteColumn.ASK_COLUMN, 66),
        new ConfiguredEntityColumn<>(FullQuoteColumn.HIGH_COLUMN, 67),
        new ConfiguredEntityColumn<>(FullQuoteColumn.LOW_COLUMN, 66),
        new ConfiguredEntityColumn<>(FullQuoteColumn.EPS_COLUMN, 52),
        new ConfiguredEntityColumn<>(FullQuoteColumn.MARKET_CAP_COLUMN, 67),
        new ConfiguredEntityColumn<>(FullQuoteColumn.VOL_INDEX_COLUMN, 81),

        new ConfiguredEntityColumn<>(FullQuoteColumn.ARROW_COLUMN, false, false, 9)
    };

    public StockHackerLayout(ContextDescriptor parentCD, boolean isLazy) {
        super(parentCD, LayoutType.STOCK_HACKER, WatchList.Type.COMPLEX_SCAN, isLazy);
    }

    @Override
    public WatchListScannerLayout detachComponent(ContextDescriptor cd) {
        // The detached copy is always non-lazy, whatever this layout's lazy flag was.
        return configureDetachedLayout((WatchListScannerLayout) UIName.set(new StockHackerLayout(cd, false), "StockHackerLayout.1"));
    }

    @Override
    protected ConfiguredEntityColumn<?>[] getDefaultColumns() {
        return DEFAULT_COLUMNS;
    }
}
