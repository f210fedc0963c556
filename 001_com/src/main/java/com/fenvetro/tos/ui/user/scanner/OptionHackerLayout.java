/*
 * Sets up the watch-list scanner layout for the single option hacker list type. The constructor
 * passes the option hacker layout and list types to WatchListScannerLayout, which does the shared
 * work. This class adds only the default column set and a way to build a detached copy of itself.
 */
package com.fenvetro.tos.ui.user.scanner;

import com.fenvetro.nodetable.ConfiguredEntityColumn;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.util.LayoutType;

/**
 * Single Option Hacker layout.
 */
public class OptionHackerLayout extends WatchListScannerLayout {
    /**
     * Fifteen quote columns from symbol through vega, plus an arrow column; each entry pairs a
     * FullQuoteColumn with a number, and the arrow entry also takes two false flags.
     */
    private static final ConfiguredEntityColumn<?>[] DEFAULT_COLUMNS =
        new ConfiguredEntityColumn<?>[]{
            new ConfiguredEntityColumn<>(FullQuoteColumn.SYMBOL_COLUMN, 66),
            new ConfiguredEntityColumn<>(FullQuoteColumn.DESCRIPTION_COLUMN, 67),
            new ConfiguredEntityColumn<>(FullQuoteColumn.LAST_COLUMN, 67),
            new ConfiguredEntityColumn<>(FullQuoteColumn.NET_CHANGE_COLUMN, 66),
            new ConfiguredEntityColumn<>(FullQuoteColumn.PERCENT_CHANGE_COLUMN, 67),
            new ConfiguredEntityColumn<>(FullQuoteColumn.VOLUME_COLUMN, 66),
            new ConfiguredEntityColumn<>(FullQuoteColumn.BID_COLUMN, 67),
            new ConfiguredEntityColumn<>(FullQuoteColumn.ASK_COLUMN, 66),
            new ConfiguredEntityColumn<>(FullQuoteColumn.HIGH_COLUMN, 67),
            new ConfiguredEntityColumn<>(FullQuoteColumn.LOW_COLUMN, 66),
            new ConfiguredEntityColumn<>(FullQuoteColumn.DELTA_COLUMN, 52),
            new ConfiguredEntityColumn<>(FullQuoteColumn.GAMMA_COLUMN, 52),
            new ConfiguredEntityColumn<>(FullQuoteColumn.THETA_COLUMN, 52),
            new ConfiguredEntityColumn<>(FullQuoteColumn.VEGA_COLUMN, 52),
            new ConfiguredEntityColumn<>(FullQuoteColumn.ARROW_COLUMN, false, false, 9)
        };

    /**
     * isLazy is passed straight to the base class.
     */
    public OptionHackerLayout(ContextDescriptor parentCD, boolean isLazy) {
        super(parentCD, LayoutType.OPTION_HACKER, WatchList.Type.SINGLE_OPTION_HACKER, isLazy);
    }

    @Override
    public WatchListScannerLayout detachComponent(ContextDescriptor cd) {
        // The detached copy is always built non-lazily under the given context, named for UI
        // lookup, then handed to the inherited configureDetachedLayout.
        return configureDetachedLayout(UIName.set( new OptionHackerLayout(cd, false),"OptionHackerLayout.1"));
    }

    @Override
    protected ConfiguredEntityColumn<?>[] getDefaultColumns() {
        return DEFAULT_COLUMNS;
    }
}
